/*
 * Shows one playlist as a list with transport controls and keeps it in step with the bound
 * AudioService. onCreate either builds the playlist from resource arrays or asks
 * Audio145688_PlaylistManager to load or expand it; the results come back through the playlist
 * manager receiver. onStart binds the player service and registers three receivers, and onStop
 * unbinds and unregisters them. Shuffle and repeat modes live in the PLAYER_PREFS preferences and
 * are copied into both the local and the service playlist. Track info flows from the context menu
 * through showDialog and a background fetch task to showTrackInfo.
 */
package com.CyleRia.AghaniWarda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio145688 extends SherlockListActivity implements View.OnClickListener {

	/*
	 * Constants
	 */
	private static final String KEY_LIST_INDEX = "listIndex";

	/**
	 * Together with KEY_LIST_INDEX, this is a key in the activity's own preferences.
	 * saveListPosition stores the first visible row and its pixel offset under them, and
	 * refreshList restores both with setSelectionFromTop.
	 */
	private static final String KEY_LIST_TOP = "listTop";

	/**
	 * Load, save and expand requests all pass this same file name, so a list saved after expanding
	 * is the one the next load finds.
	 */
	private static final String SAVE_FILENAME = "Audio145688_playlist.json";

	/**
	 * Every playlist built here gets this name, both in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_PATH = "Audio145688/playlist_609341_499528_145688";

	/**
	 * Bundle key for pendingTrack. When it is present on restore, onCreate loads the playlist with
	 * a maximum age of 0.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";

	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";

	/**
	 * Bundle key under which lastBadHtml is saved and restored.
	 */
	private static final String SAVED_TRACK_INFO = "LastBad7Html";

	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";

	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";

	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";

	private static final String TRACK_INFO_YEAR = "TrackInfoYear";

	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";

	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

	/**
	 * Bundle key for the track info dialog's scroll offset, captured in onSaveInstanceState only
	 * while the dialog is showing.
	 */
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String STATUS_TEXT = "StatusText";
	
	/**
	 * Bundle keys for the refresh-menu flag and the expandable flag, so a recreated activity keeps
	 * the same menu without checking again.
	 */
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * Holds progressPending, so a spinner requested before the menu existed is still shown after a
	 * restart.
	 */
	private static final String START_PROGRESS = "StartProgressWhenActionReady";
	
	/**
	 * String resource with one format argument, filled with a track description, a now-playing
	 * title or the app name.
	 */
	private static final int LISTENING_TO = R.string.listening_to;

	/**
	 * Bundle key for the list view's own scroll state. It is saved in onSaveInstanceState, read in
	 * onRestoreInstanceState and applied in onResume.
	 */
	private static final String KEY_LIST_STATE = "listState";
	
	/**
	 * Keys under which saveListPosition also records the playlist's current index and player state
	 * name.
	 */
	private static final String KEY_CURRENT_TRACK = "currentTrack";

	private static final String KEY_PLAYER_STATE = "playerState";

	/**
	 * Name of the shared preferences file holding the shuffle and repeat mode names. The getters
	 * read and the setters write these by enum name().
	 */
	private static final String PLAYER_PREFS = "com.CyleRia.AghaniWarda.AudioActivity";

	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";

	private static final String REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Dialog ids passed to showDialog and dispatched by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	private static boolean FILES_HAVE_TITLES = true;
    
    /**
     * A single static instance shared by every Audio145688; onCreate asks it whether the action
     * bar shows home-as-up for the "list" screen.
     */
    private static ThemeHelper homeUpChecker = new ThemeHelper();

	/**
	 * The playlist to play through.
	 */
	Playlist playlist;

	/**
	 * The currently selected theme.
	 */
	int themeId = -1;

	/**
	 * Compared with a live stream's URI in isDifferentFromLast and kept across recreation through
	 * the Bundle. It is volatile so a write on one thread is seen by reads on another.
	 */
	volatile String lastBadHtml;
	
	/**
	 * Cleared in onDestroy and may be null at any time, so the code reads it only behind a null
	 * check or isPlayingPlaylist.
	 */
	AudioService audioService;
	
	/**
	 * When this is null, the download and delete actions fall back to starting AudioCacheService
	 * with an intent carrying the track URI.
	 */
	AudioCacheService audioCacheService;
	
	boolean cacheServiceBound;
	
	private Parcelable listState;

	/**
	 * True only for an expandable playlist; onCreateOptionsMenu keeps the refresh item only when
	 * it is set.
	 */
	private boolean needRefreshAction;

	/**
	 * Set by showRefreshProgress while refreshMenuItem does not exist yet, and cleared once the
	 * spinner is applied or hidden.
	 */
	private boolean progressPending;

	/**
	 * Null whenever the menu has not been built or the refresh item was removed; both show and
	 * hide progress check it.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Decides whether the playlist comes from the manager (load, expand, save in onStop, reload in
	 * onRestart) or is built directly from resources.
	 */
	private boolean playlistExpandable;

	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing. The
	 * receiver compares it with the no_track message and onSaveInstanceState stores it.
	 */
	String statusText;

	private ImageView backgroundImage;

	private TextView trackTitleView;

	private TextView timeTotalView;

	private StreamType streamType = StreamType.STREAM;

	private ImageButton playButton;

	private ImageButton pauseButton;

	/**
	 * One Toast is reused so a new mode message replaces the one on screen instead of queueing
	 * behind it.
	 */
	private Toast toast = null;

	TextView timeCurrentView;

	private Audio145688$AudioServiceReceiver audioServiceReceiver;

	private Audio145688$SetRingtoneReceiver setRingtoneReceiver;

	private Audio145688$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * bindRequested keeps onStart from binding a second time while a bind is pending. onStop
	 * resets both flags only after a completed connection.
	 */
	boolean serviceConnected = false;

	private boolean bindRequested = false;

	/**
	 * These switches gate both which context menu entries onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;
	
	private boolean shareMenuEnabled = true;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private PlaylistCacheUpdateTask cacheStateTask;

	/**
	 * Added to every list position to get a playlist index. With 0, row 3 is track 3.
	 */
	private int listOffset;

	/**
	 * The running metadata task for the track info dialog. onDestroy cancels it and showTrackInfo
	 * clears it when a result arrives.
	 */
	InfoTask fetchTask;

	boolean blinkVisible = false;
	
	/**
	 * The display rotation recorded in onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause, which runs again after
	 * the rotation.
	 */
	private boolean retainingInstance;

	/**
	 * Whether to start playing as soon as possible.
	 */
	boolean autoPlayAllowed;
	
	/**
	 * The Handler is created with the activity on the main thread, so runnables posted from fetch
	 * callbacks run on the UI thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Inflated once in onCreateDialog and filled in onPrepareDialog each time the info dialog is
	 * shown.
	 */
	private View trackInfoView;

	/**
	 * The track info fields are filled by applyTrackInfo, kept across recreation through the
	 * Bundle and shown by onPrepareDialog, where an empty field hides its row.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Restored in onCreate; onPrepareDialog fills the dialog only while it is true.
	 */
	boolean showingTrackInfo;

	int trackInfoScrollY;

	/**
	 * bindService and unbindService must receive this same connection instance.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection4(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

	PlaylistLoader rowAdapter;

	/**
	 * SeekBar.
	 */
	SeekBar seekBar;

	/**
	 * Current track being fetched, if any.
	 */
	AudioItem pendingTrack;

	/**
	 * Started when the service reports Paused and stopped by every other state change.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable9(this));

	/**
	 * Posted to update the displayed position of the music.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable10(this);

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the stub and button lookups below.
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the root id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView tv = (TextView) inflated.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						// The title text colour is set in code; if parsing fails the layout's
						// colour stays.
						int color = ColorParser.parse("#bebebe");
						tv.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Keep the default text color.
					}
				}
			}
		}
		// Buttons are looked up only when not already cached, and each listener is this activity,
		// dispatched in onClick by view id.
		if (playButton == null) {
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}		
		
		// -1 means no theme has been chosen yet, so the helper's theme is taken.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		// Set up action bar
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.configure(ab, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		ListView lv = getListView();
		
		// Long presses on rows reach onCreateContextMenu, which builds per-track actions.
		registerForContextMenu(lv);
		backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145688_background_image);			
		}
			
		// havePendingTrack records that a track info request was in flight when the activity was
		// destroyed.
		boolean havePendingTrack = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(SAVED_TRACK_INFO);
			String ignore = "got mLastBad7Html: " + lastBadHtml;
			pendingTrack = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (pendingTrack != null) {
				havePendingTrack = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);				
			}
			progressPending = savedInstanceState.getBoolean(START_PROGRESS);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}

		// Auto play is allowed only on a fresh start, not after recreation.
		autoPlayAllowed = savedInstanceState == null;
		// While the manager is already loading, a new request is not sent; the result arrives
		// later through the playlist manager receiver.
		if (!Audio145688_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145688_track_types, R.array.Audio145688_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86,400,000 ms is one day. The age drops to 0 when the info dialog was showing or
				// a track request was pending.
				long maxAge = 86400000;
				if (showingTrackInfo || havePendingTrack) {					
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				// A non-expandable playlist is built at once from the resource arrays with the
				// stored modes, so the list fills without any service round trip.
				playlist = new PlaylistBuilder(this)
				.setName(PLAYLIST_PATH)
				.setTracks(this, R.array.Audio145688_track_files, R.array.Audio145688_track_titles, R.array.Audio145688_track_descriptions, R.array.Audio145688_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				refreshList(lv);
			}
		} else {
			// On a fresh start during a load the expandable flag is computed again; after
			// recreation the restored value is kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145688_track_types, R.array.Audio145688_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio145688_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Allow volume keys to control media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		
		ActionBarHelper.init(this);
		// Remember the current display rotation
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Records the current rotation; a null display leaves it at -1.
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			Intent intent;
			boolean shouldUpdateList = false;
			int id = view.getId();
			// Play first hands this activity's playlist to the service and then sends the play
			// action with its current index, or 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());			
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);		
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service is not playing this playlist, prev and next only move the local
				// cursor and redraw the list. With no playlist they show an error.
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					shouldUpdateList = true;
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					shouldUpdateList = true;
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle indicator toggles between the two modes, with a toast naming the new
				// one.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycle through the repeat modes.
				RepeatMode rMode = getRepeatMode();
				// The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, showing
				// a toast each time.
				switch (rMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}

			if (shouldUpdateList) {
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}				
			}
		}
		
	}

	/**
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		Intent intent;
		boolean handled = false;
		// onCreateContextMenu uses the row's adapter position as the item id and the action as the
		// group id, so the position plus listOffset gives the playlist index.
		int position = item.getItemId();
		if (position != -1) {
			handled = true;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtoneFor(position + listOffset, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtoneFor(position + listOffset, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtoneFor(position + listOffset, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					intent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(position + listOffset);
						if (track != null) {
							String message = describeItem(track);
							// An empty description falls back to the listening-to text with the
							// app name.
							if (message.length() == 0) {
								message = getString(LISTENING_TO, ActionBarHelper.getAppName(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, message);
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
			case 6:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position + listOffset);
					if (ai != null) {
						ai.getTrackType().isLiveStream();
						// The chosen track is recorded before showDialog, because onPrepareDialog
						// reads pendingTrack to start the fetch.
						pendingTrack = ai;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}						
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position + listOffset);
					// Only cacheable tracks that are not live streams are downloaded. The last
					// argument, true here and false in group 12, matches the AUTOPLAY extra of the
					// intent fallback.
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(ai.getUri(), false, true);
						} else {
							intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", ai.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
							startService(intent);
						}				
					}
				}				
				break;
			case 12:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position + listOffset);
					if (ai != null && ai.isCacheable() && !ai.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(ai.getUri(), false, false);
						} else {
							intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", ai.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
							startService(intent);
						}				
					}
				}				
				break;
			case 13:
				// Cancelling needs the bound cache service, because there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem ai = playlist.getItem(position + listOffset);
					if (ai != null) {
						audioCacheService.cancelDownload(ai.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the chosen track.
			case 14:
				playTrack(position + listOffset);
				break;
			case 15:
				playTrack(position + listOffset);
				break;
			case 16:
				// Pause and stop are sent only when the chosen row is the current track of the
				// playlist the service is playing.
				if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position + listOffset))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position + listOffset))) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
				}
				break;
			case 18:
				// Rewinding the current track seeks the service to 0 and clears its cached
				// progress. For any other track only the cached progress is cleared. The list is
				// redrawn only if something changed.
				if (audioService != null && playlist != null) {
					boolean updated = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position + listOffset)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position + listOffset), 0);
						}
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position + listOffset), 0);
						updated = true;
					}
					if (updated) {
						BaseAdapter ba = (BaseAdapter) getListAdapter();
						if (ba != null) {
							ba.notifyDataSetChanged();
						}							
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position + listOffset);
					if (ai != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(ai.getUri());
						} else {
							intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", ai.getUri());
							startService(intent);
						}				
					}
				}				
				break;
			default:
				// Unknown groups and items without a position go to the superclass.
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu info comes from a ListView, so it carries the row position.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem track;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			track = playlist.getItem(index);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				// The track info entry is offered only when the row resolves to a track; otherwise
				// a generic title is used.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);				
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);				
			}
			// Ringtone is offered only on devices with telephony; notification and alarm sounds
			// have no such check.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);				
			}
		}
	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		ProgressDialog progressDialog;
		AlertDialog.Builder infoBuilder;
	 	switch (id) {
	 	case DIALOG_ABOUT:
	 		dialog = AboutDialogs.createAboutDialog(this);
	 		break;
	 	case DIALOG_TRACK_INFO:
	 		// The inflated view is kept in trackInfoView so onPrepareDialog can fill its fields
	 		// each time the dialog is shown.
	 		trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	 		infoBuilder = new AlertDialog.Builder(this);
	 		infoBuilder.setTitle(R.string.track_info_dialog_title);
	 		infoBuilder.setView(trackInfoView);
	 		infoBuilder.setPositiveButton(android.R.string.ok, new DialogClickResetListener(this));
	 		infoBuilder.setOnCancelListener(new PlayerDialogCancelListener(this));
	 		dialog = infoBuilder.create();
	 		break;
	 	case DIALOG_GETTING_TRACK_INFO:
	 		progressDialog = new ProgressDialog(this);
	 		dialog = progressDialog;
	 		progressDialog.setMessage(getString(R.string.getting_track_info));
	 		progressDialog.setIndeterminate(true);
	 		progressDialog.setOnCancelListener(new TaskCancelDialogListener2(this));
	 		break;
	 	default:
	 		dialog = super.onCreateDialog(id);
	 		break;
	 	}
		return dialog;
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// When sharing is enabled, the share item is given a provider with its history file and an
		// intent describing the current track. Otherwise the item is removed.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}				
			}	
		} else {
			menu.removeItem(R.id.share);			
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for an expandable playlist. A spinner requested before the
		// menu existed, recorded in progressPending, is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService as = this.audioService;
		if (fetchTask != null) {
			// A pending metadata fetch is cancelled so its callback does not post to a destroyed
			// activity.
			fetchTask.cancel(true);
			fetchTask = null;
		}
		pendingTrack = null;
		audioService = null;
		// The background drawables are cleared so the bitmap is not held by this activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; any other index goes to playTrack.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (this.audioService != null) {
				Intent stopIntent = new Intent(this.audioService.getStopAction(), null,
						this, this.audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved first, so refreshList scrolls back to it after the
			// expansion finishes.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so they also go to ActionBarHelper and the
		// superclass, and the return value is whatever those report.
		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService as = audioService;
			}
			// This item always shows the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();	
			handled = true;
			break;
		default:
			break;
		}
		// True is returned when this method, ActionBarHelper or the superclass handled the item.
		if (!(handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))) {
			return false;
		}
		return true;
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saving the list position on every pause lets refreshList restore it later.
		saveListPosition();

		// The instance is not being retained.
		retainingInstance = false;
	}

	/**
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	 	switch (id) {
	 	case DIALOG_TRACK_INFO:
	 		// Fields are filled only while showingTrackInfo is set. Each of the five sections
	 		// below shows its heading, line and text when its value is non-empty, and hides all
	 		// three otherwise.
	 		if (showingTrackInfo && trackInfoView != null) {
	 			TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
	 			if (title != null) {
	 				if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	 					title.setText(trackInfoTitle);
	 				} else {
	 					// A track without a title gets the no-title string instead of an empty
	 					// line.
	 					title.setText(getString(R.string.track_has_no_title));
	 				}
	 			}
	 			View heading = trackInfoView.findViewById(R.id.artist_heading);
	 			View line = trackInfoView.findViewById(R.id.artist_line);	 			
	 			TextView info = (TextView)trackInfoView.findViewById(R.id.artist_text);
	 			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	 				if (heading != null) {
	 					heading.setVisibility(View.VISIBLE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.VISIBLE);
	 				}
	 				if (info != null) {
	 					info.setText(trackInfoArtist);
	 					info.setVisibility(View.VISIBLE);
	 				}
	 			} else {
	 				if (heading != null) {
	 					heading.setVisibility(View.GONE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.GONE);
	 				}
	 				if (info != null) {
	 					info.setVisibility(View.GONE);
	 				}
	 			}
	 			heading = trackInfoView.findViewById(R.id.album_heading);
	 			line = trackInfoView.findViewById(R.id.album_line);	 			
	 			info = (TextView)trackInfoView.findViewById(R.id.album_text);
	 			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	 				if (heading != null) {
	 					heading.setVisibility(View.VISIBLE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.VISIBLE);
	 				}
	 				if (info != null) {
	 					info.setText(trackInfoAlbum);
	 					info.setVisibility(View.VISIBLE);
	 				}
	 			} else {
	 				if (heading != null) {
	 					heading.setVisibility(View.GONE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.GONE);
	 				}
	 				if (info != null) {
	 					info.setVisibility(View.GONE);
	 				}
	 			}
	 			heading = trackInfoView.findViewById(R.id.year_heading);
	 			line = trackInfoView.findViewById(R.id.year_line);	 			
	 			info = (TextView)trackInfoView.findViewById(R.id.year_text);
	 			if (trackInfoYear != null && trackInfoYear.length() > 0) {
	 				if (heading != null) {
	 					heading.setVisibility(View.VISIBLE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.VISIBLE);
	 				}
	 				if (info != null) {
	 					info.setText(trackInfoYear);
	 					info.setVisibility(View.VISIBLE);
	 				}
	 			} else {
	 				if (heading != null) {
	 					heading.setVisibility(View.GONE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.GONE);
	 				}
	 				if (info != null) {
	 					info.setVisibility(View.GONE);
	 				}
	 			}
	 			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	 			line = trackInfoView.findViewById(R.id.shoutcast_line);	 			
	 			info = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	 			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	 				if (heading != null) {
	 					heading.setVisibility(View.VISIBLE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.VISIBLE);
	 				}
	 				if (info != null) {
	 					info.setText(trackInfoShoutcast);
	 					info.setVisibility(View.VISIBLE);
	 				}
	 			} else {
	 				if (heading != null) {
	 					heading.setVisibility(View.GONE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.GONE);
	 				}
	 				if (info != null) {
	 					info.setVisibility(View.GONE);
	 				}
	 			}
	 			heading = trackInfoView.findViewById(R.id.description_heading);
	 			line = trackInfoView.findViewById(R.id.description_line);	 			
	 			info = (TextView)trackInfoView.findViewById(R.id.description_text);
	 			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	 				if (heading != null) {
	 					heading.setVisibility(View.VISIBLE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.VISIBLE);
	 				}
	 				if (info != null) {
	 					info.setText(trackInfoDescription);
	 					info.setVisibility(View.VISIBLE);
	 					final ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	 					if (sv != null) {
							// The scroll restore is posted to the ScrollView, so it runs after the
							// current message rather than before the new text is in place.
							sv.post(new ScrollViewPositionRunnable(this, sv));
	 					}
	 				}
	 			} else {
	 				if (heading != null) {
	 					heading.setVisibility(View.GONE);
	 				}
	 				if (line != null) {
	 					line.setVisibility(View.GONE);
	 				}
	 				if (info != null) {
	 					info.setVisibility(View.GONE);
	 				}
	 			}
	 		}
	 		break;
 		case DIALOG_GETTING_TRACK_INFO:
 			if (pendingTrack != null) {
 				final AudioItem item = pendingTrack;
 				// A live stream whose URI matches lastBadHtml, or whose URI is null, is not
 				// fetched; empty metadata is shown instead.
 				if (item.getTrackType().isLiveStream()) {
 					// A live stream is fetched again only when its URI differs from lastBadHtml;
 					// otherwise it is shown with empty metadata.
 					if (isDifferentFromLast(item.getUri())) {
 						pendingTrack = item;
 						PlaybackListener listener = new PlaybackListener(this, item);
 						MetadataFetchTask metadataFetchTask = new MetadataFetchTask(listener);
		 				fetchTask = metadataFetchTask;
		 				metadataFetchTask.execute(item.getUri());
 					} else {
						TrackMetadata metadata = TrackMetadata.empty();
 						showTrackInfo(item, metadata);
 					}
 				} else {
	 				pendingTrack = item;
	 				TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
	 				// An asset is read through an AssetFileDescriptor at "<playlist id>/<uri>"
	 				// when the id is non-empty. For example, id "p1" and uri "a.mp3" give
	 				// "p1/a.mp3".
	 				if (item.isAsset()) {
	 					MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
	 					fetchTask = metadataTask;
	 					try {
	 						String assetBaseUrl = item.getUri();
	 						String assetFolderName = playlist != null ? playlist.getId() : null;
	 						String assetFolderUrl = assetBaseUrl;
	 						if (assetFolderName != null && !"".equals(assetFolderName)) {
	 							assetFolderUrl = assetFolderName + "/" + assetBaseUrl;
	 						}
	 						metadataTask.execute(getAssets().openFd(assetFolderUrl));
						} catch (IOException e) {
							// When the asset cannot be opened, the request state is cleared and
							// the failure is shown through ShowTrackInfoRunnable2 on the UI
							// thread.
							e.printStackTrace();
							fetchTask = null;
							pendingTrack = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable2(this, item));
							}
						}
	 				} else {
	 					// Any other track has its metadata fetched from its URI by
	 					// StreamFetchTask.
	 					StreamFetchTask streamTask = new StreamFetchTask(callback);
	 					fetchTask = streamTask;
	 					streamTask.execute(item.getUri());
	 				}
 				}
 				
 			} else {
 				// The dialog was opened with no pending track, so an error runnable is posted
 				// instead of starting a fetch.
 				if (handler != null) {
 					handler.post(new TrackInfoErrorRunnable6(this));
 				}
 			}
			break;
		default:
			break;
		}
	}

	/**
	 * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
			if (shuffleSubMenu != null) {
				ShuffleMode shuffleMode = getShuffleMode();
				// The submenu entry matching the stored mode is checked; the repeat switch below
				// defaults to off for any mode it does not know.
				int resId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem shuffleModeItem = shuffleSubMenu.findItem(resId);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);	
				}						
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatSubMenu = repeatItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int resId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					resId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatModeItem = repeatSubMenu.findItem(resId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);	
				}						
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist is refreshed on restart: EXPANDED triggers a new expansion,
		// SAVED a load with a one-day age limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145688_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED){
				long maxAge = 86400000;
				loadPlaylist(maxAge);
			}
		}
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only kept here; onResume applies it once and then drops it.
		listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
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
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The instance will be retained.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
    	// The list's scroll state is also kept in listState, alongside being put into the Bundle.
    	listState = getListView().onSaveInstanceState();
        outState.putParcelable(KEY_LIST_STATE, listState);
        
		// pendingTrack is stored only when non-null, so after a restore its absence reads back as
		// null.
		if (pendingTrack != null) {
			outState.putParcelable(GETTING_TRACK_INFO, pendingTrack);
		}
		outState.putString(SAVED_TRACK_INFO, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
		// The scroll offset is captured only while the info dialog is showing; otherwise the
		// earlier value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			final View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(START_PROGRESS, progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent;
		LifecycleHelper.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);
		streamType = PodcastPreferences.getStreamType(this);
		// The player service is bound only when it is neither connected nor already requested, and
		// BIND_AUTO_CREATE creates it if needed.
		if (!(serviceConnected || bindRequested)) {
			bindRequested = true;
			// Create the play service
			intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);					
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);		
		}
		// Each receiver is registered only while its field is null. onStop unregisters and nulls
		// all three, so a start without a stop never registers twice.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145688$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}					
		}
		if (this.setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145688$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}					
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145688$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}					
		}
		// The seek bar is brought up to date on every start, since it was dropped in onStop.
		updateSeekBar();
	}

	/**
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable && !Audio145688_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbinding happens only after a completed connection. A bind still pending leaves
		// bindRequested true, so onStart does not bind again.
		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// The cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	/**
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
		AudioService as = audioService;
	}

	/**
	 * Builds the "listening to" text for an item.
	 * 
	 * @param item the item, may be null.
	 * @return the text.
	 */
	private String describeItem(AudioItem item) {
		// With title "Song", album "A", artist "" and year "1999", the text becomes "Song (A,
		// 1999)", followed by " " and the URI when the item shares its URI. Without a title the
		// URI alone is used, or "". The result always goes through the listening-to format.
		String text = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				String titleAlbumArtistYear = title;
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				if (album != null && album.length() > 0) {
					hasAlbum = true;							
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;							
				}
				if (year != null && year.length() > 0) {
					hasYear = true;							
				}
				if (hasAlbum || hasArtist || hasYear) {
					titleAlbumArtistYear = title + " (";
					if (hasAlbum) {
						titleAlbumArtistYear += album;
						if (hasArtist) {
							titleAlbumArtistYear += ", " + artist;
						}
						if (hasYear) {
							titleAlbumArtistYear += ", " + year;
						}
					} else if (hasArtist) {
						titleAlbumArtistYear += artist;
						if (hasYear) {
							titleAlbumArtistYear += ", " + year;
						}
					} else if (hasYear) {
						titleAlbumArtistYear += year;
					}
					titleAlbumArtistYear += ")";														
				}
				if (item.shouldShareUri()) {
					if (titleAlbumArtistYear.length() > 0) {
						titleAlbumArtistYear += " ";
					}
					titleAlbumArtistYear += item.getUri();					
				}
				text = titleAlbumArtistYear;
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
			}
		}
		return getString(LISTENING_TO, text);
	}

	/**
	 * Sets a ringtone.
	 * @param position the index in the playlist.
	 * @param type the ringtone type.
	 */
	private void setRingtoneFor(int position, int type) {
		// External storage must be mounted. Live streams are refused. A ringtone needs telephony,
		// while notification and alarm sounds do not. SetRingtoneService receives the item, the
		// playlist id and the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();									
					} else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);					
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();						
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the playlist in the background.
	 * 
	 * @param maxAgeMillisecs The maximum age in milliseconds to use a saved
	 *            copy.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		// The manager replies with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the
		// receiver call expandPlaylist.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.action.LOAD", null, this, Audio145688_PlaylistManager.class);					
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);			
	}

	void refreshList(ListView lv) {
		if (lv != null) {
			// The adapter is created once; later calls only swap in the current playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145688));
			} else {
				PlaylistAdapter pa = (PlaylistAdapter) getListAdapter();
				if (pa != null) {
					pa.setPlaylist(playlist);
				}
			}
			// The saved row and offset from saveListPosition are restored, and both default to 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(KEY_LIST_INDEX, 0);
				int top = prefs.getInt(KEY_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			// If starting anew, start playback
			if (autoPlayAllowed && playlist != null && audioService != null) {
				// Plays from the top only if the service is stopped, or paused on another playlist.
				// The flag is cleared after this first check even when nothing starts. It stays
				// set while audioService is null.
				boolean mine = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !mine)) {
					playTrack(0);						
				}
				autoPlayAllowed = false;
			}
		}
	}

	/**
	 * Updates the shuffle indicator.
	 * 
	 * @param shuffleMode the shuffle mode.
	 */
	private void updateShuffleIndicator(ShuffleMode shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			int resourceId = R.drawable.ic_indicator_shuffle_off;
			switch (shuffleMode) {
			case SEQUENTIAL:
				resourceId = R.drawable.ic_indicator_shuffle_off;
				break;
			case SHUFFLE:
				resourceId = R.drawable.ic_indicator_shuffle_on;
				break;
			default:
				resourceId = R.drawable.ic_indicator_shuffle_off;
				break;
			}
			indicator.setImageDrawable(getResources().getDrawable(resourceId));
		}			
	}

	/**
	 * The local playlist is reshuffled when shuffle is turned on. The service's list is shuffled
	 * only when its order differs from the local one or there is no local list, so a shared order
	 * is not shuffled twice. The mode name is committed to PLAYER_PREFS, where getShuffleMode
	 * reads it.
	 */
	private void setShuffleMode(ShuffleMode sMode, String msg) {
		if (playlist != null) {
			playlist.setShuffleMode(sMode);
			if (sMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		AudioService as = audioService;
		Playlist serviceList = as != null ? as.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setShuffleMode(sMode);
			// With no local playlist the order check is skipped and the service list is always
			// shuffled.
			if (sMode == ShuffleMode.SHUFFLE && (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
				serviceList.shuffle();
			}
		}
		updateShuffleIndicator(sMode);
		SharedPreferences prefs = getSharedPreferences(PLAYER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, sMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Updates the repeat button's state.
	 * 
	 * @param mode the repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			int resourceId = R.drawable.ic_indicator_repeat_off;
			switch (mode) {
			case OFF:
				resourceId = R.drawable.ic_indicator_repeat_off;
				break;
			case ONE_TRACK:
				resourceId = R.drawable.ic_indicator_repeat_one;
				break;
			case ALL_TRACKS:
				resourceId = R.drawable.ic_indicator_repeat_all;
				break;
			default:
				resourceId = R.drawable.ic_indicator_repeat_off;
				break;
			}
			indicator.setImageDrawable(getResources().getDrawable(resourceId));
		}
	}

	/**
	 * The repeat mode goes to the service, the local playlist, the indicator and PLAYER_PREFS,
	 * where getRepeatMode reads it back.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);			
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(PLAYER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Updates the play and pause buttons' visibilities.
	 * 
	 * @param show true to display the pause button or false to display the play button.
	 */
	void updatePlayPauseButtons(boolean show) {
		// The pause button appears only when asked for and this playlist is the one being played.
		// Exactly one of the two buttons is visible afterwards.
		if (show && isPlayingPlaylist()) {
			show = true;
		} else {
			show = false;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isDifferentFromLast(String badContentUri) {
		// A null URI gives false, so onPrepareDialog shows empty metadata instead of fetching.
		return badContentUri != null && !badContentUri.equals(lastBadHtml);
	}

	/**
	 * Plays a track in the current playlist.
	 * 
	 * @param trackIndex the index.
	 */
	void playTrack(int trackIndex) {
		if (playlist != null) {
			// The local cursor moves even when no service is bound yet.
			playlist.setCurrentIndex(trackIndex);
		}
		// The list adapter must already be set, because the item is read from it at the given
		// position.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();						
			audioService.setAutoPlay(false);						
			// Auto play is switched off and the index is sent explicitly, so the service plays
			// exactly this track.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// The title view is dropped so the next setTrackTitle looks it up again.
			trackTitleView = null;
			// If the service is not yet connected, the same intent is also used to bind it.
			// Otherwise the seek bar is refreshed now.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);	
			} else {
				updateSeekBar();
			}
		}
	}

	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Return the name of the ringtone type.
	 * 
	 * @param type
	 * @return the type name
	 */
	private String ringtoneTypeName(int type) {
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		String name;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	/**
	 * Sets the total time.
	 * 
	 * @param string the total time.
	 */
	private void setTotalTime(String string) {
		// The view is looked up on first use; when the layout lacks it, the text is dropped.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(string);
		}
	}

	/**
	 * Sets the current time.
	 * 
	 * @param string the current time.
	 */
	final void setCurrentTime(String string) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(string);
		}
	}

	/**
	 * Asks the playlist manager to expand the playlist and save it afterwards.
	 */
	final void expandPlaylist() {
		// The playlist built here has no tracks. It is published through the manager's static
		// setCurrentPlaylist, and the intent carries the resource arrays to expand into it.
		// PLAYLIST_EXPANDED then reads the filled list back.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145688_PlaylistManager.class);					
		Playlist list = new PlaylistBuilder(this)
		.setName(PLAYLIST_PATH)
		.setSource(PlaylistSource.AUTOMATIC)
		.setShuffleMode(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();

		if (list != null) {
			Audio145688_PlaylistManager.setCurrentPlaylist(list);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145688_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145688_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145688_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145688_track_types);
			
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
			// The manager is told to save after expanding, so the next load can reuse the result.
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	final void setTrackTitle(String text) {
		// statusText is updated even when no title view exists, so saved state and the receivers
		// still see the latest text.
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Returns the current {@linkplain RepeatMode}.
	 * 
	 * @return the mode. Never null.
	 */
	final RepeatMode getRepeatMode() {
		// The stored name must match a RepeatMode constant, because valueOf throws otherwise. The
		// playlist, service and OFF fallbacks apply only when no preferences object is returned.
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PLAYER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			String defaultName = RepeatMode.OFF.name();
			String repeatName = prefs.getString(REPEAT_MODE, defaultName);
			repeatMode = RepeatMode.valueOf(repeatName);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				AudioService as = audioService;
				if (as != null) {
					repeatMode = as.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Returns the current {@linkplain ShuffleMode}.
	 * 
	 * @return the mode. Never null.
	 */
	final ShuffleMode getShuffleMode() {
		// Mirrors getRepeatMode: the stored name comes first, then the playlist, then the service,
		// and SEQUENTIAL last.
		ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(PLAYER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			String defaultName = ShuffleMode.SEQUENTIAL.name();
			String shuffleName = prefs.getString(PLAYLIST_MODE, defaultName);
			shuffleMode = ShuffleMode.valueOf(shuffleName);
		}
		if (shuffleMode == null) {
			if (playlist != null) {	
				shuffleMode = playlist.getShuffleMode();
			} else {
				AudioService as = audioService;
				if (as != null) {
					shuffleMode = as.getShuffleMode();
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return shuffleMode;
	}

	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// top is the first visible row's pixel offset. A list scrolled 40 px into row 5 saves
		// index 5 and top -40, which setSelectionFromTop reproduces.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(KEY_LIST_INDEX, index);
				editor.putInt(KEY_LIST_TOP, top);
				if (this.playlist != null) {
					editor.putString(KEY_PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Returns true if the playlist is currently playing.
	 * 
	 * @return true or false.
	 */
	final boolean isPlayingPlaylist() {
		AudioService as = audioService;
		// Compares by isSamePlaylist, not by identity, so a reloaded copy of the same playlist
		// still counts as playing.
		return as != null && playlist != null && playlist.isSamePlaylist(as.getPlaylist());
	}

	/**
	 * Returns true if the device has telephony functionality.
	 * 
	 * @return true or false.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = false;
		TelephonyManager tm = (TelephonyManager)Audio145688.this.getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as having telephony; only PHONE_TYPE_NONE counts
		// as none.
		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasTelephony = true;
		}
		return hasTelephony;
	}

	/**
	 * Returns the intent needed to share the playlist using ACTION_SEND.
	 * @return the intent to send.
	 */
	private Intent createShareIntent() {
		String body = "";
		// The service's now-playing text is used unless it is empty or the no_track message, and
		// the track URI is appended when the track allows sharing. Without a service track, the
		// playlist's current item is described. An empty result falls back to the app name.
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				body = getString(LISTENING_TO, title);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.shouldShareUri()) {
				if (body.length() > 0) {
					body += " ";
				}
				body += track.getUri();					
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1){
			body = describeItem(playlist.getCurrentItem());
		}
		if (body.length() == 0) {
			body = getString(LISTENING_TO, ActionBarHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, body);
		return shareIntent;
	}

	/**
	 * Shows the refresh progress control.
	 */
	private void showRefreshProgress() {
		// When the menu item does not exist yet, only progressPending is set, and
		// onCreateOptionsMenu applies the spinner later.
		if (refreshMenuItem != null) {
			// Replacing the item's view with the progress layout is what shows the spinner.
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Hides the refresh progress control.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared even when there is no menu item, so a later
		// onCreateOptionsMenu does not show a stale spinner.
		progressPending = false;
	}

	final void updateSeekBar() {
		// The seek bar is looked up again on each call, because onStop drops it.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			AudioService as = audioService;
			// It is enabled only while the service plays this playlist. Its maximum is the track
			// duration, and a position or duration of -1 is shown as 0:00.
			if (as != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (as.hasTrack()) {
					seekBar.setMax(as.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(as.getNowPlayingText());
					}
					int position = as.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);						
						setCurrentTime("0:00");						
					}
					int duration = as.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");						
					}
					if (as.isPlaying()) {
						// While playing, progressUpdater is scheduled once for 1000 ms later.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new change listener is attached on every update.
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener3(this));
				updatePlayPauseButtons(as.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}		
	}

	final void savePlaylist() {
		Intent intent = null;
		intent = new Intent("com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.action.SAVE", null, this, Audio145688_PlaylistManager.class);					
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
		// The playlist is handed over through the manager's static slot before the save request is
		// sent, because the intent carries only the file name.
		Audio145688_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);					
	}

	/**
	 * Clears the pending track request and shows its information on the UI thread.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The request state is cleared first, so a second request can start, and the display is
		// posted to run on the UI thread.
		fetchTask = null;
		pendingTrack = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable4(this, item, metadata));
		}
	}

	/**
	 * Fills the track information fields from an item and its stream metadata.
	 */
	void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
		// A null metadata, or the instance returned by empty(), gives only the item title and no
		// stream block. With title "Radio" and song "News", the title becomes "Radio", a blank
		// line, then "News".
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// The stream block lists online or offline status (from a non-zero status), the
			// current and unique listeners, the peak, the maximum and the bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so the dialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns true if a cached copy of the given URI exists.
	 */
	boolean isCached(String uri) {
		// A URI counts as cached only when the cache service is bound and its file path exists on
		// disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the service's
	 * current track selected where possible.
	 */
	void syncServicePlaylist(Playlist list) {
		if (audioService != null && list != null) {
			Playlist service = audioService.getPlaylist();
			if (service != null) {
				// When the service holds a different playlist object, the new list is used only if
				// it is the same playlist. Otherwise the method returns and the service keeps its
				// list.
				if (service != playlist) {
					if (!service.isSamePlaylist(list)) {
						return;
					}
					int serviceIndex = service.getCurrentIndex();
					// The service's index is kept when it is valid and points to the same item.
					// Otherwise the current item is looked up by equality, then by URI, and -1
					// leaves the list's own index.
					if (serviceIndex == -1 || !list.isValidIndex(serviceIndex) || !AudioItem.isSame(list.getItem(serviceIndex), audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							serviceIndex = list.indexOf(currentTrack);
							if (serviceIndex == -1) {
								serviceIndex = list.indexOfUri(currentTrack.getUri());
							}
						} else {
							serviceIndex = -1;
						}
					}
					if (list.isValidIndex(serviceIndex)) {
						list.setCurrentIndex(serviceIndex);
					}
				}
				// The player state is copied whenever the service has a playlist, including when
				// that playlist is this activity's own object.
				list.setPlayerState(audioService.getState());
			}
			// A service with no playlist also receives the new list.
			audioService.setPlaylist(list);
			audioService.refresh();
		}
	}

	void stopProgressTicker() {
		// Needs the current-time view, which is made visible when the ticker stops.
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	void updateModeIndicators() {
		// Both indicators are redrawn from the stored preferences, not from the playlist.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
}
