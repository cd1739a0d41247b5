/*
 * List screen that shows one playlist defined by resource arrays and drives a bound audio service
 * from it. onCreate() builds the playlist directly, or asks Audio145698_PlaylistManager to load or
 * expand it. The receivers registered in onStart() feed the results and the player state back into
 * shared fields such as playlist, audioService, seekBar and statusText. Controls send action
 * intents to the service, mostly after an isPlayingPlaylist() check, and shuffle and repeat
 * choices persist in shared preferences. onStart() binds and registers; onStop() saves, unbinds
 * and unregisters, so the two must stay paired.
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

public class Audio145698
    extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * The activity's own playlist. The service may hold a different one
     * (audioService.getPlaylist()), so every control first checks isPlayingPlaylist() before
     * driving playback.
     */
    Playlist playlist;
    /**
     * Cleared in onStop() after unbinding. While it is false, playTrack() binds again instead of
     * refreshing the seek bar.
     */
    boolean serviceConnected = false;
    /**
     * Stops onStart() from issuing a second bind while one is pending. It is reset only in
     * onStop(), and only when connected.
     */
    private boolean bindRequested = false;
    /**
     * Null until the player connection supplies it, and set to null again in onDestroy(). Almost
     * every method checks it before use.
     */
    AudioService audioService;
    /**
     * Null when the cache service is not bound. Download and delete requests then go out as
     * intents instead.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceConnected;
    /**
     * Passed to bindService() in onStart() and playTrack(), and unbound in onStop() once
     * connected.
     */
    private ServiceConnection playerConnection =
        new SecondaryServiceConnection(this);

    private ServiceConnection cacheConnection =
        new SecondaryCacheServiceConnection2(this);

    /**
     * Decides whether onCreateOptionsMenu() keeps the refresh item. It is set for expandable
     * playlists and survives restarts through the saved state.
     */
    private boolean needRefreshAction;
    /**
     * True when Playlist.isExpandable() reports that the track resources need expanding.
     * onRestart() and onStop() act on the playlist file only then.
     */
    private boolean playlistExpandable;
    /**
     * Records a progress request made before the refresh item existed, so that
     * onCreateOptionsMenu() can replay it.
     */
    private boolean progressWhenReady;

    /**
     * Null until onCreateOptionsMenu() finds the refresh item, and null again whenever that item
     * is removed.
     */
    private MenuItem refreshItem;

    private ImageView backgroundImage;

    /**
     * The running metadata task. postLoadedItem() clears it, and onDestroy() cancels it.
     */
    InfoTask trackInfoTask;
    android.os.AsyncTask listTask;
    /**
     * Whether track-info dialog 2 is showing. It is saved across restarts and, when set, makes
     * onCreate() load the playlist with a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Inflated when dialog 2 is created. onPrepareDialog() and onSaveInstanceState() look up rows
     * and the scroll view in it.
     */
    private View trackInfoView;

    /**
     * Item whose info is being fetched for dialog 3. It is saved in onSaveInstanceState(), so a
     * recreated activity still knows the request.
     */
    AudioItem pendingTrackItem;
    /**
     * Created on first use by showToast() and reused afterwards.
     */
    private Toast toast = null;

    /**
     * Created with the activity. Metadata results and failure runnables are posted to it.
     */
    private final Handler handler = new Handler();

    /**
     * True only for a launch without saved state. updateListAdapter() uses it once and then clears
     * it.
     */
    boolean autoPlayPending;

    boolean blinkVisible = false;

    /**
     * Set in onRetainNonConfigurationInstance() and cleared in the next onPause().
     */
    private boolean retainingConfig;

    /**
     * Stream URL that isNewBadHtml() compares against. Dialog 3 skips the network fetch for that
     * URL. Being volatile, a write on another thread is seen by the next read.
     */
    volatile String lastBadHtml;

    /**
     * Read again from PodcastPreferences on every onStart().
     */
    private StreamType streamType = StreamType.STREAM;

    private Audio145698$AudioServiceReceiver audioServiceReceiver;
    private Audio145698$SetRingtoneReceiver ringtoneReceiver;
    private Audio145698$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop().
     */
    private CacheSyncTask4 cacheStateTask;

    private ImageButton pauseButton;
    private ImageButton playButton;

    private TextView trackTitleView;
    TextView timeCurrent;
    private TextView timeTotal;

    SeekBar seekBar;

    /**
     * Added to each list position to get the playlist index, in clicks and in the context menu.
     */
    private int listOffset;
    /**
     * List scroll state saved by onSaveInstanceState() and applied once in onResume().
     */
    private Parcelable listState;

    /**
     * Drives the blinking current-time label while paused. startTimeBlink() starts it, and
     * stopTimeBlink() stops it and leaves the label visible.
     */
    ProgressTimer progressTimer =
        new ProgressTimer(new SecondaryVisibilityBlinker(this));

    /**
     * Posted on the seek bar by refreshSeekBar() one second ahead while the service is playing.
     */
    Runnable progressUpdater = new SecondaryProgressUpdater2(this);

    /**
     * -1 until onCreate() reads the theme id. Share texts and the action bar use it.
     */
    int themeIndex = -1;

    private int rotation = -1;

    /**
     * These flags control both which context-menu entries are added and whether their handlers
     * act.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * The track-info texts shown by dialog 2. applyTrackInfo() fills them, and they survive
     * restarts through the saved-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoStats;
    String trackInfoDescription;

    /**
     * Mirrors the last text given to setTrackTitle(). It is restored in onCreate(), and the
     * receivers compare it with no_track.
     */
    String statusText;

    private static boolean sFirstLaunch = true;
    private static ThemeHelper sThemeHelper = new ThemeHelper();

    /**
     * Builds the share text for one item. Example: title "Song", artist "A", no album, year "1970"
     * gives "Song (A, 1970)". When item.shouldShareUri() holds, " " and item.getUri() are appended.
     * An item with no title uses item.getUri() alone, without the parenthesis. A null item gives an
     * empty title. The result is always wrapped in R.string.listening_to.
     */
    private String buildTitleText(AudioItem item)
    {
        String title;

        if (item != null) {
            title = item.getTitle();

            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist =
                    artist != null && artist.length() > 0;
                boolean hasAlbum =
                    album != null && album.length() > 0;
                boolean hasYear =
                    year != null && year.length() > 0;
            
                // Parts are joined with ", " in artist, album, year order. Example: title "T", no
                // artist, album "B", year "2001" gives "T (B, 2001)".
                if (hasArtist || hasAlbum || hasYear) {
                    title = title + " (";

                    if (hasArtist) {
                        title = title + artist;

                        if (hasAlbum) {
                            title = title + ", " + album;
                        }

                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        title = title + album;

                        if (hasYear) {
                            title = title + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title = title + year;
                    }

                    title = title + ")";
                }

                // The URI is appended only to titled items; an untitled item already shows its URI
                // alone.
                if (item.shouldShareUri()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }

                    title = title + item.getUri();
                }
            }
            else {
                // With neither title nor URI, the result is listening_to with an empty title.
                String url = item.getUri();

                if (url != null && url.length() > 0) {
                    title = item.getUri();
                }
                else {
                    title = "";
                }
            }
        }
        else {
            title = "";
        }

        return getString(R.string.listening_to, title);
    }

    /**
     * Checks storage, then playlist, then item, then type, and starts SetRingtoneService with the
     * item, the playlist id as AUDIO_FOLDER and the sound type. Each failed check shows a long
     * toast naming the problem instead of starting the service.
     */
    private void setAsRingtone(int id, int type)
    {
        // External storage must be mounted for every sound type. Otherwise the toast names the
        // type through getTypeLabel().
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String typeName;

            if (playlist != null) {
                AudioItem item;
                
                // An out-of-range id yields a null item without calling getItem().
                if (playlist.isValidIndex(id)) {
                    item = playlist.getItem(id);
                }
                else {
                    item = null;
                }

                if (item != null) {
                    // Items for which getTrackType().isLiveStream() holds are refused for every
                    // sound type.
                    if (item.getTrackType().isLiveStream()) {
                        typeName = getTypeLabel(type);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                                       typeName),
                                       Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent =
                            new Intent(this, SetRingtoneService.class);

                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM",
                                        (Parcelable) item);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getId());
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
                                        type);
                        startService(intent);
                    }
                    else {
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this,
                                   R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        }
        else {
            String typeName = getTypeLabel(type);

            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                                           typeName),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file. age is the largest age in
     * milliseconds of a saved copy to reuse, so callers pass one day (24*60*60*1000 = 86,400,000)
     * or 0. The playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies.
     */
    private void loadPlaylist(long age)
    {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.action.LOAD",
                                   null, this, Audio145698_PlaylistManager.class);

        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                        "Audio145698_playlist.json");
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        age);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on first use and otherwise gives the existing adapter the
     * current playlist. It then restores the scroll position that savePreferences() stored. A null
     * listView skips everything, including the one-time auto-play below.
     */
    void updateListAdapter(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145698));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                    
            if (prefs != null) {
                // Missing keys give 0 and 0, the top of the list.
                int lastIndex = prefs.getInt("listIndex", 0);
                int lastTop = prefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(lastIndex, lastTop);
            }

            // Happens once, on a fresh launch with both playlist and service available. Track 0
            // starts when the service reports isStopped(), or isPaused() while it holds a playlist
            // other than ours.
            if (autoPlayPending && playlist != null
                && audioService != null)
            {
                boolean matchesPlaylist =
                    playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.isStopped()
                    || (audioService.isPaused() && !matchesPlaylist))
                {
                    playTrack(0);
                }

                autoPlayPending = false;
            }
        }
    }

    /**
     * TrackMetadata.empty() serves as the "no metadata" value and is compared by identity. With
     * real metadata the title gains the stream's getSongTitle() text after a blank line, and the
     * stats become a multi-line block. Artist, album and year are blanked so the dialog hides
     * those rows.
     */
    void applyTrackInfo(AudioItem item, TrackMetadata stats)
    {
        if (stats != null && stats != TrackMetadata.empty()) {
            String newLine = System.getProperty("line.separator");

            if (stats.getSongTitle().length() > 0) {
                // Example: item title "Radio" and song title "Live Set" give "Radio", two line
                // separators, then "Live Set".
                trackInfoTitle = item.getTitle() + newLine + newLine
                    + stats.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }

            // stats.getStatus() == 0 reports the stream as offline. Any other value reports it as
            // online.
            trackInfoStats = (stats.getStatus() != 0
                        ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline)) + newLine +
                getString(R.string.metadata_current_listeners,
                          stats.getCurrentListeners(), stats.getUniqueListeners()) + newLine +
                getString(R.string.metadata_peak_listeners,
                          stats.getPeakListeners()) + newLine +
                getString(R.string.metadata_max_listeners,
                          stats.getMaxListeners()) + newLine +
                getString(R.string.metadata_bitrate,
                          stats.getBitrate());
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoStats = "";
        }

        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description always comes from the item, with or without metadata.
        trackInfoDescription = item.getDescription();
    }

    /**
     * Finishes a metadata fetch. The task and pending item are cleared first, so a later
     * onSaveInstanceState() no longer stores the request. LoadCompletionRunnable is then posted to
     * the activity's handler with the item and its metadata.
     */
    void postLoadedItem(AudioItem item, TrackMetadata stats)
    {
        trackInfoTask = null;
        pendingTrackItem = null;
        
        if (handler != null) {
            handler.post(new LoadCompletionRunnable(this, item, stats));
        }
    }

    /**
     * Unknown modes show the shuffle-off icon, the same as SEQUENTIAL.
     */
    private void updateShuffleIndicator(ShuffleMode mode)
    {
        ImageView indicator =
            (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity's playlist and, separately, to the service's playlist. It
     * then updates the indicator, stores the mode under PLAYLIST_MODE and shows the optional
     * toast. getShuffleMode() reads that key back, so the stored value decides the next toggle in
     * onClick().
     */
    private void setShuffleMode(ShuffleMode mode, String message)
    {
        if (playlist != null) {
            playlist.setShuffleMode(mode);

            if (mode == ShuffleMode.SHUFFLE) {
                // Choosing SHUFFLE reorders the activity playlist on each call; SEQUENTIAL only
                // sets the mode.
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);

            if (mode == ShuffleMode.SHUFFLE) {
                // The service's playlist is reshuffled only when there is no activity playlist or
                // hasSameOrder(playlist) is false for it.
                if (playlist == null
                    || !servicePlaylist.hasSameOrder(playlist))
                {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // The preferences file name and key are shared with getShuffleMode(); renaming either
        // breaks that round trip.
        SharedPreferences settings = getSharedPreferences(
                "com.CyleRia.AghaniWarda.AudioActivity", 0);
        
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes show the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView indicator =
            (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the activity playlist, then shows it in the indicator
     * and stores it under REPEAT_MODE, where getRepeatMode() finds it. A null or empty message
     * shows no toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences(
                "com.CyleRia.AghaniWarda.AudioActivity", 0);
        
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * When both buttons are found, one is VISIBLE and the other GONE. Example: passing true while
     * the service plays another playlist still shows the play button.
     */
    void updatePlayPauseButtons(boolean buildingButtons)
    {
        // The pause button only shows while our own playlist is playing.
        boolean showPauseButton =
            buildingButtons && isPlayingPlaylist();

        // The button is looked up once and cached for later calls.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True if the cache service holds a local file for this track.
    boolean isTrackCached(String url)
    {
        // An unbound cache service, or a null or empty url, gives false without touching the file
        // system.
        return audioCacheService != null
            && url != null
            && url.length() > 0
            && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * True for any non-null url other than lastBadHtml. A null url gives false, so dialog 3 posts
     * empty metadata for it.
     */
    boolean isNewBadHtml(String url)
    {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Moves the playlist to position, hands the activity playlist to the service and sends the
     * play action carrying TRACK_INDEX. The item is read through getListAdapter(), so the adapter
     * must exist and position must lie within it. Without a service nothing is sent, though the
     * playlist's index has already moved.
     */
    void playTrack(int position)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // A null item also stops the request. The item itself is not passed on; the service gets
        // only the index.
        AudioItem item =
            (AudioItem) getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            audioService.setAutoPlay(false);

            // The action comes from audioService.getPlayAction(). The service receives the index
            // through TRACK_INDEX.
            Intent intent = new Intent(audioService.getPlayAction(),
                                       null, this, audioService.getClass());

            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the cached title view makes refreshSeekBar() set the title again from the
            // service's now-playing text.
            trackTitleView = null;

            // Without a connection, the same play intent is reused to bind. Otherwise the seek bar
            // is refreshed at once.
            if (!serviceConnected) {
                bindRequested = true;

                bindService(intent, playerConnection,
                            BIND_AUTO_CREATE);
            }
            else {
                refreshSeekBar();
            }
        }
    }

    // Hands a newly loaded playlist to the audio service, carrying over the
    // track and state the service is currently on.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        // Nothing happens without a service or a new playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {

                // When the service already holds the activity's own playlist object, the index
                // search is skipped and only the player state is copied.
                if (servicePlaylist != playlist) {
                    // An unrelated service playlist is left in place: the method returns before
                    // setPlaylist().
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service's index is kept only if it still points at the item the service
                    // is on. Otherwise that item is searched in the new playlist, first as an
                    // item, then by getUri(). -1 means not found.
                    if (index == -1 || !newPlaylist.isValidIndex(index)
                        || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem current = audioService.getCurrentItem();

                        if (current != null) {
                            index = newPlaylist.indexOf(current);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    // Example: the service is on item X at index 3, and the new playlist has X at
                    // index 5. Index 3 fails isSame, indexOf finds 5, and 5 becomes current. If X
                    // is absent, -1 fails isValidIndex and the new playlist keeps its own index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new playlist copies the service's state, which savePreferences() later
                // stores as playerState.
                newPlaylist.setPlayerState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast and replaces its text, so a new message takes the place of the one on
     * screen. A null or empty message shows nothing.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The view is looked up once and cached. A missing view makes the call do nothing.
     */
    private void setTimeTotal(String text)
    {
        if (timeTotal == null) {
            timeTotal = (TextView) findViewById(R.id.time_total);
        }

        if (timeTotal != null) {
            timeTotal.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to labels. Any other value throws
     * IllegalArgumentException, so callers pass only those constants.
     */
    private String getTypeLabel(int type)
    {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    /**
     * The view is looked up once and cached. onStop() does not clear this cache, unlike the title
     * view and the seek bar.
     */
    final void setTimeCurrent(String text)
    {
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

    /**
     * Rebuilds the playlist from the four track resource arrays through the manager's EXPAND
     * action. A playlist built with the stored modes but no setTracks() call is installed as the
     * manager's current playlist before the service starts. The manager is told to save the result
     * to the same JSON file that loadPlaylist() reads, and progress shows until the receiver gets
     * PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(
                "com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio145698_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this)
            .setName("Audio145698/playlist_609341_499528_145698")
            .setSource(PlaylistSource.AUTOMATIC)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();

        // The manager's static current playlist must be set before startService(); the receiver
        // later reads the expanded result from the same place.
        if (newPlaylist != null) {
            Audio145698_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Audio145698_track_files);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Audio145698_track_titles);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Audio145698_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Audio145698_track_types);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                            "Audio145698_playlist.json");
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(intent);

            showProgress();
        }
        else {
            // If the builder returns null, the toast is followed by a redraw of the list with the
            // current playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * statusText changes even when no title view is found, so saved state and the receivers'
     * no_track checks still see the latest text.
     */
    final void setTrackTitle(String text)
    {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF. valueOf() returns a constant or throws, so the
     * fallbacks below run only when getSharedPreferences() returns null: the playlist first, then
     * the service, then OFF. A stored name that is not a RepeatMode constant throws
     * IllegalArgumentException.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode result = null;

        SharedPreferences settings =
             getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
        
        if (settings != null) {
            String name = settings.getString("REPEAT_MODE",
                                             RepeatMode.OFF.name());
            result = RepeatMode.valueOf(name);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            }
            else if (audioService != null) {
                result = audioService.getRepeatMode();
            }
            else {
                result = RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * Same lookup order as getRepeatMode(), with key PLAYLIST_MODE and default SEQUENTIAL.
     * setShuffleMode() writes that key.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode result = null;

        SharedPreferences settings =
            getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
        
        if (settings != null) {
            String name = settings.getString("PLAYLIST_MODE",
                                             ShuffleMode.SEQUENTIAL.name());
            result = ShuffleMode.valueOf(name);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            }
            else if (audioService != null) {
                result = audioService.getShuffleMode();
            }
            else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Stores the first visible row and its pixel offset for updateListAdapter() to restore, and
     * the playlist's state and current index. Called from onPause() and before a refresh. Example:
     * row 7 scrolled 20 px past the top saves listIndex 7 and listTop -20.
     */
    private void savePreferences()
    {
        // An empty list has no child 0, so top is saved as 0.
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = (topView == null ? 0 : topView.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState",
                                     playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True only when the service is connected and holds a playlist for which
     * playlist.isSamePlaylist() holds. All playback controls and broadcast handling depend on this.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null
            && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Only a TelephonyManager that reports PHONE_TYPE_NONE counts as no telephony.
     */
    private boolean hasTelephony()
    {
        TelephonyManager manager = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);

        return manager == null
            || manager.getPhoneType() != TelephonyManager
                .PHONE_TYPE_NONE;
    }

    /**
     * Text priority: the service's now-playing title, skipping the no_track placeholder, plus
     * getUri() when shouldShareUri() holds. Then the playlist's current item. Finally the theme's
     * name. The menu's share provider receives a snapshot taken when the menu is built.
     */
    private Intent createShareIntent()
    {
        String text = "";

        if (audioService != null
            && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.shouldShareUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }

                text = text + item.getUri();
            }
        }
        else if (playlist != null) {
            // A current index of -1 skips buildTitleText() and leaves the text empty for the
            // app-name fallback below.
            if (playlist.getCurrentIndex() != -1) {
                text = buildTitleText(playlist.getCurrentItem());
            }
        }

        if (text.length() == 0) {
            String name = ActionBarHelper.getAppName(this, themeIndex);

            text = getString(R.string.listening_to, name);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * If the refresh action view does not exist yet, the request is remembered in
     * progressWhenReady and replayed by onCreateOptionsMenu().
     */
    private void showProgress()
    {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Stops the blink and forces the label visible, so it cannot stay hidden mid-blink. It does
     * nothing until timeCurrent has been looked up.
     */
    void stopTimeBlink()
    {
        if (progressTimer != null && timeCurrent != null) {
            progressTimer.stop();
            timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the Stopped broadcast: zero progress and "0:00", without changing the maximum or
     * the total time.
     */
    void resetSeekBar()
    {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeCurrent("0:00");
    }

    /**
     * Also clears progressWhenReady, so a request made before the menu existed is dropped.
     */
    final void hideProgress()
    {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    /**
     * Looks the seek bar up again on every call, because onStop() clears the field. It enables the
     * bar only for the activity's own playlist. It then copies the service's duration, position
     * and play state into the bar, time labels and buttons, and installs a new SeekBarListener8.
     */
    final void refreshSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // getDuration() supplies both the maximum and the total time. -1 from
                    // getPosition() or getDuration() shows "0:00".
                    int max = audioService.getDuration();
                    seekBar.setMax(max);

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int progress = audioService.getPosition();

                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setTimeCurrent(TimeFormatter.format(progress));
                    }
                    else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }

                    int duration = audioService.getDuration();

                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    }
                    else {
                        setTimeTotal("0:00");
                    }

                    // While isPlaying() holds, progressUpdater is scheduled one second (1000 ms)
                    // later.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // A fresh listener is attached on each refresh while the bar is enabled.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener8(this));

                // The buttons follow isPlaying(), so a track that is not playing shows the play
                // button.
                updatePlayPauseButtons(audioService
                                       .isPlaying());
            }
            else {
                // A disabled bar keeps its current progress and labels.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist reaches the manager through its static current playlist, set just before the
     * SAVE request, not through the intent.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent(
                "com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.action.SAVE",
                null, this, Audio145698_PlaylistManager.class);

        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                        "Audio145698_playlist.json");
        Audio145698_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startTimeBlink()
    {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * The indicators follow the stored preferences, not the playlist objects.
     */
    void updateModeIndicators()
    {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The helper runs before the superclass, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. play sends the current index (0 without a playlist) and player
     * type 0 after giving the activity playlist to the service; pause and stop need only a
     * service. prev and next go through the service when it plays this playlist; otherwise they
     * only move the playlist's index and redraw the list, or show a toast when there is no
     * playlist.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null) {
            int id = view.getId();
                
            if (id == R.id.play) {
                if (audioService != null) {
                    // The activity playlist replaces the service's before playing. prev and next
                    // instead require isPlayingPlaylist().
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(),
                                               null, this, audioService.getClass());

                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                        "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                                               null, this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null, this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                                               null, this, audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                                               null, this, audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE,
                                     getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL,
                                     getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, each step
                // with its own toast.
                RepeatMode mode = getRepeatMode();

                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                      getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                      getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                      getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * The item id carries the list position and the group id the action. onCreateContextMenu()
     * adds groups 1 to 4 and 6 with info.position as id. Handled groups return true, even when a
     * disabled flag or a null item made them do nothing; unknown groups and id -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean result = false;
        int position = item.getItemId();
        
        if (position != -1) {
            AudioItem trackItem;
            // Turns the list position into a playlist index.
            position += listOffset;

            switch (item.getGroupId()) {
               
                case 1:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareMenuEnabled) {
                        AudioItem shareItem = null;
                        Intent intent = null;

                        if (playlist != null) {
                            shareItem = playlist.getItem(position);

                            if (shareItem != null) {
                                String title = buildTitleText(shareItem);

                                // An empty share text falls back to listening_to with the app name
                                // for the current theme.
                                if (title.length() == 0) {
                                    String name = ActionBarHelper.getAppName(this,
                                                                            themeIndex);
                                    title = getString(R.string.listening_to,
                                                      name);
                                }

                                intent =
                                    new Intent(Intent.ACTION_SEND);

                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, title);
                            }
                            else {
                                Toast.makeText(this,
                                               R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Stores the item and opens progress dialog 3. The dialog's onPrepareDialog()
                // branch then starts the matching metadata fetch.
                case 6:
                    if (playlist != null) {
                        trackItem = playlist.getItem(position);
                        
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            pendingTrackItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Groups 11 and 12 download an isCacheable() item that is not a live stream, with
                // and without autoplay. When the cache service is not bound, the request goes out
                // as a DOWNLOAD intent.
                case 11:
                    if (playlist != null) {
                        trackItem = playlist.getItem(position);

                        if (trackItem != null && trackItem.isCacheable()
                            && !trackItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(trackItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent(
                                    "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                                trackItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY",
                                                true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        trackItem = playlist.getItem(position);

                        if (trackItem != null && trackItem.isCacheable()
                            && !trackItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(trackItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent(
                                    "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                                trackItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY",
                                                false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    if (playlist != null && audioCacheService != null) {
                        trackItem = playlist.getItem(position);

                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both play the chosen position.
                case 14:
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                // Groups 16 and 17 act only when the service plays this playlist and
                // isCurrentIndex(position) holds for the chosen index.
                case 16:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(),
                                                       null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(),
                                                       null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Restarts the current track at 0 when this playlist is playing it. It also resets
                // the item's stored progress to 0 whenever a cache service is bound. The list is
                // redrawn only when one of these happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean result2 = false;

                        if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position))
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            
                            result2 = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                                result2 = true;
                            }
                        }

                        if (result2) {
                            BaseAdapter adapter
                                = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the item's cached file through the bound cache service, or by a DELETE
                // intent when that service is not bound.
                case 19:
                    if (playlist != null) {
                        trackItem = playlist.getItem(position);

                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.getUri());
                            }
                            else {
                                Intent intent = new Intent(
                                    "com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
                                                trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Builds the controls, then decides how the playlist arrives. While the manager is still
     * loading or expanding, the receivers deliver it. If the track resources are not expandable,
     * the playlist is built here and shown at once; otherwise the saved JSON is loaded. Saved
     * state restores the track-info fields, the status text and the progress and refresh flags.
     */
    @Override
    public void onCreate(Bundle savedState)
    {
        boolean restoringTrackInfo;
        super.onCreate(savedState);
        setContentView(R.layout.audio_list);

        View info = null;

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 leaves the inflated layout's own id in place.
            stub.setInflatedId(-1);
            info = stub.inflate();

            if (info == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView textView =
                    (TextView) info.findViewById(R.id.track_title);

                if (textView != null) {
                    // A color string that ColorParser.parse() rejects with
                    // IllegalArgumentException leaves the default text color.
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }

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

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);

        if (button != null) {
            button.setOnClickListener(this);
        }

        View indicator =
            findViewById(R.id.indicator_shuffle_box);

        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        indicator =
            findViewById(R.id.indicator_repeat_box);

        if (indicator != null) {
            indicator.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId((Context) this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false,
                                       sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar,
                                        themeIndex);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        backgroundImage =
            (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                                      R.drawable.audio145698_background_image);
        }

        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            // A pending item or an open info dialog counts as restoring, and that makes the later
            // loadPlaylist() call use a maximum age of 0.
            restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;

            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoStats = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            scrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");

            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady =
                savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        // Only a launch without saved state may auto-play, and updateListAdapter() performs it
        // once.
        autoPlayPending = savedState == null;

        // While the manager is busy, the playlist arrives by broadcast. Only a fresh launch
        // recomputes expandability here, and the spinner shows only for an expansion.
        if (Audio145698_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedState == null) {
                playlistExpandable =
                    Playlist.isExpandable(this, R.array.Audio145698_track_types,
                                        R.array.Audio145698_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio145698_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }
        else {
            playlistExpandable =
                Playlist.isExpandable(this, R.array.Audio145698_track_types,
                                    R.array.Audio145698_track_files);

            // A non-expandable playlist is built here from the four track arrays with the stored
            // modes and shown at once.
            if (!playlistExpandable) {
                playlist = new PlaylistBuilder(this)
                    .setName("Audio145698/playlist_609341_499528_145698")
                    .setTracks(this,
                            R.array.Audio145698_track_files,
                            R.array.Audio145698_track_titles,
                            R.array.Audio145698_track_descriptions,
                            R.array.Audio145698_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

                updateListAdapter(listView);
            }
            else {
                // An expandable playlist keeps the refresh item in the options menu.
                needRefreshAction = true;

                // A saved playlist younger than a day is reused unless
                // track info is being restored.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo
                             ? 24L * 60L * 60L * 1000L
                             : 0L);
            }
        }

        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this, (LinearLayout)
            findViewById(R.id.contentLayout));

        ActionBarHelper.init(this);

        Display display = ((WindowManager)
            getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Offers entries only for a valid playlist index. Each entry's id is the raw list position, to
     * which onContextItemSelected() adds listOffset.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AudioItem trackItem;
        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        if (playlist != null
            && playlist.isValidIndex(position))
        {
            trackItem = playlist.getItem(position);
            
            if (trackItem != null) {
                menu.setHeaderTitle(trackItem.getTitle());
                // Track info is offered only when the item exists.
                menu.add(6, info.position, 0,
                         R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs telephony as well as its flag, matching the check in
            // setAsRingtone().
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                         R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0,
                         R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0,
                         R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, info.position, 0,
                         R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 is the about dialog; 2 is the track-info dialog, whose view onPrepareDialog()
     * fills; 3 is the indeterminate progress shown while metadata loads. The listeners get this
     * activity so they can act on its fields.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        ProgressDialog dialog = null;
        Dialog result;

        switch (id) {
            case 0:
                result = AboutDialogs.createAboutDialog(this);
                break;

            case 2:
                trackInfoView =
                        LayoutInflater.from(this)
                    .inflate(R.layout.audio_track_info, null);

                result =
                    new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                           new LoadingClickListener(this))
                        .setOnCancelListener(new LoadingCancelListener3(this))
                        .create();
                break;

            case 3:
                dialog = new ProgressDialog(this);

                if (dialog != null) {
                    dialog.setMessage(getString(R.string.getting_track_info));
                    dialog.setIndeterminate(true);
                    dialog.setOnCancelListener(
                            new TaskCancelListener4(this));
                }

                result = dialog;
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * The share provider gets the intent from createShareIntent() as built now. The refresh item
     * is kept only when needRefreshAction is set. A progress request made earlier is replayed here
     * because refreshItem now exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater medons = getSupportMenuInflater();

        medons.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider provider =
                    (ShareActionProvider) item.getActionProvider();

                if (provider != null) {
                    provider.setShareHistoryFileName(
                            "share_history.xml");
                    // This intent is the one used for shares from the action bar until the menu is
                    // built again.
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        medons.inflate(R.menu.default_options_menu,
                                       menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressWhenReady) {
                showProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task and drops the service and background image references. Unbinding
     * happens in onStop(), not here.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService player = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
                                   long id)
    {
        // Start playing at the item tapped.
        int trackIndex = listOffset + position;

        // Negative indexes are ignored.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that set result2 are consumed here. The others, including both shuffle items and the
     * repeat items without a playlist, go to ActionBarHelper and then the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result2 = false;
        int id = item.getItemId();
        
        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                                               null, this, 
                                               audioService.getClass());

                    startService(intent);
                }

                result2 = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before the expansion replaces the list.
                savePreferences();
                expandPlaylist();
                result2 = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                result2 = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result2 = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result2 = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result2 = true;
                }
                break;

            // This item ends with the no_current_track toast in every case.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService player = audioService;
                }

                Toast.makeText(this, R.string.no_current_track,
                               Toast.LENGTH_LONG).show();
          
                result2 = true;
                break;

            default:
                break;
        }

        if (!result2) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                result2 = super.onOptionsItemSelected(item);
            }
            else {
                result2 = true;
            }
        }

        return result2;
    }

    /**
     * Scroll and playlist state are saved every time the activity leaves the foreground.
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();

        savePreferences();
        retainingConfig = false;
    }

    /**
     * Scroll offset of the track-info dialog, saved and restored under TrackInfoScrollY.
     */
    int scrollY;

    /**
     * For dialog 2, each optional row's heading, line and text are shown together when their field
     * is non-empty, and hidden together otherwise. For dialog 3 it starts the fetch that matches
     * the pending item: stream metadata by URL, an asset file descriptor, or StreamFetchTask for
     * other items. Without a pending item a toast runnable is posted instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text;
                View view;

                text = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (text != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        text.setText(trackInfoTitle);
                    } else {
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }

                view = trackInfoView.findViewById(R.id.artist_heading);
                View view2 = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // The artist, album and year rows use the same show-or-hide pattern;
                // applyTrackInfo() blanks all three.
                if (trackInfoArtist != null
                        && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                view2 = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null
                        && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                view2 = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null
                        && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoStats != null
                        && trackInfoStats.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoStats);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                view2 = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        ScrollView scrollView =
                            (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                             // The runnable is queued on the scroll view rather than run inline.
                             scrollView.post(new ScrollToEndRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Read into a local so the branches below work on one item even if the field changes.
            AudioItem pending = pendingTrackItem;

            if (pending != null) {
                // Stream items (getTrackType().isLiveStream()) get stream metadata by URL, unless
                // the URL equals lastBadHtml, in which case empty metadata is posted at once.
                if (pending.getTrackType().isLiveStream()) {
                    String url = pending.getUri();

                    if (isNewBadHtml(url)) {
                        pendingTrackItem = pending;

                        SecondaryItemListener listener2 =
                            new SecondaryItemListener(this, pending);
                        MetadataFetchTask task = new MetadataFetchTask(listener2);
                        trackInfoTask = task;
                        task.execute(pending.getUri());
                    } else {
                        postLoadedItem(pending, TrackMetadata.empty());
                    }
                } else {
                    pendingTrackItem = pending;

                    SecondaryInfoListener listener =
                            new SecondaryInfoListener(this, pending);

                    // isAsset() items are read as assets. The name is prefixed with the playlist
                    // folder, so "f.mp3" in folder "x" opens "x/f.mp3". An empty or null folder
                    // uses the bare name.
                    if (pending.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        trackInfoTask = task;

                        try {
                            String filename = pending.getUri();
                            // Without a playlist the folder is null and the bare asset name is
                            // used.
                            String folder = (playlist != null) ? playlist.getId() : null;

                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }

                            task.execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new SecondaryLoadRunnable(this, pending));
                            }
                        }
                    } else {
                        // Non-asset, non-stream items are fetched by URI through the same info
                        // listener.
                        StreamFetchTask task = new StreamFetchTask(listener);
                        trackInfoTask = task;
                        task.execute(pending.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new TrackInfoToastRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu items that match the stored shuffle and repeat modes. An unknown repeat
     * mode checks the off item.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null) {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null) {
                ShuffleMode mode = getShuffleMode();

                item = submenu.findItem(mode == ShuffleMode.SEQUENTIAL
                                        ? R.id.shuffle_mode_off
                                        : R.id.shuffle_mode_on);
                
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null) {
            SubMenu submenu = item.getSubMenu();

            if (submenu != null) {
                int resId;
                RepeatMode mode = getRepeatMode();

                switch (mode) {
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

                item = submenu.findItem(resId);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed. A stored EXPANDED status starts a new expansion; a
     * SAVED status reloads the file if it is younger than a day (86,400,000 ms). Other statuses
     * leave the playlist as it is.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            final PlaylistStatus status =
                Audio145698_PlaylistManager.getStoredStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24L * 60L * 60L * 1000L);
            }
        }
    }

    // The list state is restored to the list view later, in onResume().
    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
        listState = savedState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Applied once and then cleared, so a later resume keeps the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * retainingConfig stays true until the next onPause().
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        Object result;
        retainingConfig = true;
        result = super.onRetainNonConfigurationInstance();

        return result;
    }

    /**
     * Writes every value that onCreate() and onRestoreInstanceState() read back, and the keys must
     * match those reads. For example, trackInfoStats is stored under TrackInfoShoutcast and
     * lastBadHtml under LastBad7Html.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState)
    {
        super.onSaveInstanceState(savedState);

        // The field keeps the state too, so the next onResume() reapplies it even when the
        // activity is not recreated.
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            savedState.putParcelable("GettingTrackInfo",
                                     pendingTrackItem);
        }

        savedState.putString("LastBad7Html", lastBadHtml);

        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is captured only while it is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View view;
            
            view = trackInfoView.findViewById(R.id.scrollview);

            if (view != null) {
                scrollY = view.getScrollY();
                savedState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoStats);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady",
                              progressWhenReady);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service once per start cycle and registers the three receivers, each only
     * if it is not already registered, so a repeated onStart() does not register twice.
     * refreshSeekBar() then shows the current state and disables the bar while no service is
     * connected.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        streamType = PodcastPreferences.getStreamType(this);

        if (!serviceConnected && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent(
                "com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);

            intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

            // The START intent with player type 0 is used only to bind here; it is not passed to
            // startService().
            bindService(intent, playerConnection,
                        BIND_AUTO_CREATE);
        }

        // The audio receiver listens for state, text, position, track and error broadcasts, which
        // Audio145698$AudioServiceReceiver then filters.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");

            filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");

            filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145698$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio145698$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145698.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio145698$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Runs after registration, so the seek bar shows the service state as of this start.
        refreshSeekBar();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager's isSavingOrExpanding() holds.
        if (playlistExpandable
            && !Audio145698_PlaylistManager
                .isSavingOrExpanding(Audio145698.this))
        {
            savePlaylist();
        }

        // The cache task is cancelled and forgotten on every stop.
        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        // Unbinds only when connected, so an unconnected bind request leaves bindRequested set
        // and onStart() will not bind again.
        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped, so refreshSeekBar() and setTrackTitle() look them up again
        // after a restart.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
