package com.CyleRia.AghaniWarda;

import com.actionbarsherlock.widget.ShareActionProvider;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Shows a list of music tracks.
 */
public class Audio145793 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared preferences file holding PLAYLIST_MODE and REPEAT_MODE. It is separate from
     * getPreferences(), the activity's own file, which holds the list position keys.
     */
    private static final String PREFERENCES_NAME = "com.CyleRia.AghaniWarda.AudioActivity";

    // Context menu group ids
    private static final int RINGTONE = 1;
    /**
     * Context menu items are told apart only by group id. The item id carries the adapter row, so
     * every group id here must stay unique.
     */
    private static final int NOTIFICATION = 2;
    private static final int ALARM = 3;
    private static final int SHARE = 4;
    private static final int TRACK_INFO = 6;
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int DOWNLOAD = 12;
    private static final int CANCEL_DOWNLOAD = 13;
    private static final int PLAY_NOW = 14;
    private static final int PLAY_NEXT = 15;
    private static final int PAUSE = 16;
    private static final int STOP = 17;
    private static final int CLEAR_PROGRESS = 18;
    private static final int DELETE = 19;

    // Dialog ids
    private static final int DIALOG_DEFAULT_ID = 0;
    /**
     * Ids for showDialog(). DIALOG_PROGRESS_ID does more than show a spinner: its onPrepareDialog
     * branch starts the track info fetch for pendingItem.
     */
    private static final int DIALOG_TRACK_INFO_ID = 2;
    private static final int DIALOG_PROGRESS_ID = 3;

    private static boolean enabled = true;

    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper.themeIdFor, and
     * onStart and the share text reuse it.
     */
    int themeId = -1;

    /**
     * Static, so one instance is shared by every instance of this activity.
     */
    private static ThemeHelper homeUpChecker = new ThemeHelper();

    /**
     * The playlist shown in this activity. If null not set yet
     */
    Playlist playlist;
    /**
     * Added to adapter positions to get playlist indexes. It is never assigned in this class, so
     * it stays 0 and the two numberings coincide.
     */
    private int listOffset;

    /**
     * Object we use to restore the list view when the activity is restarted.
     */
    private Parcelable listState;

    /**
     * Stream type used for audio in this activity.
     */
    private StreamType streamMode = StreamType.STREAM;

    /**
     * Communicates with the audio service.
     */
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * Null until the cache service connects. Delete and download then fall back to sending intents
     * to AudioCacheService, but cancel does nothing.
     */
    AudioCacheService audioCacheService;

    /**
     * True while the activity is retaining its state for a configuration change.
     */
    private boolean configChanging;

    /**
     * The last known rotation
     */
    private int displayRotation = -1;

    /**
     * Status HTML last used when obtaining track info for live streams. If we ask for track
     * details with the same status HTML then we will get the same information so we can avoid asking.
     */
    volatile String lastBadHtml;

    // Selection of elements in the activity
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;

    // Control panel in the activity
    SeekBar seekBar;
    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Mirrors the text last passed to setTrackTitle. It is saved under "StatusText" so the title
     * survives recreation.
     */
    String statusText;

    /**
     * If the service is bound (communicating with us).
     */
    boolean serviceBound = false;

    /**
     * Will be true if we've already requested that the service is bound
     */
    private boolean serviceBindRequested = false;

    /**
     * Allowed on menu flags
     */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * In onCreateOptionsMenu this flag decides whether the share item is kept and given a share
     * intent. When false, the item is removed.
     */
    private boolean shareMenuAllowed = true;

    /**
     * One Toast is reused so that repeated shuffle or repeat toggles replace the shown text rather
     * than queueing a new toast each time.
     */
    private Toast toast = null;

    /**
     * Current track info fields
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Track info dialog fields
    boolean showingTrackInfo;
    /**
     * Exists only after onCreateDialog has built DIALOG_TRACK_INFO_ID. onPrepareDialog and
     * onSaveInstanceState check it for null before use.
     */
    private View trackInfoView;
    /**
     * Cleared by postTrackInfo when a result arrives, and cancelled in onDestroy so an unfinished
     * fetch does not outlive the activity.
     */
    InfoTask trackInfoTask;
    /**
     * Non-null while track info is being fetched. It is saved as "GettingTrackInfo" so a recreated
     * activity knows a fetch was under way.
     */
    AudioItem pendingItem;
    boolean blinkVisible = false;
    /**
     * Vertical scroll offset of the track info dialog in pixels. It is saved and restored so a
     * long description reopens at the same place.
     */
    int trackInfoScrollY;

    // Handler used to post track info results to the UI thread
    private final Handler handler = new Handler();

    // Whether or not to start a progress indicator
    private boolean refreshPending;

    // True if we need a refresh item on the action bar, false otherwise
    private boolean needRefreshAction;

    // Reference to the refresh menu item, if it is on the action bar
    private MenuItem refreshMenuItem;

    PlaylistLoader listRefresher;

    // Cache state refresher - never started on this activity
    private CacheStateRefreshTask2 cacheStateTask;

    /**
     * If true the playlist can be expanded from its starting form
     */
    private boolean playlistExpandable;

    /**
     * To remember whether or not this is the first time we've used this audio
     * list so that we know whether to play immediately or not.
     */
    boolean firstLoad;

    /**
     * Connections to the audio service and the audio cache service
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new AudioCacheConnection(this);

    /**
     * Broadcast receiver which captures notification that the status of the playing
     * track has changed.
     */
    private Audio145793$AudioServiceReceiver audioServiceReceiver;

    /**
     * Broadcast receiver for the SetRingtoneService
     */
    private Audio145793$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Broadcast receiver for capturing the playlist loaded and playlist not loaded messages
     */
    private Audio145793$PlaylistManagerReceiver playlistReceiver;

    /**
     * Timer which blinks the current time while paused, and the runnable which updates the progress display
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable3(this));
    /**
     * Posted on the seek bar with a 1000 ms delay by refreshPlayerControls whenever the service is
     * playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable3(this);


    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        final ViewStub playerControlsStub = (ViewStub)
                findViewById(R.id.music_controls);

        // Set up the content view stub
        if (playerControlsStub != null) {
            // The stub must be inflated before anything looks up R.id.track_title, R.id.play or
            // the other control ids, all of which live in music_controls.
            playerControlsStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id instead of taking one
            // from the stub.
            playerControlsStub.setInflatedId(-1);
            final View playerInflatedView = playerControlsStub.inflate();
            if (playerInflatedView == null) {
                playerControlsStub.setVisibility(View.GONE);
            } else {
                // Recolour the track title
                TextView trackTitleView = (TextView) playerInflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // If parsing throws, the title keeps the colour from its layout.
                        int iTitleColour = ColorParser.parse("#bebebe");
                        trackTitleView.setTextColor(iTitleColour);
                    }
                    catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }

        // Get references to the play, pause buttons etc
        if (playButton == null) {
            // Kept in fields so updatePlayPauseButtons can swap visibility without a fresh lookup
            // each time.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton ibtnPrev = (ImageButton) findViewById(R.id.prev);
        if (ibtnPrev != null) {
            ibtnPrev.setOnClickListener(this);
        }

        ImageButton ibtnNext = (ImageButton) findViewById(R.id.next);
        if (ibtnNext != null) {
            ibtnNext.setOnClickListener(this);
        }

        // Add click listeners to the shuffle and repeat buttons
        View shuffleIcon = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIcon != null) {
            shuffleIcon.setOnClickListener(this);
        }

        View repeatIcon = findViewById(R.id.indicator_repeat_box);
        if (repeatIcon != null) {
            repeatIcon.setOnClickListener(this);
        }

		// Resolved only once per instance; a later onCreate on the same object would keep the
		// earlier theme.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The "list" key selects the home-as-up rule this screen uses.
            ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // A long press on a row builds its menu in onCreateContextMenu and is handled in
        // onContextItemSelected.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage,
                    getResources(),
                    R.drawable.audio145793_background_image);
        }

        boolean gettingTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String status = "got mLastBad7Html: " + lastBadHtml;

            // A non-null item means a track info fetch was running when the state was saved.
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                gettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            // Get the scroll position
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Get the status text
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // This works only because the controls stub was inflated above; before that,
                // track_title would not be found.
                setTrackTitle(statusText);
            }

            // Get the 'pending' handler flags
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            // These three flags are restored here, but the branch below may overwrite
            // playlistExpandable and needRefreshAction.
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // True only on a fresh start. bindListAdapter may auto-start playback only while this is
        // set.
        firstLoad = (savedInstanceState == null);

        // If we are loading / expanding the playlist currently, we don't want
        // to load it a second time
        if (!Audio145793_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio145793_track_types, R.array.Audio145793_track_files);

            if (playlistExpandable) {
                // Ask for the playlist to be loaded. It is accepted if younger than a day,
                // or of any age if track info is being shown or fetched.
                needRefreshAction = true;
                // 60 * 60 * 24 * 1000 = 86,400,000 ms, one day. Zero is passed while track info is
                // shown or being fetched.
                requestPlaylistLoad((showingTrackInfo || gettingTrackInfo) ? 0 : 60 * 60 * 24 * 1000);
            } else {
                // The playlist cannot be expanded - build it from the resources
                playlist = new PlaylistBuilder(this)
                        .setName("Audio145793/playlist_609341_499528_145793")
                        .setTracks(this,
                                R.array.Audio145793_track_files,
                                R.array.Audio145793_track_titles,
                                R.array.Audio145793_track_descriptions,
                                R.array.Audio145793_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                // This is the only place the adapter is bound synchronously. Expandable playlists
                // are bound when the PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast arrives.
                bindListAdapter(listView);
            }
        } else {
            // On a restore the bundle already holds both flags. Only a fresh start recomputes them
            // while the manager is busy.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio145793_track_types, R.array.Audio145793_track_files);
                needRefreshAction = playlistExpandable;
            }
            // If the menu does not exist yet, showRefreshing sets refreshPending and
            // onCreateOptionsMenu starts the spinner later.
            if (Audio145793_PlaylistManager.isExpanding(this)) {
                // Show the refreshing message
                showRefreshing();
            }
        }

        // Volume keys adjust the music stream on this screen even when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActionBarHelper.init(this);

        // Get the initial display rotation
        Display display = ((WindowManager) getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // getRotation returns one of the Surface.ROTATION_* constants.
            displayRotation = display.getRotation();
        }
    }
	/**
	 * Start an asynchronous load of the playlist
	 * @param maxLoadAge the maximum age of the playlist file before expanding again
	 */
	private void requestPlaylistLoad(long maxLoadAge) {
		// The playlist manager will reply with a broadcast when it has finished
		Intent loadIntent = new Intent("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.action.LOAD",
				null,
				this,
				Audio145793_PlaylistManager.class);
		// The same file name is used by savePlaylist and expandPlaylist. All three must agree, or
		// a load would miss what was saved.
		loadIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145793_playlist.json");
		// The maximum age is in milliseconds.
		loadIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxLoadAge);
		// No reply comes to this method. The result comes back as a PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver.
		startService(loadIntent);
	}

    /**
     * Helper function to update the current audio list adapter using the playlist attributes. No
     * need to call this to just update state - the adapter will provide that automatically
     * via its playlist reference.
     * @param listView the list view to bind
     */
    void bindListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once. Later calls only swap its playlist, so the list view
            // keeps its adapter.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist,
                        R.layout.audio_list_row_audio145793));
            } else {
                // Assumes the only adapter ever set here is a PlaylistAdapter; any other adapter
                // type would make this cast throw.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the list position stored by saveListPosition()
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

			// On the first load, start playing the first track if the service asks for it
			if (firstLoad && playlist != null && audioService != null) {
                boolean isInThisListNow = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-play starts at track 0 when the service is stopped, or when it is paused
                // and not already on this list.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isInThisListNow)) {
					playTrackAt(0);
				}
				// Cleared so later rebinds after a refresh or reload do not restart playback.
				firstLoad = false;
			}
        }
    }

    /**
     * Set the total audio time label
     * @param totalTime
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Set the current audio position label
     * @param currentTime
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Set the name of the file being played.
     * @param trackTitle current track title
     */
    final void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Return the current shuffle mode, taking into account what is persisted in preferences
     * and what is maintained in the playlist.
     * @return the current shuffle mode
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode playlistMode = null;
        final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            String mode = preferences.getString(
                    "PLAYLIST_MODE",
                    ShuffleMode.SEQUENTIAL.name());
            // Stored names go through valueOf, which throws IllegalArgumentException for a name
            // that is not a ShuffleMode.
            playlistMode = ShuffleMode.valueOf(mode);
        }

        // valueOf never returns null, so this fallback runs only when preferences could not be
        // opened.
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getShuffleMode();
            } else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode = ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Same precedence as getShuffleMode: the stored preference wins, defaulting to OFF. valueOf
     * throws on an unknown stored name.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        final SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            String mode = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(mode);
        }

        // Reached only when preferences could not be opened, because valueOf never returns null.
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Save the list view position.
     */
    private void saveListPosition() {

        // The row index and the first child's pixel offset together let setSelectionFromTop
        // restore the exact spot. For example, row 12 scrolled 30 px up saves 12 and -30.
        int position = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // When the list has no children, the offset is 0.
        int top = view == null ? 0 : view.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);

                // Also store the playlist state and current track
                if (playlist != null) {
                    // Stores the player state by enum name and the current index, which can be -1
                    // when nothing is selected.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit() writes synchronously, so the values are on disk before onPause returns.
                editor.commit();
            }

        }
    }

    /**
     * Ask the playlist manager to save the current playlist.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.action.SAVE", null,
                this,
                Audio145793_PlaylistManager.class);
        saveIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145793_playlist.json");
        // The playlist is handed over through a static before the service starts. The service
        // reads that static, so the order matters.
        Audio145793_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * False whenever the service is not connected or this activity has no playlist yet.
     */
    final boolean isPlayingPlaylist() {
        boolean playingPlaylist = false;
        if (audioService != null && playlist != null) {
            playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playingPlaylist;
    }

    /**
     * Handle the OnActivityResult callback.
     * @param requestCode the request code as passed to startActivityForResult
     * @param resultCode the result sent back by the sub activity
     * @param data the result data sent back by the sub activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Runs before super, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Check whether the device can make phone calls.
     * @return true unless the device reports no phone type
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Treats a missing TelephonyManager as able to phone. Only an explicit PHONE_TYPE_NONE
        // returns false.
        if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called when the user clicks one of the music control buttons. This might be clicking on
     * the actual button, or the indicator
     * @param view the button view
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                case R.id.play:
                    if (audioService!= null) {
                        // Set the initial audio list on the service
                        audioService.setPlaylist(playlist);
                        audioService.refresh();

                        // Start the service playing the track
                        Intent playIntent = new Intent(this.audioService.getPlayAction(),
                                null,
                                this,
                                this.audioService.getClass());
                        // Uses the selected track, or 0 when there is no playlist.
                        playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        // Player type 0 matches the intent that onStart binds with.
                        playIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                        startService(playIntent);
                    }
                    break;
                case R.id.pause:
                    if (audioService != null) {
                        // Ask the service to pause
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(),
                                null,
                                this,
                                this.audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case R.id.stop:
                    if (audioService != null) {
                        // Ask the service to stop
                        Intent stopIntent = new Intent(this.audioService.getStopAction(),
                                null,
                                this,
                                this.audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case R.id.prev:
                    // isPlayingPlaylist is true only with a connected service, so audioService is
                    // non-null here.
                    if (isPlayingPlaylist()) {
                        Intent prevIntent = new Intent(this.audioService.getPreviousAction(),
                                null,
                                this,
                                this.audioService.getClass());
                        startService(prevIntent);
                    } else {
                        // If this playlist is not playing, just set the previous track
                        if (playlist != null) {
                            // When the service is on another list, only the local selection moves.
                            // The adapter redraw updates the current-row marker.
                            playlist.previous();
                            ListAdapter adapter = getListAdapter();
                            BaseAdapter audioAdapter = (BaseAdapter) adapter;
                            if (audioAdapter != null) {
                                audioAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent nextIntent = new Intent(this.audioService.getNextAction(),
                                null,
                                this,
                                this.audioService.getClass());
                        startService(nextIntent);
                    } else {
                        if (playlist != null) {
                            // If this playlist is not playing, just set the next track
                            playlist.next(AdvanceReason.MANUAL);
                            ListAdapter adapter = getListAdapter();
                            BaseAdapter audioAdapter = (BaseAdapter) adapter;
                            if (audioAdapter != null) {
                                audioAdapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                    if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        applyShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        applyShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:
                    RepeatMode currentMode = getRepeatMode();
                    // Each tap moves one step in the cycle OFF, ONE_TRACK, ALL_TRACKS, then back
                    // to OFF.
                    switch (currentMode) {
                        case OFF:
                            applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK:
                            applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS:
                            applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                        default:
                            // Do nothing
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Handle the selection of an item on the context menu
     * @param item the selected item
     * @return true if the item is handled by this method
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean ret = true;

        // The item id is the adapter row set in onCreateContextMenu. -1 marks an item not built
        // there, which goes to super.
        int position = item.getItemId();
        if (position != -1) {
            // Re-adds the offset that onCreateContextMenu stripped, turning the row back into a
            // playlist index.
            final int clickedPosition = listOffset + position;
            final int groupId = item.getGroupId();
            switch (groupId) {
                case TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(clickedPosition);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Fetch the track info while the progress dialog is showing
                            pendingItem = audioItem;
                            showDialog(DIALOG_PROGRESS_ID);
                        }
                    }

                    break;
                }
                case RINGTONE:
                    if (ringtoneAllowed) {
                        // The allowed flags are checked again here as well as when the menu is
                        // built.
                        setAsRingtone(clickedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION:
                    if (notificationAllowed) {
                        setAsRingtone(clickedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM:
                    if (alarmAllowed) {
                        setAsRingtone(clickedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE: {
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(clickedPosition);
                            if (audioItem != null) {
                                String subjectText = describeItem(audioItem);
                                if (subjectText.length() == 0) {
                                    subjectText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, subjectText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case PLAY_NOW:
                    playTrackAt(clickedPosition);
                    break;
                case PLAY_NEXT:
                    playTrackAt(clickedPosition);
                    break;
                case PAUSE:
                    if (audioService != null && playlist != null) {
                        // Pause, stop and clear-progress act on the service only when it is
                        // playing this list and the chosen row is its current track.
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(clickedPosition);
                        if (isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            // Act as if we just hit pause
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    break;
                case STOP:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(clickedPosition);
                        if (isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            // Act as if we just hit stop
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    break;
                case CLEAR_PROGRESS:
                    if (audioService != null && playlist != null) {
                        boolean isCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(clickedPosition);
                        boolean updateList = false;
                        if (isCurrentTrack) {
                            // Rewind the track and set progress in the cache to 0
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            // Rewinds playback first, then zeroes the cached progress so both
                            // agree.
                            audioService.seekTo(0);

                            // Set the progress in the cache
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(clickedPosition), 0);
                            }
                            updateList = true;
                        } else {
                            // Clear the progress for this one only
                            if (audioCacheService != null) {
                                // For any other row, only the cached progress is reset. The list
                                // is redrawn only if the cache service took the change.
                                audioCacheService.setProgress(playlist.getItemUri(clickedPosition), 0);
                                updateList = true;
                            }
                        }

                        if (updateList) {
                            // Update the list
                            ListAdapter adapter = getListAdapter();
                            BaseAdapter audioAdapter = (BaseAdapter) adapter;
                            if (audioAdapter != null) {
                                audioAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case DELETE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(clickedPosition);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // With the cache service bound the call is direct. Otherwise an
                                // intent to AudioCacheService does the delete.
                                audioCacheService.deleteFile(audioItem.getUri());
                            } else {
                                // Ask the cache service to delete the file
                                Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                startService(downloadIntent);
                            }
                        }
                    }

                    break;
                case DOWNLOAD:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(clickedPosition);
                        // Live streams and non-downloadable items are skipped without a message.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(), false, false);
                            } else {
                                // Start the download service in the background without playing
                                Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                // The AUTOPLAY extra of this fallback matches the last argument of
                                // the direct requestDownload call above.
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }

                    break;
                case DOWNLOAD_AND_PLAY:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(clickedPosition);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(audioItem.getUri(),
                                        false,
                                        true);
                            } else {
                                // Start the download service in the background
                                Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case CANCEL_DOWNLOAD:
                    // Cancel has no intent fallback and does nothing until the cache service is
                    // connected.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(clickedPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                default:
                    ret = super.onContextItemSelected(item);
                    break;
            }
        } else {
            ret = super.onContextItemSelected(item);
        }

        return ret;
    }

    /**
     * Build the "listening to" text for an audio item
     * @param audioItem the item to describe
     * @return the "listening to" text
     */
    private String describeItem(AudioItem audioItem) {
        // Example: title "Song", artist "A", no album, year "1999" gives "Song (A, 1999)". The
        // result is always wrapped in listening_to.
        String description;
        if (audioItem != null) {
            description = audioItem.getTitle();
            if (description != null && description.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = description + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    description = details + ")";
                }
                // The URI is appended after a space when the item asks for it to be shown.
                if (audioItem.shouldShareUri()) {
                    if (description.length() > 0) {
                        description = description + " ";
                    }
                    description = description + audioItem.getUri();
                }
            } else {
                // Without a title, the URI stands in. With neither, the description is empty but
                // still wrapped in listening_to.
                String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    description = audioItem.getUri();
                } else {
                    description = "";
                }
            }
        } else {
            description = "";
        }
        return getString(R.string.listening_to, description);
    }

    /**
     * Post the track info result to the UI thread.
     * @param audioItem
     * @param recorder
     */
    void postTrackInfo(AudioItem audioItem,
                               TrackMetadata recorder) {
        // Clear any pending state since we have completed the operation
        trackInfoTask = null;
        // Pending state is cleared on the calling thread. Only the UI update is posted to the
        // handler.
        pendingItem = null;

        // Post the result to the UI thread
        if (handler != null) {
            handler.post(new SecondaryPlaybackStartRunnable(this, audioItem, recorder));
        }
    }

    /**
     * Fill the track info fields from an item and the stream metadata obtained for it.
     * @param audioItem the item
     * @param metadata the stream metadata, or null
     */
    void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
        // Compared by reference to the shared empty instance. Equal but separate empty objects
        // still take the metadata branch.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // The stream's song title follows the item title after a blank line.
                trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = audioItem.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = audioItem.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = audioItem.getDescription();
    }

    /**
     * Check whether the file for a URI is in the audio cache.
     * @param uri the URI of the file
     * @return true if the cached file exists
     */
    boolean isCached(String uri) {
        // Short-circuit order keeps null and empty URIs away from getCachedFilePath.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Creates a share intent which tells other apps what this app is currently playing.
     * @return
     */
    private Intent buildShareIntent() {
        String subject = "";
        // The text comes first from the service's now-playing text, then from this playlist's
        // current item, and finally from the app title.
        if (audioService != null && audioService.hasTrack()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0) {
                // The service's no_track placeholder is not shared as a track name.
                if (!track.equals(getString(R.string.no_track))) {
                    subject = getString(R.string.listening_to, track);
                }

            }

            // Append the item's URI if it is to be shown
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (audioItem.shouldShareUri()) {
                    if (subject.length() > 0) {
                        subject = subject + " ";
                    }
                    subject = subject + audioItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Describe the current item
            AudioItem audioItem = playlist.getCurrentItem();
            subject = describeItem(audioItem);
        }

        if (subject.length() == 0) {
            subject = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }

        // Create the send intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        return shareIntent;
    }

    /**
     * Update the shuffle indicator to show that shuffle mode is on or off
     * @param currentMode the new mode
     */
    void updateShuffleIcon(ShuffleMode currentMode) {
        // Update the indicator
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            // currentMode must not be null, because switching on a null enum throws
            // NullPointerException. Unknown modes show the off icon.
            switch (currentMode) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Update the repeat indicator to show the repeat mode
     * @param currentMode the new mode
     */
    void updateRepeatIcon(RepeatMode currentMode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            // currentMode must not be null, because a switch on a null enum throws. Unknown modes
            // show the off icon.
            switch (currentMode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void applyShuffleMode(ShuffleMode mode, String toastText) {

        if (playlist != null) {
            playlist.setShuffleMode(mode);
            // Only switching to SHUFFLE reorders the list. Switching back to SEQUENTIAL only
            // changes the mode.
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                // Shuffle the service playlist too unless it has the same order as our own
                boolean randomizeList;
                if (playlist != null) {
                    // A service list whose order already equals ours is not shuffled again.
                    randomizeList = !servicePlaylist.hasSameOrder(playlist);
                } else {
                    randomizeList = true;
                }
                if (randomizeList) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update the UI
        updateShuffleIcon(mode);

        // Save away the new mode as the default preference
        final SharedPreferences mSharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (editor != null) {
                // Stored so that getShuffleMode, which prefers preferences, returns the new mode
                // from now on.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null and show no toast. Only the shuffle and repeat indicator taps
        // pass text.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void applyRepeatMode(RepeatMode mode, String toastText) {

        // Update the repeat mode on the player
        boolean isServiceAvailable = audioService != null;
        if (isServiceAvailable) {
            // The service gets the mode directly rather than through a playlist, so it changes
            // even when this activity has no playlist.
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Update the UI
        updateRepeatIcon(mode);

        // Save away the new mode as the default preference
        final SharedPreferences mSharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (editor != null) {
                // Stored so getRepeatMode returns it for playlists built later.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Show a spinner on the refresh item, or remember to show it once the item exists
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            // With no refresh item yet, the spinner is deferred until onCreateOptionsMenu finds
            // the item and sees this flag.
            refreshPending = true;
        }
    }

    final void hideRefreshing() {
        if (refreshMenuItem != null) {
            // A null action view restores the item's normal icon.
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            // If a Toast message is showing, update it, otherwise create a new toast and show it
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastText);
                toast.show();
            }
        }
    }

    /**
     * Set the selected item as the ringtone specified by ringtoneType
     * @param contextMenuId
     */
    private void setAsRingtone(int contextMenuId, int ringtoneType) {
        // Checks run in this order: storage mounted, playlist present, index valid, not a live
        // stream, and then a phone for the ringtone type only.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                // Get the selected item
                AudioItem audioItem = playlist.isValidIndex(contextMenuId) ? playlist.getItem(contextMenuId) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Ask the SetRingtoneService to set the sound
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        // The result comes back as a RINGTONE_SET or ERROR broadcast, which
                        // SetRingtoneReceiver listens for.
                        ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
                        ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
                        ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Return the name of the ringtone type passed
     * @param ringtoneType one of RingtoneManager.TYPE_X values
     * @return the name of the ringtone type passed
     */
    private String ringtoneTypeName(int ringtoneType) {
        int ringtoneMessageId;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneMessageId = R.string.ringtone;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneMessageId = R.string.notification_sound;
                break;
            case RingtoneManager.TYPE_ALARM:
                ringtoneMessageId = R.string.alarm_sound;
                break;
            default:
                // Only the three RingtoneManager types are accepted. Every caller in this class
                // passes one of them.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getString(ringtoneMessageId);
    }

    /**
     * Update the play / pause buttons
     * @param isPlaying
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only while the service is playing this list. Exactly one of the
        // two buttons is visible.
        boolean playingThisTrack = isPlaying && isPlayingPlaylist();
        boolean doShowPause = playingThisTrack;

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (doShowPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (doShowPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the seek bar and text time indicators and play transport state indicator from the service state
     */
    final void refreshPlayerControls() {
        // Looked up again on every call, because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // If this playlist is playing, show the state
            if (audioService != null && isPlayingPlaylist()) {
                // Set the progress and its maximum for this track from the audio service
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The duration is used as the seek bar maximum, so progress and maximum share
                    // the service's units.
                    seekBar.setMax(audioService.getDuration());
                    // trackTitleView is null after onStop or playTrackAt, and only then is the
                    // title refreshed from the service.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int audioPosition = audioService.getPosition();
                    // A position of -1 means unknown and is shown as 0:00.
                    if (audioPosition != -1) {
                        seekBar.setProgress(audioPosition);
                        setCurrentTime(TimeFormatter.format(audioPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Progress updates are scheduled one second ahead, and only while playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is set again on each refresh, replacing any earlier one.
                seekBar.setOnSeekBarChangeListener(new SecondarySeekBarListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // This playlist is not playing - disable the seekbar
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Create options menu.
     * @param menu the menu created
     * @return true if the options menu is handled by this activity
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret = true;

        // Get the menu inflater then inflate the options menu
        MenuInflater inflater = getSupportMenuInflater();
        // The refresh item comes from the second inflate below, so the lookup for it must come
        // after both inflates.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuAllowed) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {

                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareMenuItem.getActionProvider();

                if (shareActionProvider != null) {
                    // Set a file name in which to record the share history
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    // Create a share intent
                    Intent shareIntent = buildShareIntent();

                    // Set the share action provider's intent
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // Remove the share menu item
            menu.removeItem(R.id.share);
        }

        // Add the default menu items
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Applies a spinner request that showRefreshing deferred before the item existed.
            if (refreshPending) {
                showRefreshing();
            }
        } else {
            // Remove the refresh menu item from the list since we did not
            // ask for it
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        ret = super.onCreateOptionsMenu(menu);
        return ret;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_DEFAULT_ID:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO_ID:
                // The view is kept so onPrepareDialog can fill it every time the dialog is shown.
                // The managed dialog itself is created only once.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this))
                        .create();
                break;
            case DIALOG_PROGRESS_ID: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog is handled by ProgressCancelListener.
                progressDialog.setOnCancelListener(new CancelTaskDialogListener2(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Start a the selected track playing
     * @param position the index of the track
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            // The index is set before the adapter lookup. The same position is sent as TRACK_INDEX
            // below.
            playlist.setCurrentIndex(position);
        }

        // Requires an adapter. Before bindListAdapter has run, getListAdapter() is null and this
        // call throws.
        AudioItem audioItemToPlay = (AudioItem) getListAdapter().getItem(position);

        // Update the service only if the item is not null
        if (audioItemToPlay != null && audioService != null) {
            // Ensure the service is initialised with the current audio list
            audioService.setPlaylist(playlist);
            // The service must hold this playlist before the play intent, or the index would
            // select from another list.
            audioService.refresh();

            // Start the track playing
            audioService.setAutoPlay(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
            startService(playIntent);

            // Look up the track title view again on the next update
            trackTitleView = null;

            // When bound, the controls are refreshed now. Otherwise they are refreshed by the
            // connection callback.
            if (serviceBound) {
                refreshPlayerControls();
            } else {
                // Bind to the service. The player controls are refreshed once it is connected.
                serviceBindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * Expand the playlist
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio145793_PlaylistManager.class);
        // Must match the path used in onCreate, so that expanded and resource-built playlists are
        // the same list.
        String baseUrl = "Audio145793/playlist_609341_499528_145793";
        Playlist expandedPlaylist = new PlaylistBuilder(this)
				.setName(baseUrl)
				.setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		// Tell the playlist manager where the track resources can be found
        if (expandedPlaylist != null) {
            // The builder gives an empty playlist, which goes to the manager through a static. The
            // manager fills it from the resource ids sent in the extras.
            Audio145793_PlaylistManager.setPlaylist(expandedPlaylist);
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio145793_track_files);
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio145793_track_titles);
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio145793_track_descriptions);
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio145793_track_types);
            // Same file name as the load and save requests.
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145793_playlist.json");
            expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

			startService(expandIntent);

            // Change the refresh icon to a spinner - we will clear it when
            // the playlist has been expanded
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // If the playlist cannot be built, the list is rebound with the playlist already held.
            bindListAdapter(getListView());
        }
    }

    /**
     * Handle selections from the activity menu
     * @param item the selected menu item
     * @return true if the selection is handled in this method, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(),
                            null,
                            this,
                            this.audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.share:
                Intent regularShareIntent = buildShareIntent();
                startActivity(regularShareIntent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                // Returns false so the item still reaches ActionBarHelper and super after the mode
                // changes.
                applyShuffleMode(ShuffleMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                applyShuffleMode(ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    // Repeat items count as handled only when there is a playlist. Without one,
                    // the mode is still not set.
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }
                // No current track
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.refresh:
                // Save the current list position and expand the playlist again
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onListItemClick(ListView lv,
                                   View v,
                                   int position,
                                   long id) {
        int item = listOffset + position;

        // A click is ignored only if adding the offset gives a negative index.
        if (item >= 0) {
            playTrackAt(item);
        }

        super.onListItemClick(lv, v, position, id);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu,
                                    View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The playlist index includes the offset. The menu items below store the raw adapter row,
        // which onContextItemSelected offsets again.
        int position = contextMenuInfo.position + listOffset;
        // No menu entries are added for a row outside the playlist.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                // Use the track title as the context menu title
                menu.setHeaderTitle(audioItem.getTitle());

                // Add a track info menu option to the list
                menu.add(TRACK_INFO, contextMenuInfo.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs a phone. Notification and alarm sounds are offered on any
            // device.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(RINGTONE, contextMenuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(NOTIFICATION, contextMenuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(ALARM, contextMenuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(SHARE, contextMenuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Save the list position when pausing.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        // Save away the currently displayed list position.
        saveListPosition();

        // Reset on every pause. onRetainNonConfigurationInstance sets it again only when a
        // configuration change is under way.
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO_ID) {
            // Runs each time showDialog shows track info. Every section has its heading, divider
            // and text shown or hidden together.
            if (showingTrackInfo && trackInfoView != null) {
                // Update the text with the track title
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }


                // Artist
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) { artistHeading.setVisibility(View.VISIBLE); }
                    if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                // Album
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) { albumHeading.setVisibility(View.VISIBLE); }
                    if (albumLine != null) { albumLine.setVisibility(View.VISIBLE); }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                // Year
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) { yearHeading.setVisibility(View.VISIBLE); }
                    if (yearLine != null) { yearLine.setVisibility(View.VISIBLE); }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                // Shoutcast
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) { shoutcastHeading.setVisibility(View.VISIBLE); }
                    if (shoutcastLine != null) { shoutcastLine.setVisibility(View.VISIBLE); }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                // Description
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) { descriptionHeading.setVisibility(View.VISIBLE); }
                    if (descriptionLine != null) { descriptionLine.setVisibility(View.VISIBLE); }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Restore the scroll position once the scroll view has been laid out
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted because the scroll view has not been laid out yet, and
                            // scrolling before layout would not stick.
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS_ID) {

            // Without a pending audio item there is nothing to fetch - report it on the UI thread
            if (pendingItem != null) {
                if (pendingItem.getTrackType().isLiveStream()) {
                    // For live streams, the item URI serves as the status HTML key that
                    // hasChangedStatus compares.
                    String html = pendingItem.getUri();
                    if (hasChangedStatus(html)) {

                        // The status HTML differs from the last one, so ask for the stream metadata
                        AudioItem audioItem = pendingItem;
                        pendingItem = audioItem;

                        AudioItemErrorListener errorListener = new AudioItemErrorListener(this, audioItem);
                        MetadataFetchTask task = new MetadataFetchTask(errorListener);
                        trackInfoTask = task;
                        task.execute(html);
                    } else {
                        // When the status is unchanged, empty metadata is posted, so setTrackInfo
                        // leaves the shoutcast section blank.
                        postTrackInfo(pendingItem, TrackMetadata.empty());
                    }
                } else {
                    AudioItem item = pendingItem;
                    pendingItem = item;

                    // Ask for the metadata for this item
                    AudioItemLoadedCallback playlistLoadedCallback = new AudioItemLoadedCallback(this, item);
                    if (item.isAsset()) {

                        // Create the task to asynchronously get the audio file metadata
                        MetadataLoadTask task = new MetadataLoadTask(playlistLoadedCallback);
                        trackInfoTask = task;

                        // Get the assets file descriptor for the current track
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getId() : null;
                            if (folder != null && !"".equals(folder)) {
                                // For example, folder "music" and URI "a.mp3" give the asset path
                                // "music/a.mp3".
                                uri = folder + "/" + uri;
                            }
                            AssetFileDescriptor assetFileDescriptor = getAssets().openFd(uri);

                            // Get the metadata
                            task.execute(assetFileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();

                            // A failed open clears pending state here, because the task that would
                            // normally clear it never runs.
                            trackInfoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                // The method gets executed in the UI thread
                                handler.post(new AudioItemReadyRunnable(this, item));
                            }
                        }
                    } else {
                        // Fetch the stream data
                        StreamFetchTask task = new StreamFetchTask(playlistLoadedCallback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no pending item there is nothing to fetch, and the error is reported on the
                // UI thread.
                if (handler != null) {
                    // The method gets executed in the UI thread
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Select the correct shuffle mode
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu subMenu = shuffleModeItem.getSubMenu();
            if (subMenu != null) {
                ShuffleMode currentMode = getShuffleMode();
                // Every mode other than SEQUENTIAL checks the "on" item.
                int menuItemId = currentMode == ShuffleMode.SEQUENTIAL
                        ? R.id.shuffle_mode_off
                        : R.id.shuffle_mode_on;
                MenuItem modeMenuItem = subMenu.findItem(menuItemId);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode currentMode = getRepeatMode();
                // OFF is checked by default if the switch matches no case.
                int menuItemId = R.id.repeat_mode_off;
                switch (currentMode) {
                    case OFF:
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem modeMenuItem = subMenu.findItem(menuItemId);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * The activity is being restarted. For expandable playlists check the
     * playlist status and expand or reload it.
     */
    @Override
    protected void onRestart () {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145793_PlaylistManager.readStatus(this);
            // EXPANDED makes the playlist be expanded again. SAVED reloads it with a one-day
            // maximum age (86,400,000 ms). Other statuses do nothing.
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the playlist from disk
                requestPlaylistLoad(60 * 60 * 24 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Applied in onResume and then cleared, so it restores the list only once.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Called when the activity is being recreated because of a configuration change.
     * @return the object returned by the superclass
     */
    @Override
    public Object onRetainNonConfigurationInstance() {

        // Remember that a configuration change is happening
        configChanging = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Save any UI state, e.g. track position or showing refreshing actionbar item.
     * @param outState the state bundle we pass in
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Store the list view state
        listState = getListView().onSaveInstanceState();
        // The same object is kept in the field and in the bundle, matching the read in
        // onRestoreInstanceState.
        outState.putParcelable("listState", listState);

        // Remember any known pending item being looked up for display
        if (pendingItem != null) {
            // Only stored when set. onCreate treats a missing entry as no fetch in progress.
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        // See onCreate() for retrieving the values put here.
        outState.putString("LastBad7Html", lastBadHtml);

        // We are showing the track info dialog
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is saved only while the dialog is showing. Otherwise onCreate
                // restores 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Put the 'pending' handler flags
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Put the current status text
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Get the mode we want for streams in this activity
        streamMode = PodcastPreferences.getStreamType(this);

        // Connect to the audio service unless we are bound or have already asked to be
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;

            Intent bindIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            // Player type 0 matches the play intent sent from onClick.
            bindIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Register the broadcast receiver for the audio service if we have not already done so
        if (audioServiceReceiver == null) {
            IntentFilter statusIntentFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
            statusIntentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            statusIntentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            statusIntentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            statusIntentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145793$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, statusIntentFilter);
            }
        }

        // Register the broadcast receiver for the set ringtone service
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio145793$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                this.registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        // Register the broadcast receiver for the playlist manager
        if (playlistReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio145793$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, playlistIntentFilter);
            }
        }

        // Set the UI state from the service state
        refreshPlayerControls();
    }

    /**
     * Overridden to save any playlist state.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save an expandable playlist unless the playlist manager is already saving or expanding it
        if (playlistExpandable) {
            // The playlist is not saved while the manager is already saving or expanding it.
            if (!Audio145793_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // If there is a cache state refresh in progress, cancel it and remove the task pointer
        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        // Unbind from the audio service
        if (serviceBound) {
            // Both flags are reset so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }

        // Unregister the audio service receiver
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Unregister the set ringtone receiver.
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Unregister the playlist status receiver.
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Drop the control references; they are looked up again in refreshPlayerControls().
        trackTitleView = null;
        seekBar = null;
        // Any spinner is removed. The next start shows it again if the manager is still expanding.
        hideRefreshing();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Cancel pending track info tasks and release the background image.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService avStreamService = audioService;

        // Cancel any pending track info tasks
        if (trackInfoTask != null) {
            // Request a cancel of the running tasks
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;

        // Cleared so that code running after destroy finds no service.
        audioService = null;

        if (backgroundImage != null) {
            // Drawables are dropped so the background bitmap can be released with the activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Check whether the status HTML differs from the one last used for track info.
     * @param newHtml the status HTML
     * @return true if newHtml is not null and differs from the last status HTML
     */
    boolean hasChangedStatus(String newHtml) {
        boolean result;
        // A null URI counts as unchanged, so the caller posts empty metadata instead of fetching.
        if (newHtml != null) {
            result = !newHtml.equals(lastBadHtml);
        } else {
            result = false;
        }
        return result;
    }
}
