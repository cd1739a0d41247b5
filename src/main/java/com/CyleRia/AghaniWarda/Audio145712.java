/*
 * Shows one fixed playlist of audio tracks and drives an AudioService through start intents and a
 * bound connection. It keeps the seek bar, clock, play/pause buttons, title and shuffle/repeat
 * indicators in step with that service. The playlist is built straight from resource arrays, or,
 * when it is expandable, loaded or expanded by the playlist manager service, whose answer reaches
 * the playlist field through the playlist-manager receiver. onStart binds the service and
 * registers three receivers; onStop unbinds, unregisters them and saves an expandable playlist.
 * Long-press menus offer track info, ringtone, notification, alarm and share, and track info is
 * fetched on background tasks behind a progress dialog. Modes persist in shared preferences, and
 * the dialog, title and menu state survive recreation through the saved-instance bundle.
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio145712 extends SherlockListActivity 
    implements View.OnClickListener
{

    static private boolean sEnabled = true;
    /**
     * Static and shared by every instance; onCreate asks it whether the list screen shows the
     * home-as-up affordance.
     */
    private static ThemeHelper homeUpChecker = new ThemeHelper();

    private Audio145712$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheStateUpdateTaskAlt stateUpdateTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog's scroll view. It is written in onSaveInstanceState
     * only while the dialog is showing and restored in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * The five strings from here to trackInfoDescription are the text of the track info dialog.
     * fillTrackInfo sets them, the bundle keeps them across recreation, and onPrepareDialog hides
     * any section whose string is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched, or null. Being non-null is what onSaveInstanceState stores
     * and what onCreate reads as a fetch still pending.
     */
    AudioItem trackInfoItem;
    /**
     * Background metadata fetch that is running. notifyTrackReady clears it, and onDestroy cancels
     * it with interruption.
     */
    InfoTask metadataTask;
    /**
     * A stream uri that differsFromLastBad compares against; an item with an equal uri skips the
     * network fetch and reports empty metadata at once. It is kept in the saved-instance bundle.
     */
    volatile String lastBad7Html;
    /**
     * True when the track resources need the playlist manager. In that case the playlist arrives
     * by broadcast after loadPlaylist or expandPlaylist, onRestart re-syncs it and onStop saves
     * it.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh start without saved state. updateList uses it once to decide whether to
     * start track 0.
     */
    boolean initialLoad;
    private boolean retaining;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, or null before the options menu is built or when refresh is not
     * offered. showProgress and hideProgress put a spinner on it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made while refreshMenuItem was still null, so
     * onCreateOptionsMenu can apply it.
     */
    private boolean progressPending;
    /**
     * Whether the refresh menu item is kept. It follows playlistExpandable and survives recreation
     * through the bundle.
     */
    private boolean needRefresh;
    /**
     * Whether the track info dialog is up. onPrepareDialog fills the dialog only while this is
     * true, and onCreate treats it as pending track info.
     */
    boolean showingTrackInfo;
    /**
     * Added to every list row before indexing the playlist. It is private and never assigned, so
     * row n is playlist item n.
     */
    private int listOffset;
    Playlist playlist;
    PlaylistLoader playlistLoader;
    /**
     * Package-visible for the service receiver. updateControls looks it up again and onStop nulls
     * it, so every user checks for null.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private TextView timeTotal;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last title given to setTrackTitle. It is kept even when the title view is missing, and the
     * receiver compares it with the no-track placeholder.
     */
    String statusText;
    /**
     * Null until the playback connection supplies the service, and null again after onDestroy;
     * every use here is guarded.
     */
    AudioService audioService;
    private Audio145712$AudioServiceReceiver audioServiceReceiver;
    boolean boundToCacheService;
    /**
     * When this is null, download and delete requests go to AudioCacheService as start intents
     * instead of direct calls.
     */
    AudioCacheService audioCacheService;
    private Audio145712$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme is not yet resolved; onCreate fills it in only in that case.
     */
    int theme = -1;
    private StreamType streamType = StreamType.STREAM;
    /**
     * One toast is reused, so quick mode toggles replace its text instead of stacking new toasts.
     */
    private Toast toast = null;
    boolean serviceBound = false;
    /**
     * Set before bindService and cleared only in onStop, so onStart does not bind again while a
     * bind is pending or done.
     */
    private boolean bindRequested = false;
    /**
     * These switches gate the context-menu entries and their actions. All start true and this
     * class never changes them.
     */
    private boolean allowRingtone = true;
    private boolean allowNotification = true;
    private boolean allowAlarm = true;
    private boolean allowShare = true;
    private boolean showShareAction = true;
    boolean blinkVisible = false;
    /**
     * Created while the activity is constructed, so runnables posted to it run on the main thread
     * where views may be touched.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    private ServiceConnection playbackConnection = new PlaybackServiceConnection8(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection17(this);
    /**
     * Runs the blink runnable while the player is paused. The receivers start and stop it, and
     * stopProgressTimer stops it.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable13(this));
    /**
     * Posted on the seek bar one second after updateControls when the service is playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable14(this);


    /**
     * Bundle keys for the state kept across recreation; onSaveInstanceState writes them and
     * onCreate reads them back.
     */
    static private final String STATE_LAST_BAD_7_HTML         = "LastBad7Html";
    static private final String STATE_SHOWING_TRACK_INFO      = "ShowingTrackInfo";
    static private final String STATE_GETTING_TRACK_INFO      = "GettingTrackInfo";
    /**
     * Shared preferences file for the repeat and shuffle modes. The list position and player state
     * use the activity's private preferences instead.
     */
    static private final String PREFS_NAME                    = "com.CyleRia.AghaniWarda.AudioActivity";
    static private final String REPEAT_MODE                   = "REPEAT_MODE";
    static private final String PLAYLIST_MODE                 = "PLAYLIST_MODE";
    static private final String PREF_CURRENT_TRACK            = "currentTrack";
    static private final String PREF_PLAYER_STATE             = "playerState";
    static private final String PREF_LIST_TOP                 = "listTop";
    static private final String PREF_LIST_INDEX               = "listIndex";
    static private final String STATE_TRACK_INFO_TITLE              = "TrackInfoTitle";
    static private final String STATE_TRACK_INFO_ARTIST             = "TrackInfoArtist";
    static private final String STATE_TRACK_INFO_ALBUM              = "TrackInfoAlbum";
    static private final String STATE_TRACK_INFO_YEAR               = "TrackInfoYear";
    static private final String STATE_TRACK_INFO_SHOUTCAST          = "TrackInfoShoutcast";
    static private final String STATE_TRACK_INFO_DESCRIPTION        = "TrackInfoDescription";
    static private final String STATE_TRACK_INFO_SCROLL_Y           = "TrackInfoScrollY";

    static private final String STATE_STATUS_TEXT   = "StatusText";
    static private final String STATE_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    static private final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    static private final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * Dialog ids and context-menu group ids are separate numberings, so equal values such as 2 for
     * DIALOG_TRACK_INFO and NOTIFICATION do not clash.
     */
    static private final int DIALOG_ABOUT                   = 0;
    static private final int DIALOG_TRACK_INFO              = 2;
    static private final int DIALOG_GETTING_TRACK_INFO      = 3;


    /**
     * Context-menu group ids. onContextItemSelected switches on the group and reads the list row
     * from the item id.
     */
    private static final int DELETE         = 19;
    private static final int RESET          = 18;
    private static final int STOP           = 17;
    private static final int PAUSE          = 16;
    private static final int PLAY           = 15;
    private static final int PLAY_EXTERNAL  = 14;

    private static final int DOWNLOAD_ONLY  = 12;
    private static final int DOWNLOAD_AND_PLAY = 11;
    private static final int CANCEL_DOWNLOAD = 13;

    private static final int TRACK_INFO     =  6;

    static private final int RINGTONE       =  1;
    static private final int NOTIFICATION   =  2;
    static private final int ALARM          =  3;
    static private final int SHARE          =  4;



    /**
     * Builds the share sentence: the title, then album, artist and year in that order inside
     * parentheses with empty parts skipped, then the uri if the item asks for it. Example: title
     * "Song", empty album, artist "A" and year "1970" give "Song (A, 1970)".
     */
    private String getListeningText(final AudioItem item)
    {
        String listeningText = "";
        if (item != null) {
            final String description = item.getTitle();
            // An item without a title falls back to its uri alone. A null item, or one with
            // neither a title nor a uri, leaves the text empty.
            if (description != null && description.length() > 0) {
                listeningText = description;
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // The parentheses appear only when at least one of album, artist and year is
                // present, so a title alone stays bare.
                if (hasAlbum || hasArtist || hasYear) {
                    listeningText += " (";
                    if (hasAlbum) {
                        listeningText += album;
                        if (hasArtist) {
                            listeningText += ", " + artist;
                        }
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasArtist) {
                        listeningText += artist;
                        if (hasYear) {
                            listeningText += ", " + year;
                        }
                    } else if (hasYear) {
                        listeningText += year;
                    }
                    listeningText += ")";
                }
                // The uri is added only on the titled branch; the untitled branch already uses the
                // uri as the whole text.
                if (item.shouldShareUri()) {
                    if (listeningText.length() > 0) {
                        listeningText += " ";
                    }
                    listeningText += item.getUri();
                }
            } else {
                final String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    listeningText = item.getUri();
                }
            }
        }
        // The text is always wrapped in the listening_to resource, even when it is empty.
        return getString(R.string.listening_to, listeningText);
    }

    /**
     * Checks storage, the playlist, the item, live streams and phone support in that order. It
     * then hands the item, the playlist id as folder and the type to SetRingtoneService. Each
     * failure ends as one long toast.
     */
    private void setRingtone(final int position, final int type)
    {
        String error = null;
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so external storage must be mounted
        // and writable.
        if ("mounted".equals(Environment.getExternalStorageState())){
            if(playlist != null){
                AudioItem item = null;
                if(playlist.isValidIndex(position)){
                    item = playlist.getItem(position);
                }
                if(item != null){
                    // Live streams are refused first. After that, only the ringtone type is
                    // refused on devices without a phone radio; notification and alarm sounds
                    // pass.
                    if (item.getTrackType().isLiveStream()) {
                        // getTypeName throws for any type other than the three RingtoneManager
                        // types, and the callers here pass only those three.
                        error = getString(R.string.unable_to_set_live_stream, getTypeName(type));
                    } else if (!isPhoneCapable() && type == RingtoneManager.TYPE_RINGTONE) {
                        error = getString(R.string.unable_to_set_ringtone_on_wifi);
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", this.playlist.getId());
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    error = getString(R.string.error_could_not_get_selected_item);
                }
            } else {
                error = getString(R.string.error_no_playlist);
            }
        } else {
            error = getString(R.string.unable_to_set_no_external_storage, getTypeName(type));
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored JSON playlist with a maximum age in
     * milliseconds. The result comes back as a broadcast to PlaylistManagerReceiver.
     */
    private void loadPlaylist(final long maxAge)
    {
        final Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.action.LOAD", null, this, Audio145712_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145712_playlist.json");
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the playlist in the list view and restores the saved list position.
     */
    void updateList(ListView listView)
    {
        if (listView != null) {
            // The first call creates the adapter; later calls give the existing adapter the new
            // playlist instead of replacing it.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145712));
            } else {
                final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // Get the selected position and top offset from the activity preferences and set
            // the list to that position and offset.

            final SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // Uses the row index and pixel offset that savePosition stored, so the list reopens
            // where the user left it.
            if(settings != null){
                final int position = settings.getInt(PREF_LIST_INDEX, 0);
                final int top = settings.getInt(PREF_LIST_TOP, 0);
                getListView().setSelectionFromTop(position, top);
            }

            // Once, on a fresh start: if the service is stopped, or is paused with a different
            // playlist, this playlist starts at track 0.
            if (this.initialLoad && this.playlist != null && this.audioService != null) {
                boolean sameAs = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                // Example: the service is paused on another playlist, so sameAs is false and track
                // 0 starts. If it is paused on this same playlist, nothing starts.
                if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameAs)) {
                    playTrack(0);
                }
                // This runs only when both a playlist and the service exist. Until then the flag
                // stays true, and the first updateList after both exist makes the decision.
                this.initialLoad = false;
            }
        }
    }

    /**
     * Fills the track info fields from the item and, for streams, from the server metadata.
     */
    final void fillTrackInfo(final AudioItem item, final TrackMetadata metadata)
    {
        // Compared by identity with the shared TrackMetadata.empty() instance, so
        // notifyTrackReady's empty result is handled the same as null.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String separator = System.getProperty("line.separator");
            // Example: item title "Radio X" and song "Y" give "Radio X", a blank line, then "Y".
            // An empty song title leaves just the item title.
            if (metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }
            // Status 0 is shown as offline and any other value as online. Then come current with
            // unique listeners, peak, maximum and bitrate, one line each, joined by the platform
            // line separator.
            this.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(separator)
                .append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
                .append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(separator)
                .append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(separator)
                .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those sections
        // after this call.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /*
     * Drops the running metadata task and the pending item, then shows the result on the handler.
     */
    final void notifyTrackReady(final AudioItem item, final TrackMetadata meta)
    {
        // Clearing the task and the item first means a save taken now records no pending fetch.
        // The result is then shown by a runnable on the handler, not inline.
        this.metadataTask = null;
        this.trackInfoItem = null;
        if(this.handler != null){
            this.handler.post(new TrackReadyRunnable(this,item,meta));
        }
    }


    /**
     * Sets the shuffle mode of the current playlist and of the playlist in the service.
     *
     * @param mode the mode
     * @param toastMessage message to show in toast after mode has been set
     */
    private void setShuffleMode(final ShuffleMode mode, String toastMessage)
    {
        // The activity's copy is reshuffled each time shuffle is chosen, even if it was already
        // shuffled.
        if (this.playlist != null) {
            this.playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        Playlist activePlaylist = null;
        if (this.audioService != null) {
            activePlaylist = this.audioService.getPlaylist();
        }
        if (activePlaylist != null) {
            activePlaylist.setShuffleMode(mode);
            // The service's copy is shuffled only if its order differs from the activity's copy
            // after that. When both are the same object, hasSameOrder is true and no second
            // shuffle happens.
            if (mode == ShuffleMode.SHUFFLE && (this.playlist == null || !activePlaylist.hasSameOrder(this.playlist))) {
                activePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // The mode is persisted in PREFS_NAME, which getShuffleMode reads, so the indicator, the
        // toggle and the menu check mark all agree afterwards.
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings != null){
            final SharedPreferences.Editor editor = settings.edit();
            if(editor != null){
                editor.putString(PLAYLIST_MODE, mode.name());
                // commit writes synchronously, so the next getShuffleMode call already sees the
                // new value.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateShuffleIndicator(final ShuffleMode mode)
    {
        final ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // Any mode other than SHUFFLE shows the off icon.
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode of the audio service.
     *
     * @param mode the mode
     * @param toastMessage message to show in toast after mode has been set
     */
    private void setRepeatMode(final RepeatMode mode, String toastMessage)
    {
        // Unlike shuffle, repeat is set on the service itself and on the activity's playlist, not
        // on the service's playlist object.
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        // Persisted under REPEAT_MODE so that getRepeatMode, the repeat toggle and the menu check
        // mark follow it.
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings != null){
            final SharedPreferences.Editor editor = settings.edit();
            if(editor != null){
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    private void updateRepeatIndicator(final RepeatMode mode)
    {
        final ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    void updatePlayPauseButtons(final boolean active)
    {
        // Pause is shown only when the caller reports activity and this activity's playlist is the
        // service's; every other case shows play. When both buttons exist, exactly one is visible.
        final boolean isOurPlaylist = active && isCurrentPlaylist();

        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (isOurPlaylist) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (isOurPlaylist) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells whether the given uri has already been downloaded to the cache.
     */
    final boolean isCached(final String uri)
    {
        // The bound cache service is needed to map the uri to a file path, so without it the
        // answer is false even if the file exists.
        return this.audioCacheService != null && uri != null && uri.length() > 0
            && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    final boolean differsFromLastBad(final String html)
    {
        // A null html counts as not differing, so a null uri leads to empty metadata instead of a
        // fetch.
        return html != null && !html.equals(this.lastBad7Html);
    }

    /**
     * Plays the track at the given position in the playlist.
     *
     * @param position the position
     */
    final void playTrack(final int position)
    {
        // The playlist's current index is set before the service receives the playlist, so the
        // service gets the new position together with the play intent that names it.
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        // The position indexes the adapter directly, so the adapter's order must match the
        // playlist's; the adapter must already exist.
        final AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refresh();
                this.audioService.setAutoPlay(false);
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
                startService(intent);
                // Dropping the cached title view makes updateControls take the title from the
                // service again.
                this.trackTitleView = null;
                // Without a binding, the same intent is used to bind, and the controls wait for
                // the connection. Otherwise they refresh at once.
                if (!this.serviceBound) {
                    this.bindRequested = true;
                    bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateControls();
                }
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track
     * selected in it when both playlists are the same.
     */
    final void syncServicePlaylist(final Playlist newPlaylist)
    {
        // The new playlist is always handed to the service and refreshed. When the service holds
        // another object for the same playlist, the new one first takes over its current track and
        // player state. A different playlist returns early and the service keeps its own.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist activePlaylist = this.audioService.getPlaylist();
            if (activePlaylist != null) {
                if (activePlaylist != this.playlist) {
                    if (!activePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = activePlaylist.getCurrentIndex();
                    // The service's index is trusted only if the new playlist has the same item
                    // there. Example: service index 3, but item 3 of the new list is another
                    // track, so the item is searched by equality and then by uri. If both fail,
                    // the index is -1 and the current index is left unchanged.
                    if (index == -1 || !newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied even when the service already holds this.playlist
                // itself.
                newPlaylist.setPlayerState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refresh();
        }
    }

    private void showToast(final String toastMessage)
    {
        if (toastMessage != null && toastMessage.length() > 0) {
            // The toast is created lazily with empty text, and later calls only change the text
            // and show it again.
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(toastMessage);
                this.toast.show();
            }
        }
    }

    private String getTypeName(final int type)
    {
        String typeName;
        // Maps the three RingtoneManager types to user-facing names; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    /**
     * Sets the total play time for the player to the total time.
     *
     * @param totalTime the total play time
     */
    private void setTotalTime(final String totalTime)
    {
        // Looked up once and cached; a missing view is looked up again on the next call.
        if (this.timeTotal == null) {
            this.timeTotal = (TextView)findViewById(R.id.time_total);
        }
        if (this.timeTotal != null) {
            this.timeTotal.setText(totalTime);
        }
    }

    /**
     * Sets the current play time for the player to the given time.
     *
     * @param currentTime the current play time
     */
    final void setCurrentTime(final String currentTime)
    {
        // Looked up lazily like timeTotal. onStop does not null this field, so the view found
        // first is kept.
        if (this.timeCurrent == null) {
            this.timeCurrent = (TextView)findViewById(R.id.time_current);
        }
        if (this.timeCurrent != null) {
            this.timeCurrent.setText(currentTime);
        }
    }

    final void expandPlaylist()
    {
        // Builds an empty named playlist with the current modes and publishes it through the
        // manager's static slot. It then asks the manager to expand it from the four resource
        // arrays and save the result. The spinner stays up until PlaylistManagerReceiver hides it.
        final Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145712_PlaylistManager.class);
        final Playlist playlist = new PlaylistBuilder(this)
            .setName("Audio145712/playlist_609341_499528_145712").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode()) .setOwner(getClass().getName()).build();
        if (playlist != null) {
            // The manager takes the playlist from this static slot, so it must be set before
            // startService.
            Audio145712_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145712_track_files);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145712_track_titles);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145712_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145712_track_types);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145712_playlist.json");
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            final int duration = Toast.LENGTH_LONG; 
            // If no playlist could be built, a toast explains it and the existing playlist is
            // shown again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, duration).show();
            updateList(getListView());
        }
    }

    /**
     * Sets the track title in the status field.
     *
     * @param title the track title
     */
    final void setTrackTitle(final String title)
    {
        // statusText is stored before the view is checked, so onSaveInstanceState keeps the title
        // even when the controls are not inflated.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Gets the repeat mode of the playlist.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings != null){
            // The default OFF means the preference always yields a name. The playlist and service
            // fallbacks below therefore run only when settings is null. valueOf throws on a stored
            // name that is not a RepeatMode.
            final String mode = settings.getString(REPEAT_MODE, RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(mode);
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if (this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Gets the shuffle mode of the playlist.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode shuffleMode = null;
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if(settings != null){
            // The same rule as getRepeatMode: the SEQUENTIAL default makes the fallbacks apply
            // only when settings is null.
            final String mode = settings.getString(PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name());
            shuffleMode = ShuffleMode.valueOf(mode);
        }
        if (shuffleMode == null) {
            if (this.playlist != null) {
                shuffleMode = this.playlist.getShuffleMode();
            } else if (this.audioService != null) {
                shuffleMode = this.audioService.getShuffleMode();
            } else {
                shuffleMode = ShuffleMode.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Saves the current selected position.
     */
    private void savePosition()
    {
        // Save current position in list.
        int top = 0;
        // Stores the first visible row and its pixel offset from the list top, which updateList
        // gives to setSelectionFromTop.
        final int position = getListView().getFirstVisiblePosition();
        final View itemView = getListView().getChildAt(0);
        if (itemView != null) {
            top = itemView.getTop();
        }
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if(settings != null){
            final SharedPreferences.Editor editor = settings.edit();
            if(editor != null){
                editor.putInt(PREF_LIST_INDEX, position);
                editor.putInt(PREF_LIST_TOP, top);
                // The player state name and current index are stored only when a playlist exists.
                if (this.playlist != null) {
                    editor.putString(PREF_PLAYER_STATE, this.playlist.getPlayerState().name());
                    editor.putInt(PREF_CURRENT_TRACK, this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isCurrentPlaylist()
    {
        // The central check used by the receivers, the controls and the buttons. It is false while
        // the service or the playlist is still missing.
        return this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    final void stopProgressTimer()
    {
        // Making the current time visible again undoes any blink that left it hidden when the
        // timer stopped.
        if (this.progressTimer != null && this.timeCurrent != null) {
            this.progressTimer.stop();
            this.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPhoneCapable()
    {
        final TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // A missing telephony service counts as phone-capable; only PHONE_TYPE_NONE rules out
        // setting a ringtone.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private Intent buildShareIntent()
    {
        // The service's now-playing text is preferred when it has a track. Otherwise the
        // playlist's current item is used, and last of all the app name, so the shared text is
        // never empty.
        String shareText = "";
        if (this.audioService != null && this.audioService.hasTrack()) {
            final String title = this.audioService.getNowPlayingText();
            // The no-track placeholder is never shared as a title, but the item's uri may still be
            // appended.
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, title);
            }
            final AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (this.playlist != null) {
            if (this.playlist.getCurrentIndex() != -1) {
                shareText = getListeningText(this.playlist.getCurrentItem());
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.theme));
        }
        final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return sendIntent;
    }

    private void showProgress()
    {
        // Before the options menu exists, the request is kept in progressPending and
        // onCreateOptionsMenu applies it.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Moves the seek bar and the current time back to the start.
     */
    final void resetProgress()
    {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    final void hideProgress()
    {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Updates the controls on the user interface.
     */
    final void updateControls()
    {
        // The seek bar is always looked up again, because onStop nulls the field.
        this.seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            // Only the service's own playlist gets an enabled seek bar; for any other playlist it
            // is disabled and nothing else changes.
            if (this.audioService != null && isCurrentPlaylist()) {
                this.seekBar.setEnabled(true);
                if (this.audioService.hasTrack()) {
                    // The max is the service duration in the same units as the positions, so
                    // POSITION_CHANGED values can be set directly.
                    this.seekBar.setMax(this.audioService.getDuration());
                    if (this.trackTitleView == null) {
                        setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    final int position = this.audioService.getPosition();
                    // The service reports -1 when it has no position or duration, and the clock
                    // then shows 0:00.
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = this.audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (this.audioService.isPlaying()) {
                        // One progress update is scheduled a second later, and only while the
                        // service is playing.
                        this.seekBar.postDelayed(this.progressRunnable, 1000L);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // A fresh seek listener is installed on every call, replacing the previous one.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener3(this));
                updatePlayPauseButtons(this.audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist()
    {
        final Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.action.SAVE", null, this, Audio145712_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145712_playlist.json");
        // Like expandPlaylist, the playlist travels through the manager's static slot, so it is
        // set before the SAVE intent is sent.
        Audio145712_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    final void startProgressTimer()
    {
        if (this.progressTimer != null) {
            this.progressTimer.start();
        }
    }

    final void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View view)
    {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // Play hands this playlist to the service and starts at the playlist's current
                    // index, or at 0 when there is no playlist.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    final Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When this screen is not the active player, previous and next only move the local
                // selection and redraw the list, without starting playback.
                if (isCurrentPlaylist()) {
                    final Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.previous();
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylist()) {
                    final Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    startService(intent);
                } else {
                    if (this.playlist != null) {
                        this.playlist.next(AdvanceReason.MANUAL);
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle box toggles between SEQUENTIAL and SHUFFLE, with a toast naming the
                // new state.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (getRepeatMode()) {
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
        }
    }

    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item)
    {
        boolean handled = false;
        final int id = item.getItemId();
        // The item id carries the list row set in onCreateContextMenu; -1 goes straight to the
        // superclass.
        if (id != -1) {
            final int position = this.listOffset + id;
            switch (item.getGroupId()) {
                case DOWNLOAD_AND_PLAY:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        // Only cacheable items that are not live streams can be downloaded;
                        // anything else is ignored silently.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            // A direct call when the cache service is bound, otherwise a DOWNLOAD
                            // start intent. Here the last argument and the AUTOPLAY extra are both
                            // true; DOWNLOAD_ONLY passes false for both.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.requestDownload(audioItem.getUri(), false, true);
                            } else {
                                final Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case DOWNLOAD_ONLY:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.requestDownload(audioItem.getUri(), false, false);
                            } else {
                                final Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                case CANCEL_DOWNLOAD: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
                break;

                case PLAY_EXTERNAL:
                    playTrack(position);
                    break;

                case PLAY: {
                    playTrack(position);
                }
                break;

                case PAUSE: {
                    // Pause but stay at this position.

                    if (this.audioService != null && this.playlist != null) {
                        boolean usingSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                        boolean isCurrentTrack = this.playlist.isCurrentIndex(position);
                        // Pause and stop act only on the row that is the current track of the
                        // playlist the service is playing; other rows do nothing.
                        if (usingSamePlaylist && isCurrentTrack) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

                case STOP: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean usingSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                        boolean isCurrentTrack = this.playlist.isCurrentIndex(position);
                        if (usingSamePlaylist && isCurrentTrack) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

                case RESET: {
                    // Clear the saved position of the track.
                    if (this.audioService == null || this.playlist == null) {
                        break;
                    }
                    boolean updateView = false;
                    boolean usingSamePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                    boolean isCurrentTrack = this.playlist.isCurrentIndex(position);
                    // For the playing track the service also seeks to 0. In every case the cache's
                    // stored progress for the uri is reset when the cache service is bound, and
                    // the list is redrawn.
                    if (usingSamePlaylist && isCurrentTrack) {
                        this.audioService.refresh();
                        this.audioService.setAutoPlay(false);
                        this.audioService.seekTo(0);
                        updateView = true;
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
                        }
                    } else {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
                            updateView = true;
                        }
                    }
                    if (updateView) {
                        final BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                case DELETE: {
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            // A direct delete when the cache service is bound, otherwise a DELETE
                            // start intent carrying the uri.
                            if (this.audioCacheService != null) {
                                audioCacheService.deleteFile(audioItem.getUri());
                            } else {
                                final Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                }
                break;

                // The allow flags are checked again here, matching the entries that
                // onCreateContextMenu added.
                case RINGTONE:
                    if (this.allowRingtone) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case NOTIFICATION:
                    if (this.allowNotification) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case ALARM:
                    if (this.allowAlarm) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case TRACK_INFO:
                    if (this.playlist != null) {
                        final AudioItem selectedAudioItem = this.playlist.getItem(position);
                        if (selectedAudioItem != null) {
                            selectedAudioItem.getTrackType().isLiveStream();
                            // The item is stored before the progress dialog opens, because
                            // onPrepareDialog starts the fetch for trackInfoItem.
                            this.trackInfoItem = selectedAudioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                case SHARE:
                    if (this.allowShare) {
                        Intent sendIntent = null;
                        if (this.playlist != null) {
                            final AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = getListeningText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.theme));
                                }
                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                // Unknown groups go to the superclass and return its answer directly; every
                // matched group counts as handled.
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The music controls are inflated from their stub at startup. -1 is View.NO_ID, so the
        // inflated root keeps the id from its own layout.
        final ViewStub musicControlsViewStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsViewStub != null) {
            musicControlsViewStub.setLayoutResource(R.layout.music_controls);
            musicControlsViewStub.setInflatedId(-1);
            final View musicControlsView = musicControlsViewStub.inflate();
            if (musicControlsView == null) {
                musicControlsViewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleTextView = (TextView)musicControlsView.findViewById(R.id.track_title);
                if (trackTitleTextView != null) {
                    try {
                        // A colour that does not parse is ignored, and the layout's default text
                        // colour stays.
                        trackTitleTextView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // The buttons are looked up and cached here, so later visibility changes reuse the same
        // views.
        if (this.playButton == null) {
            this.playButton = (ImageButton)findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (this.pauseButton != null) { 
            this.pauseButton.setOnClickListener(this);
        }

        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        final View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        final View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }

        if (this.theme == -1) {
            this.theme = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.theme);
        }

        final ListView listView = getListView();
        // Long-pressing a row calls onCreateContextMenu.
        registerForContextMenu(listView);


        this.backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio145712_background_image);
        }

        // Restore the state from a previous instance, if any.
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            this.lastBad7Html = savedInstanceState.getString(STATE_LAST_BAD_7_HTML);
            String error = "got mLastBad7Html: " + this.lastBad7Html;
            this.trackInfoItem = (AudioItem)savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            // A pending fetch item or an open dialog both count as track info in progress. That
            // forces a fresh playlist load further down.
            trackInfoPending = this.trackInfoItem != null ? true : this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            this.trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            this.trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            this.trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            this.statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            // The saved title is put back into the view at once, so it shows before the service
            // reports.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY);
            this.needRefresh = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            this.playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        } else {
            trackInfoPending = false;
        }
        // Only a start without saved state may auto-play track 0 in updateList.
        this.initialLoad = savedInstanceState == null;
        
        // When the manager is already loading, no second request is sent; the activity waits for
        // its broadcast and only restores the flags and spinner.
        boolean expanderLoading = Audio145712_PlaylistManager.isLoading(this);
        if (!expanderLoading) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145712_track_types, R.array.Audio145712_track_files);
            if (this.playlistExpandable) {
                this.needRefresh = true;
                // A max age of 0 while track info is pending; otherwise 24 * 60 * 60 * 1000 =
                // 86,400,000 ms, one day.
                long maxAge = this.showingTrackInfo || trackInfoPending ? 0 : (long) (24 * 60 * 60 * 1000);
                loadPlaylist(maxAge);
            } else {
                // A playlist that is not expandable is built at once from the four resource arrays
                // with the stored modes, and shown straight away.
                this.playlist = new PlaylistBuilder(this).setName("Audio145712/playlist_609341_499528_145712")
                    .setTracks(this, R.array.Audio145712_track_files, R.array.Audio145712_track_titles, R.array.Audio145712_track_descriptions, R.array.Audio145712_track_types)
                    .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // After recreation, these flags already came from the bundle, so they are worked out
            // again only on a fresh start.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145712_track_types, R.array.Audio145712_track_files);
                this.needRefresh = this.playlistExpandable;
            }
            if (Audio145712_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActionBarHelper.init(this);

        WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Row plus listOffset gives the playlist index, but the menu entries store the raw row,
        // and onContextItemSelected adds the offset back.
        final int position = info.position + this.listOffset;
        // Rows outside the playlist get no entries at all.
        if(this.playlist != null && this.playlist.isValidIndex(position)){
            AudioItem item = this.playlist.getItem(position);
            if(item != null){
                menu.setHeaderTitle(item.getTitle());
                // The track info entry is added only when the row has an item.
                menu.add(TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, which matches setRingtone's check.
            if (this.allowRingtone && isPhoneCapable()) {
                menu.add(RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.allowNotification) {
                menu.add(NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.allowAlarm) {
                menu.add(ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.allowShare) {
                menu.add(SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(final int dialogId)
    {
        Dialog dialog = null;
        AlertDialog.Builder builder;
        switch (dialogId) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO: {
                final LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept, so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView)
                    .setPositiveButton(android.R.string.ok, new LoadingDismissListenerAlt(this));
                builder.setOnCancelListener(new LoadingCancelListenerAlt(this));
                dialog = builder.create();
            }
            break;

            case DIALOG_GETTING_TRACK_INFO: {
                // An indeterminate progress dialog shown while onPrepareDialog's fetch runs;
                // cancelling it goes to the task cancel listener.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new LoadingTaskCancelListenerAlt(this));
            }
            break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.showShareAction) {
            final MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once, when the menu is created, so it reflects
                    // what was playing at that moment.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefresh is set. A spinner that showProgress
        // deferred is applied now that the item exists.
        if (this.needRefresh) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                showProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        final AudioService service = this.audioService;
        // The metadata task is cancelled with interruption, and the pending item is cleared with
        // it.
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;

        // Image references are released so the background image is not held past the activity's
        // life.
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        // The list row plus listOffset is the playlist index; negative results are ignored.
        final int adjustedPosition = this.listOffset + position;
        if (adjustedPosition >= 0) {
            playTrack(adjustedPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;
        final int id = item.getItemId();
        if (id == R.id.stop) {
            if (this.audioService != null) {
                final Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(intent);
            }
            handled = true;
        } else if (id == R.id.refresh) {
            handled = true;
            // The scroll position is saved first, so updateList can restore it when the expanded
            // playlist arrives.
            savePosition();
            expandPlaylist();
        } else if (id == R.id.share) {
            handled = true;
            final Intent intent = buildShareIntent();
            startActivity(intent);
        } else if (id == R.id.shuffle_mode_on) {
            // The shuffle entries change the mode but report false, so ActionBarHelper and the
            // superclass still get the item.
            handled = false;
            setShuffleMode(ShuffleMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            handled = false;
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            // The repeat entries need a playlist; without one they stay unhandled and fall
            // through.
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_single) {
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (id == R.id.repeat_mode_all) {
            if (this.playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (id == R.id.goto_current_track) {
            handled = true;
            if (this.playlist != null) {
                final AudioService service = this.audioService;
            }
            // This toast is shown whether or not a playlist exists.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
        // Items not handled here go to ActionBarHelper and then to the superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);


        super.onPause();

        // Saves the list position and player state each time the activity leaves the foreground.
        savePosition();
        this.retaining = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section, whether artist, album, year, stream metadata or description, hides its
            // heading, line and text when its string is null or empty, and shows all three
            // otherwise.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty title shows the no-title resource instead.
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText(this.trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeadingView = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLineView = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.GONE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeadingView != null) {
                        artistHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (artistLineView != null) {
                        artistLineView.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(this.trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeadingView = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLineView = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.GONE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeadingView != null) {
                        albumHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (albumLineView != null) {
                        albumLineView.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeadingView = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLineView = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.GONE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeadingView != null) {
                        yearHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (yearLineView != null) {
                        yearLineView.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeadingView = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLineView = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.GONE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeadingView != null) {
                        shoutcastHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLineView != null) {
                        shoutcastLineView.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeadingView = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLineView = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.GONE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeadingView != null) {
                        descriptionHeadingView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLineView != null) {
                        descriptionLineView.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(this.trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted, so it runs after the dialog is laid out and
                            // can reach the saved offset.
                            scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
                        }
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                // For a live stream, the stream uri is queried unless it equals lastBad7Html. In
                // that case empty metadata is reported at once and fillTrackInfo shows the item
                // alone.
                if (item.getTrackType().isLiveStream()) {
                    if (differsFromLastBad(item.getUri())) {
                        this.trackInfoItem = item;
                        PlaybackErrorListener3 liveListener = new PlaybackErrorListener3(this, item);
                        MetadataFetchTask mediaFetchTask = new MetadataFetchTask(liveListener);
                        this.metadataTask = mediaFetchTask;
                        mediaFetchTask.execute(new String[] { item.getUri() });
                    } else {
                        notifyTrackReady(item, TrackMetadata.empty());
                    }
                } else {
                    this.trackInfoItem = item;
                    TrackInfoCallback10 listener = new TrackInfoCallback10(this, item);
                    // Bundled assets are opened from the playlist id's folder when one exists.
                    // Example: id "p" and uri "a.mp3" open "p/a.mp3", and an empty or null id
                    // opens "a.mp3".
                    if (item.isAsset()) {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(listener);
                        this.metadataTask = metadataLoadTask;
                        try {
                            final String filename = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getId() : null;
                            String assetFilename = folder == null || "".equals(folder) ? filename : folder + "/" + filename;
                            metadataLoadTask.execute(new AssetFileDescriptor[]{ getAssets().openFd(assetFilename)});
                        } catch (IOException e) {
                            // If opening the asset fails, the pending state is cleared and the
                            // runnable for this item is posted, so the progress dialog is not left
                            // waiting.
                            e.printStackTrace();
                            metadataTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new SongInfoLoadedRunnableAlt(this, item));
                            }
                        }
                    } else {
                        // An item that is neither a live stream nor an asset has its uri passed to
                        // the stream task.
                        StreamFetchTask streamFetchTask = new StreamFetchTask(listener);
                        this.metadataTask = streamFetchTask;
                        streamFetchTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // No item is pending, so the error runnable is posted.
                if (this.handler != null) {
                    this.handler.post(new SongInfoErrorRunnableAlt(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            final SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
            if (shuffleMenu != null) {
                // Ticks the submenu entry that matches the stored mode each time the menu is
                // shown.
                MenuItem subMenuItem = shuffleMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            final SubMenu repeatMenu = repeatMenuItem.getSubMenu();
            if (repeatMenu != null) {
                int subMenuId = 0;
                final RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        subMenuId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        subMenuId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        subMenuId = R.id.repeat_mode_all;
                        break;

                    default:
                        subMenuId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem subMenuItem = repeatMenu.findItem(subMenuId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists re-sync here. EXPANDED status runs the expansion again and
        // SAVED reloads with a one-day max age; any other status does nothing.
        if (this.playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status = Audio145712_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                final long maxAge = (long) (24 * 60 * 60 * 1000);
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state)
    {
        super.onRestoreInstanceState(state);
        // Kept until onResume, when the list can take it.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the user's own scrolling.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        this.retaining = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Also kept in the field, though onRestoreInstanceState replaces it from the bundle.
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Stored only while a fetch is pending, so onCreate can tell a pending fetch from a
        // finished one.
        if (this.trackInfoItem != null) {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, this.trackInfoItem);
        }
        outState.putString(STATE_LAST_BAD_7_HTML, this.lastBad7Html);
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, this.showingTrackInfo);
        // The scroll offset is read only while the dialog is up. Otherwise the last known value is
        // not written, and onCreate falls back to 0.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(STATE_START_PROGRESS_WHEN_ACTION_READY, this.progressPending);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, this.needRefresh);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, this.statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), this.theme);

        // The stream type is read from preferences again on every start.
        streamType = PodcastPreferences.getStreamType(this);

        // Bind to the audio service so the activity can control playback.

        if (!this.serviceBound && !this.bindRequested) {
            // The flag is set before bindService, so a later onStart does not bind again before
            // onStop clears it.
            this.bindRequested = true;
            final Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            bindService(intent, this.playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only when onStop has cleared it, which prevents double
        // registration.
        if (this.audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio145712$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Audio145712$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145712.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio145712$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        // Brings the controls up to date with any existing service state right away, without
        // waiting for broadcasts.
        updateControls();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // Expandable playlists are saved on every stop, unless the manager is already saving one.
        if (this.playlistExpandable && !Audio145712_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.stateUpdateTask != null) {
            this.stateUpdateTask.cancel(true);
            this.stateUpdateTask = null;
        }

        // Unbinding also clears bindRequested, so the next onStart binds again.
        if (this.serviceBound) {
            unbindService(this.playbackConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // The cached title view and seek bar are dropped, so the next start looks them up again.
        // Any spinner is cleared because refreshMenuItem may not survive.
        this.trackTitleView = null;
        this.seekBar = null;
        hideProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        final AudioService service = this.audioService;
    }
}
