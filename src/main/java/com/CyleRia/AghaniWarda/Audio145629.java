/*
 * Drives a list screen for one bundled playlist: it builds or loads the playlist, shows it in a
 * ListView, and turns play, pause, stop, skip, shuffle and repeat requests into intents for a
 * bound AudioService. Loading, expanding and saving the playlist go through
 * Audio145629_PlaylistManager, which reports back by broadcast to PlaylistManagerReceiver; the
 * playlist object itself passes through that manager's static getPlaylist and setPlaylist. onStart
 * binds the audio service and registers three receivers, and onStop undoes both and saves an
 * expandable playlist, so broadcasts reach this screen only between those calls. Repeat and
 * shuffle modes live in a shared preferences file and are pushed to both the local playlist and
 * the service's playlist. A long-press menu sets a track as ringtone, notification or alarm,
 * shares it, or opens a track-info dialog filled by background metadata tasks.
 */
package com.CyleRia.AghaniWarda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

/**
 * Implements View.OnClickListener so a single onClick handles the play, pause, previous and next
 * buttons and the shuffle and repeat indicator boxes that onCreate registers.
 */
public class Audio145629 extends SherlockListActivity
    implements View.OnClickListener {
    private static boolean sOptionsEnabled          = true;
    private static ThemeHelper themeHelper        = new ThemeHelper();
    
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper only
     * while it is still -1, and the value is then reused for action bar styling and for app-name
     * lookups in share texts.
     */
    int         themeId                             = -1;
    
    /**
     * Root of the inflated track-info dialog layout; it is created in onCreateDialog for dialog 2
     * and searched by onPrepareDialog and onSaveInstanceState, so it stays null until that dialog
     * has been built once.
     */
    private View
                trackInfoView                       = null;
    /**
     * Cached title view; setting it back to null forces a fresh findViewById and also makes
     * updateSeekBar re-read the title from the service on its next run.
     */
    private TextView
                trackTitleView                      = null;
    private ImageView
                backgroundView                      = null;
    /**
     * Looked up lazily by findViewById; updatePlayPauseButtons keeps exactly one of the two
     * visible at a time.
     */
    private ImageButton
                playButton                          = null,
                pauseButton                         = null;
    /**
     * This activity's own playlist; it is replaced wholesale when the playlist manager reports a
     * load or an expansion, and it is compared with the service's playlist through isSamePlaylist
     * to decide whether player updates apply to this screen.
     */
    Playlist
                playlist                            = null;
    PlaylistLoader
                loadTask                            = null;
    AudioService
                audioService                        = null;
    AudioCacheService
                cacheService                        = null;
    private StreamType playerType                   = StreamType.STREAM;
    private MenuItem
                refreshItem                         = null;
    /**
     * Found again on every updateSeekBar and set to null in onStop; POSITION_CHANGED broadcasts
     * are ignored while it is null.
     */
    SeekBar     seekBar                             = null;
    TextView    timeCurrentView                     = null;
    private TextView
                timeTotalView                       = null;
    private Toast
                toast                               = null;
    private CacheStatusRefreshTask
                cacheStateTask                      = null;
    
    private PlaylistManagerReceiver
                playlistManagerReceiver             = null;
    private SetRingtoneReceiver
                ringtoneReceiver                    = null;
    private AudioServiceReceiver
                serviceReceiver                     = null;
    
    boolean     cacheServiceBound                   = false;
    /**
     * bound tracks a live connection; bindRequested blocks a second bindService call while one is
     * already pending, and onStop clears both when it unbinds.
     */
    boolean     bound                               = false;
    private boolean bindRequested                   = false;
    /**
     * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState and
     * applied once in onResume before being cleared.
     */
    private Parcelable listState                    = null;
    /**
     * Last text handed to setTrackTitle, kept so it survives recreation and so the Stopped and
     * now-playing handlers can compare it with the no_track string.
     */
    String statusText                               = null;
    int trackInfoScrollY;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
        trackInfoShoutcast, trackInfoDescription;
    boolean     showingTrackInfo;
    /**
     * Track whose info is being fetched; it is set before showDialog(3), cleared when the result
     * is posted, and saved in the bundle so a recreated activity knows a fetch was in progress.
     */
    AudioItem   pendingItem;
    InfoTask trackInfoTask;
    
    /**
     * URI for which no further live-stream metadata fetch is started; volatile so a value written
     * off the UI thread is seen by isNewHtml. It is carried across recreation under the
     * LastBad7Html key.
     */
    volatile String lastBadHtml;
    
    /**
     * Added to list positions to form playlist indexes in the click and context-menu handlers;
     * onCreateContextMenu stores the raw position as each item id, and onContextItemSelected adds
     * this offset again.
     */
    private int listOffset;
    /**
     * True only for a creation without saved state; updateListAdapter consumes it the first time a
     * playlist and a service are both present.
     */
    boolean autoPlayPending;
    
    /**
     * progressWhenReady remembers a spinner request made before the refresh menu item exists;
     * needRefreshAction decides whether the refresh item stays in the menu; playlistExpandable
     * selects the load, expand and save path instead of building from resources.
     */
    private boolean retainingConfig, needRefreshAction,
        playlistExpandable, progressWhenReady;
    
    /**
     * Feature switches for the context menu entries and the share action; the menu entries are
     * checked both when the menu is built and again when an entry is handled.
     */
    private boolean ringtoneEnabled                 = true,
                    notificationEnabled             = true,
                    alarmEnabled                    = true,
                    shareEnabled                    = true,
                    shareMenuEnabled                = true;
    boolean         blinkVisible                    = false;
    /**
     * Created while the activity is constructed, so runnables posted from background task
     * callbacks run on that thread's message queue.
     */
    private final   Handler handler                 = new Handler();
    private int     displayRotationValue            = -1;
    private ServiceConnection
            audioServiceConnection                  = new PlaybackServiceConnection4(this);
    private ServiceConnection
            cacheServiceConnection                  = new CacheServiceConnection5(this);
    
    /**
     * Started when the player pauses and stopped when it prepares, plays or stops; each stop also
     * forces the current-time view visible again.
     */
    ProgressTimer progressScheduler                 = new ProgressTimer(new BlinkRunnable6(this));
    /**
     * Posted on the seek bar with a 1000 ms delay by updateSeekBar while the service is playing.
     */
    Runnable progressRunnable                       = new ProgressUpdateRunnable7(this);
    
    /**
     * Builds the share text for one item: the title followed by whichever of album, artist and
     * year are non-empty in parentheses, then the URI if the item asks for it, all wrapped in the
     * listening_to string. For title T, album A, no artist and year Y the inner text is "T (A,
     * Y)". With an empty title the item's URI alone is used, and with neither the inner text is
     * empty; a null item also gives an empty inner text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String result = "";
        if (null != item) {
            result = item.getTitle();
            if (null != result && result.length() > 0) {
                String
                    album = item.getAlbum(),
                    artist = item.getArtist(),
                    year = item.getYear();
                boolean
                    haveAlbum   = ((null != album) && (album.length() > 0)),
                    haveArtist  = ((null != artist) && (artist.length() > 0)),
                    haveYear    = ((null != year) && (year.length() > 0));
                if (haveAlbum || haveArtist || haveYear) {
                    result += " (";
                    if (haveAlbum) {
                        result += album;
                        if (haveArtist) {
                            result += ", " + artist;
                        }
                        if (haveYear) {
                            result += ", " + year;
                        }
                    }
                    else if (haveArtist) {
                        result += artist;
                        if (haveYear) {
                            result += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        result += year;
                    }
                    result += ")";
                }
                // The URI follows a space, so a shareable item titled T with no album, artist or
                // year gives "T " followed by its URI.
                if (item.shouldShareUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            }
            else {
                /**    Look for "filename".   */
                String uri = item.getUri();
                if ((null != uri) && (uri.length() > 0)) {
                    result = item.getUri();
                }
                else {
                    result = "";
                }
            }
        }
        return getString(R.string.listening_to, result);
    }
    
    /**
     * Hands one playlist item to SetRingtoneService as the given RingtoneManager type after checks
     * in this order: external storage mounted, a playlist present, a valid index with an item, not
     * a live stream, and for the ringtone type a phone radio. Each failed check shows a long toast
     * instead of starting the service. The outcome comes back as RINGTONE_SET or ERROR broadcasts
     * handled by SetRingtoneReceiver.
     */
    private void setSound(int position, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (null != playlist) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (null != item) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (!hasTelephony() && (RingtoneManager.TYPE_RINGTONE == soundType)) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
                            // The playlist id travels as the folder extra; onPrepareDialog uses
                            // the same id as the asset folder when it opens a track.
                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getId());
                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
                                soundType);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                ringtoneTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the caller's maximum age;
     * the outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
     * fall back to expandPlaylist.
     */
    private void loadPlaylistFile(long maxAgeMillisecs) {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.action.LOAD", null,
                this,
                Audio145629_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                "Audio145629_playlist.json");
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }
    
    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so reloads reuse
     * the same adapter. It then scrolls to the row index and top offset that savePosition stored
     * in this activity's private preferences, defaulting to row 0 at offset 0.
     */
    void updateListAdapter(ListView list) {
        if (null != list) {
            if (null == getListAdapter()) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145629));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (null != adapter) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (null != prefs) {
                int index = prefs.getInt("listIndex", 0),
                    y = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, y);
            }
            
            // This is only true on a fresh start with no saved state. It auto-plays the first
            // track once when the service is stopped, or paused on some other playlist, and is then
            // cleared so reloads do not restart playback.
            if (autoPlayPending && (null != playlist)
                    && (null != audioService)) {
                // Checked first because a paused service yields to auto-play only when it holds a
                // different playlist, so paused playback of this list is left alone.
                boolean playlistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused()
                            && !playlistPlaying)) {
                    playTrackAt(0);
                }
                
                autoPlayPending = false;
            }
        }
    }
    
    /**
     *  Fill the track info fields from the item and its stream metadata.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        if ((null != metadata) && (metadata != TrackMetadata.empty())) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                .append((metadata.getStatus() != 0) ?
                    getString(R.string.metadata_status_online) :
                    getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()),
                    Integer.valueOf(metadata.getUniqueListeners())))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners())))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners())))
                .append(newline)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate())))
                .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /**
     * Clears the task and the pending item first, so a state save from here on no longer records a
     * fetch in progress, then defers the follow-up for the item and metadata to the handler's
     * queue.
     */
    void postTrackInfo(AudioItem item, TrackMetadata metadata) {
        trackInfoTask = null;
        pendingItem = null;
        if (null != handler) {
            handler.post(new PreparePlaybackRunnable(this, item, metadata));
        }
    }
    
    /**
     * Only SHUFFLE lights the icon; SEQUENTIAL and any other mode show the off icon.
     */
    void updateShuffleIcon(ShuffleMode mode) {
        ImageView icon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (null != icon) {
            switch (mode) {
                case SEQUENTIAL: {
                    icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }
    
    /**
     * Sets the mode on the local playlist and reshuffles it when switching on, then mirrors the
     * mode on the service's playlist. The service's copy is shuffled only when it does not already
     * share the local order, which skips a second shuffle when both refer to the list just
     * shuffled. The mode is stored by name under PLAYLIST_MODE in the shared AudioActivity
     * preferences that getShuffleMode reads; a null or empty message skips the toast.
     */
    private void applyShuffleMode(ShuffleMode mode, String toastMessage) {
        if (null != playlist) {
            playlist.setShuffleMode(mode);
            if (ShuffleMode.SHUFFLE == mode) {
                playlist.shuffle();
            }
        }
        
        Playlist servicePlaylist = (null != audioService) ?
            audioService.getPlaylist() : null;
        if (null != servicePlaylist) {
            servicePlaylist.setShuffleMode(mode);
            if ((ShuffleMode.SHUFFLE == mode)
                && !((null != playlist)
                        && servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        
        updateShuffleIcon(mode);
        
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
            Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right after this sees the
                // new mode.
                editor.commit();
            }
        }
        
        if ((null != toastMessage) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }
    
    /**
     * One icon per mode; any value outside the three known modes falls back to the off icon.
     */
    void updateRepeatIcon(RepeatMode mode) {
        ImageView icon = (ImageView)findViewById(R.id.indicator_repeat);
        if (null != icon) {
            switch (mode) {
                case OFF: {
                    icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    icon.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }
    
    /**
     * Unlike shuffle, the mode is set on the service itself as well as on the local playlist, then
     * shown on the icon and stored under REPEAT_MODE in the shared preferences read by
     * getRepeatMode.
     */
    private void applyRepeatMode(RepeatMode mode, String toastMessage) {
        if (null != audioService) {
            audioService.setRepeatMode(mode);
        }
        
        if (null != playlist) {
            playlist.setRepeatMode(mode);
        }
        
        updateRepeatIcon(mode);
        
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
            Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        
        if ((null != toastMessage) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }
    
    /**
     *  Get button visibility to show right one(s).
     *  
     *  @param playing  True to show pause button
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only when playing and the service holds this playlist, so playback of
        // another list leaves the play button showing here.
        boolean showPause = playing && isServicePlayingPlaylist();
        if (null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (null != playButton) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     *  True if a cached copy of the given URI exists.
     */
    boolean isCached(String uri) {
        return (null != cacheService) && (null != uri) && (uri.length() > 0)
            && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * Null gives false; any other value gives true unless it equals lastBadHtml.
     */
    private boolean isNewHtml(String html) {
        boolean result = false;
        if (null != html) {
            if (!html.equals(lastBadHtml)) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Moves the local cursor to index, makes the service adopt this playlist with auto-play off,
     * and sends a play intent carrying TRACK_INDEX. When the service is not yet bound, the same
     * intent is also used to bind; otherwise the seek bar is refreshed at once. Nothing is sent
     * when the adapter has no item at index or no service is connected.
     */
    private void playTrackAt(int index) {
        if (null != playlist) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if ((null != item) && (null != audioService)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
            
            startService(intent);
            
            // Needed because updateSeekBar only rewrites the title while this view is null.
            trackTitleView = null; // Force refresh.
            if (!bound) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }
    
    /**
     *  Keep the service's playlist in step with a newly loaded one.
     */
    private void syncServicePlaylist(Playlist newList) {
        if ((null != audioService) && (null != newList)) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (null != oldPlaylist) {
                if (oldPlaylist != playlist) {
                    if (!oldPlaylist.isSamePlaylist(newList)) {
                        return;
                    }
                    int index = oldPlaylist.getCurrentIndex();
                    if ((-1 == index) || !newList.isValidIndex(index)
                        || !AudioItem.isSame(newList.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (null != item) {
                            index = newList.indexOf(item);
                            if (index == -1) {
                                index = newList.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (newList.isValidIndex(index)) {
                        newList.setCurrentIndex(index);
                    }
                }
                
                // Copied whenever the service had any playlist, including when it already held
                // this very object.
                newList.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newList);
            audioService.refresh();
        }
    }
    
    /**
     * Reuses one Toast, so each new message replaces the text of the previous one instead of
     * queuing another toast.
     */
    private void showToast(String message) {
        if ((null != message) && (message.length() > 0)) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    
    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value; onContextItemSelected only passes those three constants to setSound.
     */
    private String ringtoneTypeName(int soundType) {
        String temp = null;
        switch (soundType) {
            case RingtoneManager.TYPE_ALARM: {
                temp = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                temp = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                temp = getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
        }
        
        return temp;
    }
    
    /**
     * Looks the view up on first use and keeps it; a missing view leaves the text unset.
     */
    private void setTimeTotal(String text) {
        if (null == timeTotalView) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (null != timeTotalView) {
            timeTotalView.setText(text);
        }
    }
    
    /**
     * Same lazy lookup as setTimeTotal; the receiver and updateSeekBar call this with formatted
     * positions or "0:00".
     */
    final void setTimeCurrent(String text) {
        if (null == timeCurrentView) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (null != timeCurrentView) {
            timeCurrentView.setText(text);
        }
    }
    
    /**
     * Starts a fresh expansion: an empty playlist with the fixed name, the stored modes and this
     * class as owner is handed to the manager through its static setter, then an EXPAND intent
     * names the four resource arrays and asks for the result to be saved to the JSON file. The
     * spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If the builder
     * returns null, a toast is shown and the list keeps the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio145629_PlaylistManager.class);
        
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setName("Audio145629/playlist_609341_499528_145629")
                .setSource(PlaylistSource.AUTOMATIC)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (null != newPlaylist) {
            Audio145629_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio145629_track_files);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio145629_track_titles);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio145629_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio145629_track_types);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                "Audio145629_playlist.json");
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    /**
     * statusText is updated even when the view cannot be found, so saved state and the Stopped
     * handling still see the latest text.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (null == trackTitleView) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(text);
        }
    }
    
    /**
     * Reads REPEAT_MODE from the shared preferences, defaulting to OFF's name. Enum.valueOf either
     * returns a constant or throws for an unknown name, so the fallback to playlist, service and
     * OFF below is reached only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
            Context.MODE_PRIVATE);
        if (null != prefs) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                RepeatMode.OFF.name()));
        }
        if (null == mode) {
            if (null != playlist) {
                mode = playlist.getRepeatMode();
            }
            else if (null != audioService) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
    
    /**
     * Same scheme as getRepeatMode with the PLAYLIST_MODE key and SEQUENTIAL as the default name.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
            Context.MODE_PRIVATE);
        if (null != prefs) {
            mode = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
                ShuffleMode.SEQUENTIAL.name()));
        }
        if (null == mode) {
            if (null != playlist) {
                mode = playlist.getShuffleMode();
            }
            else if (null != audioService) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }
    
    /**
     * Records the first visible row and its pixel offset from the list top, 0 when the list has no
     * children, for updateListAdapter to restore. With a playlist it also stores the player state
     * name and the current track index.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition(),
            y = 0;
        View temp = getListView().getChildAt(0);
        if (null != temp) {
            y = temp.getTop();
        }
        
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (null != prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            if (null != editor) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", y);
                if (null != playlist) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only with a connected service whose playlist is the same playlist as this activity's;
     * button visibility, seeking, skipping and AudioServiceReceiver are all gated on it.
     */
    final boolean isServicePlayingPlaylist() {
        return null != audioService && null != playlist
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Assumes a phone when no TelephonyManager is returned; otherwise a device reporting
     * PHONE_TYPE_NONE counts as having none. Used to hide and to refuse the ringtone option.
     */
    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephony) {
            result =
                telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }
    
    /**
     * Chooses the share text in order: the service's now-playing text when it has a track, unless
     * it is the no_track placeholder, plus the item's URI when it should be shared; else the local
     * current item through buildNowPlayingText; else the app name inside listening_to.
     */
    private Intent buildShareIntent() {
        String title = "";
        if ((null != audioService) && audioService.hasTrack()) {
            String temp = audioService.getNowPlayingText();
            if ((null != temp) && (temp.length() > 0)
                    && !temp.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, temp);
            }
            
            AudioItem item = audioService.getCurrentItem();
            
            if ((null != item) && (item.shouldShareUri())) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        }
        else if ((null != playlist)
                && (playlist.getCurrentIndex() != -1)) {
            title = buildNowPlayingText(playlist.getCurrentItem());
        }
        
        if (title.length() == 0) {
            title = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, title);
        return intent;
    }
    
    /**
     * Until onCreateOptionsMenu has set refreshItem the request is only remembered in
     * progressWhenReady, which that method replays once the item exists.
     */
    private void showRefreshSpinner() {
        if (null != refreshItem) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }
    
    /**
     * Clears the pending request too, so a later menu rebuild does not bring the spinner back.
     */
    final void hideRefreshSpinner() {
        if (null != refreshItem) {
            refreshItem.setActionView(null);
        }
        progressWhenReady = false;
    }
    
    /**
     * Enables and fills the seek bar only when the service plays this playlist. With a track, the
     * maximum is the duration and position and duration of -1 are shown as 0:00. While playing,
     * progressRunnable is posted one second later. A new SeekBarListener2 is attached on every
     * call and the play and pause buttons are synced; without this playlist in the service the bar
     * is disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (null != seekBar) {
            if ((null != audioService) && isServicePlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (null == trackTitleView) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int
                        position = audioService.getPosition(),
                        duration = -1;
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    }
                    else {
                        setTimeTotal("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Gives the current playlist to the manager's static holder before the SAVE intent goes out,
     * writing to the same JSON file loadPlaylistFile reads; completion arrives as PLAYLIST_SAVED,
     * which needs no action here.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.action.SAVE", null, this,
            Audio145629_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
            "Audio145629_playlist.json");
        Audio145629_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play makes the service adopt this playlist and starts it at the local current index, or 0
     * without a playlist, with player type 0. Pause and stop only send the service's actions.
     * Previous and next go through the service only when it plays this playlist; otherwise they
     * move the local cursor and redraw the list without starting playback.
     */
    @Override
    public void onClick(View v) {
        if (null != v) {
            int id = v.getId();
            if (id == R.id.play) {
                if (null != audioService) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                        (null != playlist) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (null != audioService) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (null != audioService) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass());

                    startService(intent);
                }
                else if (null != playlist) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());

                    startService(intent);
                }
                else if (null != playlist) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL switches to SHUFFLE and any other mode to SEQUENTIAL, each with its
                // own toast.
                ShuffleMode oldMode = getShuffleMode(),
                    newMode = (ShuffleMode.SEQUENTIAL == oldMode) ?
                        ShuffleMode.SHUFFLE :
                        ShuffleMode.SEQUENTIAL;
                if (newMode == ShuffleMode.SEQUENTIAL) {
                    applyShuffleMode(newMode, getString(R.string.audio_shuffle_is_off));
                }
                else {
                    applyShuffleMode(newMode, getString(R.string.audio_shuffle_is_on));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing
                // the new mode.
                RepeatMode oldMode = getRepeatMode();
                switch (oldMode) {
                    case OFF: {
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        applyRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * The item id is the list position stored by onCreateContextMenu, so listOffset is added again
     * to reach the playlist index, and the group id picks the action. Handled groups return true,
     * unknown groups return the superclass result directly, and an id of -1 goes straight to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int menuId = item.getItemId();
        boolean result = false;
        
        if (-1 != menuId) {
            int index = listOffset + menuId;
            switch (item.getGroupId()) {
                // Groups 1 to 3 match the ringtone, notification and alarm entries added in
                // onCreateContextMenu, each rechecking its switch.
                case 1: {
                    if (ringtoneEnabled) {
                        setSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    // Shares the chosen row rather than the playing track, falling back to the app
                    // name when the built text is empty.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (null != playlist) {
                            AudioItem listItem = playlist.getItem(index);
                            if (null != listItem) {
                                String info = buildNowPlayingText(listItem);
                                if (info.length() == 0) {
                                    info = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, info);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (null != intent) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if (null != playlist) {
                        AudioItem listItem = playlist.getItem(index);
                        if (null != listItem) {
                            listItem.getTrackType().isLiveStream();
                            // Stored for onPrepareDialog, which starts the actual fetch when
                            // dialog 3 is prepared.
                            pendingItem = listItem;
                            // Please-wait dialog while the track info is fetched.
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Groups 11 and 12 request a download of a cacheable, non-live item and differ
                // only in the auto-play flag: true for 11, false for 12. A bound cache service is
                // called directly; without one the request goes out as a DOWNLOAD intent.
                case 11: {
                    if (null != playlist) {
                        AudioItem listItem = playlist.getItem(index);
                        if ((null != listItem) && listItem.isCacheable()
                                && !listItem.getTrackType().isLiveStream()) {
                            // Look in service first
                            String fromUri = listItem.getUri();
                            if (null != cacheService) {
                                cacheService.requestDownload(fromUri, false, true);
                            }
                            else {
                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                        fromUri);
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY",
                                    true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (null != playlist) {
                        AudioItem listItem = playlist.getItem(index);
                        if ((null != listItem) && listItem.isCacheable()
                                && !listItem.getTrackType().isLiveStream()) {
                            // Look in service first
                            String fromUri = listItem.getUri();
                            if (null != cacheService) {
                                cacheService.requestDownload(fromUri, false, false);
                            }
                            else {
                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                        fromUri);
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY",
                                    false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if ((null != playlist) && (null != cacheService)) {
                        AudioItem listItem = playlist.getItem(index);
                        if (null != listItem) {
                            cacheService.cancelDownload(listItem.getUri());
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen track through playTrackAt.
                case 14: {
                    playTrackAt(index);
                    break;
                }
                case 15: {
                    playTrackAt(index);
                    break;
                }
                case 16: {
                    // Pause here and stop in group 17 apply only when the chosen row is the
                    // current track of the playlist the service holds, with auto-play switched off
                    // before the intent is sent.
                    if ((null != audioService) && (null != playlist)
                            && (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());

                        startService(intent);
                    }
                    break;
                }
                case 17: {
                    if ((null != audioService) && (null != playlist)
                            && (playlist.isSamePlaylist(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index))) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());

                        startService(intent);
                    }
                    break;
                }
                // Resets stored progress to 0. For the service's current track it also seeks to
                // the start and counts as done even without a cache service; for any other track
                // the reset happens only with a bound cache service. The list is redrawn only
                // after a reset.
                case 18: {
                    boolean resetDone = false;
                    if ((null != audioService) && (null != playlist)) {
                        boolean stop = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);
                        if (stop) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (null != cacheService) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            resetDone = true;
                        }
                        else {
                            // Just set local.
                            if (null != cacheService) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                                resetDone = true;
                            }
                        }
                    }
                    if (resetDone) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (null != adapter) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                // Deletes the cached copy through the bound service, or through a DELETE intent
                // naming the URI when none is bound.
                case 19: {
                    if (null != playlist) {
                        AudioItem listItem = playlist.getItem(index);
                        if (null != listItem) {
                            if (null != cacheService) {
                                cacheService.deleteCachedFile(listItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                    listItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    /**
     * Inflates the controls stub, wires click listeners, themes the action bar and restores the
     * dialog and title state that onSaveInstanceState wrote. Then it picks a playlist path: with
     * no manager load running, an expandable playlist is loaded from file and any other is built
     * from the resource arrays and shown at once; with a load running, only flags are set and the
     * spinner shows while expanding, and the playlist arrives later by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (null != controls) {
            controls.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
            controls.setInflatedId(-1);
            View inflatedParent = controls.inflate();
            if (null == inflatedParent){
                controls.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView)inflatedParent.findViewById(R
                    .id.track_title);
                if (null != trackTitle) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Leave default style for text color.
                    }
                }
            }
        }
        
        if (null == playButton) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }
        
        if (null == pauseButton) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (null != button) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (null != button) {
            button.setOnClickListener(this);
        }
        
        View indicator = findViewById(R.id.indicator_shuffle_box);
        if (null != indicator) {
            indicator.setOnClickListener(this);
        }
        indicator = findViewById(R.id.indicator_repeat_box);
        if (null != indicator) {
            indicator.setOnClickListener(this);
        }
        
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId((Context)this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar){
            ActionBarHelper.configure(actionBar,
                false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView list = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        
        backgroundView = (ImageView)findViewById(R.id.background_image);
        if (null != backgroundView) {
            ImageLoader.load(backgroundView, getResources(),
                R.drawable.audio145629_background_image);
        }

        boolean getTrackInfo = false;
        if (null != savedInstanceState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String message = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved pending item means a track-info fetch was interrupted; it forces a zero
            // maximum age for the playlist load below.
            getTrackInfo = (null != pendingItem);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Only a fresh creation may auto-play; a recreated activity never does.
        autoPlayPending = (null == savedInstanceState);
        if (!Audio145629_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio145629_track_types, R.array.Audio145629_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Zero maximum age when track info is showing or pending, the fixed longer age
                // otherwise.
                loadPlaylistFile((showingTrackInfo || getTrackInfo) ?
                    0L : 86400000L);
            }
            else {
                playlist = new PlaylistBuilder(this)
                        .setName("Audio145629/playlist_609341_499528_145629")
                        .setTracks(this, R.array.Audio145629_track_files, R.array.Audio145629_track_titles,
                            R.array.Audio145629_track_descriptions, R.array.Audio145629_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(list);
            }
        }
        else {
            // Flags are recomputed only on a fresh start; after recreation the values restored
            // from the bundle stand.
            if (null == savedInstanceState) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145629_track_types, R.array.Audio145629_track_files);
                needRefreshAction = playlistExpandable;
            }
            
            if (Audio145629_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        
        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        ActionBarHelper.init(this);
        
        // Find out origin display rotation.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Records the rotation the display had when this activity was created.
        if (null != display) {
            displayRotationValue = display.getRotation();
        }
    }
    
    /**
     * Builds the long-press menu only for a valid playlist index. Each entry uses the raw list
     * position as its item id and its group to name the action: 6 track info when the item exists,
     * 1 ringtone when telephony is present, 2 notification, 3 alarm and 4 share, each subject to
     * its switch.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
             ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if ((null != playlist) && playlist.isValidIndex(index)) {
            AudioItem listItem = playlist.getItem(index);
            if (null != listItem) {
                menu.setHeaderTitle(listItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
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
     * Dialog 3 is an indeterminate progress dialog with a cancel listener bound to this activity;
     * dialog 2 inflates the track-info layout into trackInfoView and is filled by onPrepareDialog
     * each time it is shown; other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                // About dialog.
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            }
            case 3: {
                // Please-wait dialog.
                ProgressDialog temp = new ProgressDialog(this);
                dialog = temp;
                temp.setMessage(getString(R.string.getting_track_info));
                temp.setIndeterminate(true);
                temp.setOnCancelListener(new TaskCancelDialogListener(this));
                break;
            }
            case 2: {
                // Track info dialog.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                        new DialogClickListener(this))
                    .setOnCancelListener(new DialogDismissListener2(this))
                    .create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }
    
    /**
     * The share provider gets its intent when the menu is built, so it reflects the track at that
     * moment. refreshItem is kept only when needRefreshAction is set, and a spinner request made
     * before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (null != shareItem) {
                ShareActionProvider actionProvider =
                    (ShareActionProvider)shareItem.getActionProvider();
                if (null != actionProvider) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshSpinner();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels an outstanding track-info task and drops the service reference and the background
     * drawables along with the view reference.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService oldService = audioService;
        if (null != trackInfoTask) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (null != backgroundView) {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = listOffset + position;
        // Rows map to playlist indexes by adding listOffset; a negative result is ignored.
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Items that set result to true stop here; the shuffle choices leave it false, so after being
     * applied the item is still offered to ActionBarHelper and the superclass. Repeat choices take
     * effect only with a playlist, and refresh saves the scroll position before re-expanding.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        switch (item.getItemId()) {
            case R.id.stop: {
                if (null != audioService) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());

                    startService(intent);
                }
                result = true;
                break;
            }
            case R.id.refresh: {
                savePosition();
                expandPlaylist();
                result = true;
                break;
            }
            case R.id.share: {
                startActivity(buildShareIntent());
                result = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                applyShuffleMode(ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                applyShuffleMode(ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (null != playlist) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (null != playlist) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (null != playlist) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (null != playlist) {
                    AudioService service = audioService;
                }
                
                // Shows the no_current_track toast in every case and consumes the item.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }
        }
        
        return result || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so the next updateListAdapter returns to it.
        savePosition();
        retainingConfig = false;
    }
    
    /**
     * For dialog 2, while showingTrackInfo is set, fills the title and then each of artist, album,
     * year, shoutcast and description; a section's heading, divider line and text are shown only
     * for a non-empty value and hidden otherwise. For dialog 3 it launches the fetch for
     * pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (2 == id) {
            // Track info dialog.
            if (showingTrackInfo&& (null != trackInfoView)) {
                TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (null != text) {
                    if ((null != trackInfoTitle) && (trackInfoTitle.length() > 0)) {
                        text.setText(trackInfoTitle);
                    }
                    else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                // Artist
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView)trackInfoView.findViewById(R.id.artist_text);
                String item = trackInfoArtist;
                if ((null != item) && (item.length() > 0)) {
                    if (null != heading) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (null != line) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (null != text) {
                        text.setText(item);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != heading) {
                        heading.setVisibility(View.GONE);
                    }
                    if (null != line) {
                        line.setVisibility(View.GONE);
                    }
                    if (null != text) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                // Album
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView)trackInfoView.findViewById(R.id.album_text);
                item = trackInfoAlbum;
                if ((null != item) && (item.length() > 0)) {
                    if (null != heading) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (null != line) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (null != text) {
                        text.setText(item);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != heading) {
                        heading.setVisibility(View.GONE);
                    }
                    if (null != line) {
                        line.setVisibility(View.GONE);
                    }
                    if (null != text) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Year
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView)trackInfoView.findViewById(R.id.year_text);
                item = trackInfoYear;
                if ((null != item) && (item.length() > 0)) {
                    if (null != heading) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (null != line) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (null != text) {
                        text.setText(item);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != heading) {
                        heading.setVisibility(View.GONE);
                    }
                    if (null != line) {
                        line.setVisibility(View.GONE);
                    }
                    if (null != text) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                // Shoutcast
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                item = trackInfoShoutcast;
                if ((null != item) && (item.length() > 0)) {
                    if (null != heading) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (null != line) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (null != text) {
                        text.setText(item);
                        text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (null != heading) {
                        heading.setVisibility(View.GONE);
                    }
                    if (null != line) {
                        line.setVisibility(View.GONE);
                    }
                    if (null != text) {
                        text.setVisibility(View.GONE);
                    }
                }
                
                // Description
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView)trackInfoView.findViewById(R.id.description_text);
                item = trackInfoDescription;
                if ((null != item) && (item.length() > 0)) {
                    if (null != heading) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (null != line) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (null != text) {
                        text.setText(item);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (null != scroll) {
                            // Posted to the scroll view's queue, so it runs after this preparation
                            // has finished.
                            scroll.post(new ScrollPositionRunnable(this, scroll));
                        }
                    }
                }
                else {
                    if (null != heading) {
                        heading.setVisibility(View.GONE);
                    }
                    if (null != line) {
                        line.setVisibility(View.GONE);
                    }
                    if (null != text) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (3 == id) {
            // Please-wait dialog: start fetching the track info.
            AudioItem item = pendingItem;
            if (null != item) {
                // Live streams fetch stream metadata by URI unless that URI equals lastBadHtml, in
                // which case empty metadata is posted straight away with no task started.
                if (item.getTrackType().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        pendingItem = item;
                        PlaybackCallback callback = new PlaybackCallback(this, item);
                        MetadataFetchTask task = new MetadataFetchTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                    else {
                        postTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else {
                    pendingItem = item;
                    TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);
                    // Assets are opened through a file descriptor with the playlist id as folder:
                    // id F and URI a.mp3 give F/a.mp3, while a null or empty id leaves a.mp3.
                    // Other items are fetched by URI with StreamFetchTask.
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoTask = task;
                        try {
                            String fileName = item.getUri();
                            String folder = (playlist != null) ? playlist.getId() : null;
                            String path = ((null != folder) && !"".equals(folder)) ?
                                folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // TrackInfoRunnable is posted for the item instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingItem = null;
                            if (null != handler) {
                                handler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        StreamFetchTask task = new StreamFetchTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                }
            }
            else if (null != handler) {
                // With no pending item an error toast runnable is posted.
                handler.post(new ToastErrorRunnable(this));
            }
        }
    }
    
    /**
     * Checks the submenu entry matching the stored shuffle and repeat modes each time the menu is
     * about to show.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (null != item) {
            SubMenu submenu = item.getSubMenu();
            if (null != submenu) {
                item = submenu.findItem((getShuffleMode() == ShuffleMode.SEQUENTIAL) ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (null != item) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (null != item) {
            SubMenu submenu = item.getSubMenu();
            if (null != submenu) {
                int id;
                RepeatMode currentRepeatMode = getRepeatMode();
                switch (currentRepeatMode) {
                    case OFF: id = R.id.repeat_mode_off; break;
                    case ONE_TRACK: id = R.id.repeat_mode_single; break;
                    case ALL_TRACKS: id = R.id.repeat_mode_all; break;
                    default: {
                        id = R.id.repeat_mode_off; // Shouldn't happen.
                        break;
                    }
                }
                item = submenu.findItem(id);
                if (null != item) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Only expandable playlists react: a manager status of EXPANDED triggers a new expansion,
     * SAVED reloads the file with the fixed maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145629_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // Check day.
                loadPlaylistFile(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which applies it to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if (null != listState) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        LifecycleHelper.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause resets it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list scroll, any pending fetch item, the dialog texts and flags under the keys
     * onCreate reads back. The dialog scroll offset is written only while track info is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (null != pendingItem) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (null != trackInfoView)) {
            View scroll = trackInfoView.findViewById(R.id.scrollview);
            if (null != scroll) {
                trackInfoScrollY = scroll.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds to AudioService with a START intent and player type 0 unless a bind is done or
     * pending, registers each of the three receivers if absent, and refreshes the seek bar, which
     * stays disabled while no service is connected.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        
        playerType = PodcastPreferences.getStreamType(this);
        
        Intent intent = null;
        if (!bound && !bindRequested) {
            bindRequested = true;
            intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this,
                AudioService.class);
            intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (null == serviceReceiver) {
            IntentFilter filter = new IntentFilter(
                "com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver(this);
            if (null != serviceReceiver) {
                registerReceiver(serviceReceiver, filter);
            }
        }
        
        if (null == ringtoneReceiver) {
            IntentFilter filter = new IntentFilter(
                "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (null == playlistManagerReceiver) {
            IntentFilter filter = new IntentFilter(
                "com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (null != playlistManagerReceiver) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        
        updateSeekBar();
    }
    
    /**
     * Undoes onStart: saves an expandable playlist unless a save is already running, cancels the
     * cache status task, unbinds, and unregisters each receiver, nulling it so onStart registers a
     * new one. The cached title and seek bar references are dropped so they are looked up again,
     * and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Audio145629_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (null != cacheStateTask) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }
        
        if (bound) {
            unbindService(audioServiceConnection);
            bound = false;
            bindRequested = false;
        }
        
        if (null != serviceReceiver) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        
        if (null != ringtoneReceiver) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        
        if (null != playlistManagerReceiver) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
        
    }
    
    /**
     *  Broadcast receiver
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio145629 activity;
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do.
        }
        
    } // AudioCacheServiceReceiver
    
    /**
     *  Broadcast receiver
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Audio145629      activity;
        
        public AudioServiceReceiver(Audio145629 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isServicePlayingPlaylist()) {
                if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                    int recPlayerType = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
                        0);
                    PlayerState state = PlayerState.valueOf(stateString);
                    switch (state) {
                        // Preparing shows the new title and the pause button and resets progress
                        // to zero before any position arrives.
                        case Preparing: {
                            if (null != audioService) {
                                setTrackTitle(audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if ((null != progressScheduler) && (null != timeCurrentView)) {
                                progressScheduler.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if (null != seekBar) {
                                seekBar.setProgress(0);
                            }
                            setTimeCurrent("0:00");
                            break;
                        }
                        // Stopped resets progress and clears the title, unless the title currently
                        // shows no_track.
                        case Stopped: {
                            if (null == seekBar) {
                                seekBar = (SeekBar)findViewById(R.id.seekbar);
                            }
                            if (null != seekBar) {
                                seekBar.setProgress(0);
                            }
                            setTimeCurrent("0:00");
                            updatePlayPauseButtons(false);
                            if ((null != progressScheduler) && (null != timeCurrentView)) {
                                progressScheduler.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            if ((null != statusText)
                                    && !statusText.equals(getString(R.string.no_track))) {
                                setTrackTitle("");
                            }
                            break;
                        }
                        case Playing: {
                            updateSeekBar(); // sets up seek style and enabled
                            updatePlayPauseButtons(true);
                            if ((null != progressScheduler) && (null != timeCurrentView)) {
                                progressScheduler.stop();
                                timeCurrentView.setVisibility(View.VISIBLE);
                            }
                            break;
                        }
                        // Paused starts the progress scheduler, which each of the other handled
                        // states stops.
                        case Paused: {
                            updatePlayPauseButtons(false);
                            if (null != progressScheduler) {
                                progressScheduler.start();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    
                    // Every state change redraws the list so rows can reflect the new player
                    // state.
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                    // Updates seek bar and time label only while a seek bar reference is cached.
                    if (null != seekBar) {
                        int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                }
                else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlaying = intent.getStringExtra(
                        "com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track; a non-empty text arriving while the service
                    // is stopped blanks the title, unless the title already shows no_track.
                    if ((null == nowPlaying) || (nowPlaying.length() == 0)) {
                        nowPlaying = getString(R.string.no_track);
                    }
                    else if ((null != audioService)
                            && (audioService.getState() == PlayerState.Stopped)
                            && (null != statusText)
                            && !statusText.equals(getString(R.string.no_track))) {
                        nowPlaying = "";
                    }
                    setTrackTitle(nowPlaying);
                }
                else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
                    // Nothing to do at this point.
                }
                else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                    if (null != message) {
                        // Error messages from the service replace the title text.
                        setTrackTitle(message);
                    }
                }
            }
        }
    } // AudioServiceReceiver
    
    /**
     *  Broadcast receiver
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio145629     activity;
        
        public PlaylistManagerReceiver(Audio145629 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean ourPlaylist = true;
            if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Load the saved playlist, synchronize with playback service and app.
                ourPlaylist = (null != audioService) &&
                    ((null == audioService.getPlaylist()) ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                // ourPlaylist was computed against the old local playlist before it is replaced;
                // it is false without a service, which keeps the setPlaylist call below from
                // running then. The stored modes are applied to the loaded list.
                RepeatMode repeat = getRepeatMode();
                ShuffleMode shuffle = getShuffleMode();
                Playlist newPlaylist = Audio145629_PlaylistManager.getPlaylist();
                if (null != newPlaylist) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeat);
                    playlist.setShuffleMode(shuffle);
                    
                    syncServicePlaylist(playlist);
                    
                    updateListAdapter(getListView());
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // A loaded playlist is written straight back; the expanded path below relies
                    // on the save requested with the expansion instead.
                    savePlaylist();
                    
                    if (ourPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                    }
                    
                    updateSeekBar(); // sets up seek style and enabled
                    if (null != audioService) {
                        // When the service is paused on this playlist, the progress scheduler is
                        // started as the Paused broadcast would do.
                        if (isServicePlayingPlaylist() && (PlayerState.Paused == audioService.getState())) {
                            if (null != progressScheduler) {
                                progressScheduler.start();
                            }
                        }
                    }
                }
            }
            else if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
            }
            else if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same service check as for a load, made before the local playlist is replaced.
                ourPlaylist = (null != audioService) &&
                    ((null == audioService.getPlaylist()) ||
                        audioService.getPlaylist().isSamePlaylist(playlist));
                // Load the expanded playlist and synchronize with the playback service.
                RepeatMode repeat = getRepeatMode();
                ShuffleMode shuffle = getShuffleMode();
                Playlist newPlaylist = Audio145629_PlaylistManager.getPlaylist();
                if (null != newPlaylist) {
                    playlist = newPlaylist;
                    playlist.setRepeatMode(repeat);
                    playlist.setShuffleMode(shuffle);
                    
                    syncServicePlaylist(playlist);
                    
                    updateListAdapter(getListView());
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (ourPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                    }
                }
                // The spinner is hidden even when no playlist came back.
                hideRefreshSpinner();
            }
            else if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
                // Nothing to do
            }
            else if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Handle various errors.
                String statusString = intent.getStringExtra(
                    "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
                if (null != statusString) {
                    // The status name is parsed as a PlaylistStatus; only ERROR_EXPANDING needs
                    // handling.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_EXPANDING: {
                            hideRefreshSpinner();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    } // PlaylistManagerReceiver
    
    /**
     *  Broadcast receiver
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio145629      activity;
        
        public SetRingtoneReceiver(Audio145629 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both ringtone actions are accepted and left without effect here.
            if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            }
            else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }
    } // SetRingtoneReceiver
    
} // Audio145629
