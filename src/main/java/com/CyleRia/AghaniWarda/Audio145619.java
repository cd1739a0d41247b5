/*
 * Playlist screen that lists a bundled set of tracks, plays them through a bound AudioService, and
 * offers per-track actions: setting a ringtone, notification or alarm sound, sharing, showing
 * track metadata and managing cached downloads. The playlist is either built straight from
 * resource arrays in onCreate or, when those resources need expanding, obtained from
 * Audio145619_PlaylistManager, whose broadcasts PlaylistManagerReceiver turns into a playlist that
 * attachPlaylist hands to the service. Player broadcasts come back through AudioServiceReceiver
 * and update the seek bar, time labels, buttons and title held in package-private fields here.
 * onStart binds the service and registers the three receivers, and onStop saves, unbinds and
 * unregisters, so UI updates arrive only while the activity is started. Shuffle and repeat modes
 * share one preferences file, while scroll position and player state go to the activity's private
 * preferences.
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

/**
 * Activity that lists, plays and shares the tracks of a playlist.
 */
public class Audio145619 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Null until the service connection supplies it, and null again after onDestroy. Methods here
     * test it, directly or through isCurrentPlaylistPlaying, before calling it, and the receivers
     * read it the same way.
     */
    AudioService audioService;
    /**
     * When this is null, isCached reports false and the cache menu actions fall back to starting
     * AudioCacheService with an intent instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    /**
     * Shared with AudioServiceReceiver. updateControls re-finds it on every call and onStop clears
     * it, so it is null between a stop and the next update.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    /**
     * The list this screen shows. It can differ from the service's playlist, and
     * isCurrentPlaylistPlaying compares the two to decide whether player broadcasts and controls
     * apply here.
     */
    Playlist playlist;
    boolean cacheServiceBound;
    /**
     * -1 marks an unresolved theme. onCreate resolves it once, and later theme and app-name
     * lookups reuse the value.
     */
    int actionBarTheme = -1;

    /**
     * Added to a list row position to get the playlist index, both for clicks and for context-menu
     * items. It starts at 0.
     */
    private int listOffset;
    /**
     * True when the track resources have to go through the playlist manager. It decides whether
     * onRestart reloads, whether onStop saves and whether the refresh action is offered, and it
     * survives recreation in the bundle.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu. It is set when the playlist is expandable and
     * saved across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * start the spinner once the refresh item is there. It is also saved across recreation.
     */
    private boolean progressPending;
    private MenuItem refreshItem;
    /**
     * List scroll state taken in onRestoreInstanceState and applied in onResume, then cleared so
     * it is used only once.
     */
    private Parcelable listState;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView trackTitleView;
    private TextView timeTotal;
    private ImageView backgroundImage;
    private StreamType playerType = StreamType.STREAM;
    private Audio145619$AudioServiceReceiver audioServiceReceiver;
    private Audio145619$SetRingtoneReceiver setRingtoneReceiver;
    private Audio145619$PlaylistManagerReceiver playlistManagerReceiver;
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, so onStart and playTrack do not bind twice while a
     * connection is pending. onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * This flag and the four below decide which context-menu entries are added and acted on, and
     * whether the share action keeps a history. Each starts true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareHistoryEnabled = true;
    boolean blinkVisible = false;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so the
     * dialog runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    private android.os.AsyncTask cacheStateTask;
    /**
     * Rotation of the default display, recorded at the end of onCreate. It is -1 until then.
     */
    private int displayRotation = -1;
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * One toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another.
     */
    private Toast toast = null;
    private boolean configChanging;
    /**
     * True only for a launch without saved state. updatePlaylistView clears it the first time it
     * runs with both a playlist and the service available.
     */
    boolean autoPlayPending;
    android.os.AsyncTask loaderTask;
    /**
     * The track whose metadata is being fetched for the info dialog. It is non-null while a fetch
     * is pending and is saved in the bundle, so onCreate can tell that a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Vertical scroll of the info dialog's text. It is saved while the dialog shows and read back
     * from the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The six texts shown in the track info dialog. setTrackInfo fills them, onPrepareDialog hides
     * any section whose text is empty, and all six are saved across recreation.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * The running metadata task. It is cancelled in onDestroy and cleared once its result is
     * posted or once it fails to start.
     */
    InfoTask metadataTask;
    /**
     * The uri for which isDifferentFromLastHtml returns false, which makes live-stream info skip
     * the network fetch. Being volatile, a write from any thread is seen by the next read on
     * another.
     */
    volatile String lastBadHtml;

    private static boolean enabledFlag = true;
    /**
     * Static, so every instance of this activity shares one checker.
     */
    private static ThemeHelper homeUpChecker = new ThemeHelper();
    private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
    private ServiceConnection cacheConnection = new PlayerCacheConnection(this);

    // Handle periodic updates of player position.
    ProgressTimer progressTimer = new ProgressTimer(new PlayerBlinkRunnable(this));

    /**
     * updateControls posts this to the seek bar with a 1000 ms delay, and only while the service
     * reports playing.
     */
    Runnable progressRunnable = new PlayerProgressRunnable(this);

    /**
     * Builds the share text for one item: the title with any of artist, album and year in
     * parentheses, then the uri when the item asks for it, all wrapped in the listening_to string.
     * A null item, or one with neither title nor uri, gives an empty label, but the wrapped string
     * is returned in every case.
     */
    private String buildTrackLabel(AudioItem item)
    {
        String label;

        if (item != null)
        {
            label = item.getTitle();

            if (label != null && label.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parentheses appear only when at least one detail is present, and the details are
                // comma-joined in artist, album, year order. Example: title Song, no artist, album
                // Best and year 1999 give Song (Best, 1999); title Song with only a year gives
                // Song (1999).
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = label + " (";

                    if (hasArtist)
                    {
                        details = details + artist;

                        if (hasAlbum)
                            details = details + ", " + album;

                        if (hasYear)
                            details = details + ", " + year;
                    }

                    else if (hasAlbum)
                    {
                        details = details + album;

                        if (hasYear)
                            details = details + ", " + year;
                    }

                    else if (hasYear)
                        details = details + year;

                    label = details + ")";
                }

                // Items flagged for sharing their uri get it appended after a space. This happens
                // only when the item has a title.
                if (item.shouldShareUri())
                {
                    if (label.length() > 0)
                        label = label + " ";

                    label = label + item.getUri();
                }
            }

            else
            {
                // Without a title the label is the uri alone, so the uri is never appended a
                // second time.
                String location = item.getUri();

                if (location != null && location.length() > 0)
                    label = item.getUri();
                else
                    label = "";
            }
        }

        else
            label = "";

        return getString(R.string.listening_to, label);
    }

    /**
     * Starts SetRingtoneService to make the item at a playlist index the ringtone, notification or
     * alarm sound. Each check ends in a long toast when it fails: external storage mounted, a
     * playlist present, a valid index with an item, not a live stream, and for ringtones a device
     * with telephony. Replies on the ringtone actions go to SetRingtoneReceiver.
     */
    private void setAsSound(int position, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item;

                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                else
                    item = null;

                if (item != null)
                {
                    // The live-stream check comes before the ringtone test, so a live stream is
                    // refused for every sound type, with a message naming that type.
                    if (item.getTrackType().isLiveStream())
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();

                    else if (!canSetRingtone() && type == RingtoneManager.TYPE_RINGTONE)
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                    else
                    {
                        // The playlist id is sent as the audio folder. onPrepareDialog uses the
                        // same value as the asset folder for an item's file.
                        Intent intent = new Intent(this, SetRingtoneService.class);

                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }

                else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }

            else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

        else
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Asks the playlist manager to load the saved playlist file. maxAge is in milliseconds;
     * onCreate and onRestart pass 86400000, which is one day, or 0. PlaylistManagerReceiver
     * handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts, and the latter leads to
     * expandPlaylist.
     */
    private void requestPlaylistLoad(long maxAge)
    {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.action.LOAD", null, this,
            Audio145619_PlaylistManager.class);

        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145619_playlist.json");
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list, creating the adapter the first time and otherwise
     * swapping the playlist into the existing adapter. It then restores the scroll position that
     * savePlaybackState stored. The cast assumes the adapter was created here. A null list view
     * skips everything, including the autoplay check.
     */
    void updatePlaylistView(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145619));

            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

            if (preferences != null)
            {
                // Defaults of 0 put a first launch at the top of the list. listTop is the pixel
                // offset of that row from the list's top edge.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // Start the first track once if nothing else is playing.
            if (autoPlayPending && playlist != null && audioService != null)
            {
                boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

                // && binds tighter than ||. A stopped service always starts track 0, while a paused
                // one does so only when it holds some other playlist.
                if (audioService.isStopped() || audioService.isPaused() && !currentPlaylist)
                    playTrack(0);

                // Cleared whether or not a track started, so autoplay is tried at most once, as
                // soon as a playlist and the service are both present.
                autoPlayPending = false;
            }
        }
    }

    /**
     * Fills the dialog texts from an item and, for streams, its fetched metadata. Metadata counts
     * only when it is non-null and not the shared empty instance, compared by identity. The song
     * title goes below the item title after a blank line, and the stream block lists status,
     * listeners, peak, maximum and bitrate on separate lines. Artist, album and year are always
     * cleared, so those dialog sections stay hidden. The item must be non-null.
     */
    void setTrackInfo(AudioItem item, TrackMetadata info)
    {
        if (info != null && info != TrackMetadata.empty())
        {
            String newLine = System.getProperty("line.separator");

            if (info.getSongTitle().length() > 0)
                trackTitle = item.getTitle() + newLine + newLine + info.getSongTitle();
            else
                trackTitle = item.getTitle();

            trackShoutcast = new StringBuilder()
                .append(info.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newLine)
                .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(info.getCurrentListeners()), Integer.valueOf(info.getUniqueListeners()))).append(newLine)
                .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(info.getPeakListeners()))).append(newLine)
                .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(info.getMaxListeners()))).append(newLine)
                .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(info.getBitrate()))).toString();
        }

        else
        {
            trackTitle = item.getTitle();
            trackShoutcast = "";
        }

        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }

    /**
     * Clears the pending-fetch markers first, so the bundle no longer records a fetch in progress.
     * It then hands the item and metadata to a runnable on the handler's thread.
     */
    void showTrackInfo(AudioItem item, TrackMetadata info)
    {
        metadataTask = null;
        trackInfoItem = null;

        if (handler != null)
            handler.post(new PlayerStartRunnable(this, item, info));
    }

    /**
     * Any mode other than SHUFFLE, including an unexpected one, shows the off icon. A layout
     * without the indicator is left alone.
     */
    void updateShuffleIndicator(ShuffleMode mode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

        if (indicator != null)
        {
            switch (mode)
            {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies a shuffle mode to both the activity's playlist and the service's playlist, updates
     * the indicator, stores the mode name under PLAYLIST_MODE and optionally shows a toast.
     * Switching to SEQUENTIAL only records the mode; this method does no reordering.
     */
    private void setShuffleMode(ShuffleMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setShuffleMode(mode);

            if (mode == ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist servicePlaylist;

        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;

        if (servicePlaylist != null)
        {
            servicePlaylist.setShuffleMode(mode);

            // The service's list is reshuffled only when there is no activity playlist or its
            // order differs from the activity's list. A list already in the activity's order keeps
            // that order.
            if (mode == ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true))
                servicePlaylist.shuffle();
        }

        updateShuffleIndicator(mode);

        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
            Context.MODE_PRIVATE);

        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                // getShuffleMode reads this value back, so the toggle in onClick flips relative to
                // what was stored last.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Any mode other than ONE_TRACK or ALL_TRACKS shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

        if (indicator != null)
        {
            switch (mode)
            {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, which may be different
     * objects. It then updates the indicator, stores the mode under REPEAT_MODE and optionally
     * shows a toast.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.setRepeatMode(mode);

        updateRepeatIndicator(mode);

        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
            Context.MODE_PRIVATE);

        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Shows exactly one of the play and pause buttons. The playing flag counts only when the
     * service holds this activity's playlist, so this screen still offers play while another list
     * plays. Both buttons are looked up lazily, and a missing one is skipped.
     */
    public void updatePlayButtons(boolean isPlaying)
    {
        isPlaying = (isPlaying && isCurrentPlaylistPlaying());

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
        {
            if (isPlaying)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
        {
            if (isPlaying)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is bound, the location is non-empty, and a file already
     * exists at the path the cache service maps it to.
     */
    boolean isCached(String location)
    {
        return audioCacheService != null && location != null && location.length() > 0
            && new File(audioCacheService.getFilePath(location)).exists();
    }

    /**
     * A null location counts as not different. This sends a live stream with no uri straight to
     * the empty-info path in onPrepareDialog.
     */
    boolean isDifferentFromLastHtml(String location)
    {
        return location != null && !location.equals(lastBadHtml);
    }

    /**
     * Plays the item at a playlist position. It selects that position in the activity's playlist,
     * hands the playlist to the service, then sends the play action with the index. getListAdapter
     * must already be set. Nothing is sent when the adapter has no item there or the service is
     * not yet available.
     */
    void playTrack(int position)
    {
        if (playlist != null)
            playlist.setCurrentIndex(position);

        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            // The intent targets the service's own class and play action. The same intent is
            // reused to bind when no connection exists yet.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next updateControls look it up again and
            // fill it with the service's now-playing text.
            trackTitleView = null;

            // A bind is requested only when not bound; otherwise the controls are refreshed at
            // once from the service.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }

            else
                updateControls();
        }
    }

    /** Hands a newly loaded playlist to the audio service, keeping the playing track selected. */
    static void attachPlaylist(Audio145619 activity, Playlist newPlaylist)
    {
        // A null service or a null playlist does nothing. When the service has no playlist, the
        // new one is set without index mapping or state copying.
        if (activity.audioService != null && newPlaylist != null)
        {
            Playlist currentPlaylist = activity.audioService.getPlaylist();

            if (currentPlaylist != null)
            {

                // When called from the receivers, activity.playlist is already the new playlist,
                // so this branch is skipped only when the service holds the very object being
                // attached.
                if (currentPlaylist != activity.playlist)
                {
                    // A service holding some other playlist keeps it, and the new list is not
                    // handed over at all.
                    if (!currentPlaylist.isSamePlaylist(newPlaylist))
                        return;

                    int index = currentPlaylist.getCurrentIndex();

                    // The service's index is kept when it is valid in the new list and points at
                    // the item the player is on. Otherwise the player's item is searched by
                    // equality, then by uri. Example: the service index is 3 while the player's
                    // track sits at 5 in the new list; item 3 does not match, indexOf returns 5
                    // and index 5 is selected. Not found gives -1, and the new list keeps its own
                    // index.
                    if (index == -1 || !newPlaylist.isValidIndex(index)
                        || !AudioItem.isSame(newPlaylist.getItem(index),
                        activity.audioService.getCurrentItem()))
                    {
                        AudioItem playerItem = activity.audioService.getCurrentItem();

                        if (playerItem != null)
                        {
                            index = newPlaylist.indexOf(playerItem);

                            if (index == -1)
                                index = newPlaylist.indexOfUri(playerItem.getUri());
                        }

                        else
                            index = -1;
                    }

                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }

                // The new list takes over the player's state, which savePlaybackState later stores
                // from the activity's playlist.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * Reuses the single toast and ignores null or empty messages.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types used here to display names. Any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        String name;

        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Looks the label up on first use and does nothing, without error, in a layout without it.
     */
    private void setTotalTime(String time)
    {
        if (timeTotal == null)
            timeTotal = (TextView) findViewById(R.id.time_total);

        if (timeTotal != null)
            timeTotal.setText(time);
    }

    /**
     * Same lazy lookup as setTotalTime. The field is shared with AudioServiceReceiver, which also
     * changes its visibility.
     */
    final void setCurrentTime(String time)
    {
        if (timeCurrent == null)
            timeCurrent = (TextView) findViewById(R.id.time_current);

        if (timeCurrent != null)
            timeCurrent.setText(time);
    }

    /**
     * Asks the playlist manager to build the playlist from the four resource arrays and save it to
     * the playlist file afterwards, then starts the refresh spinner. First, an empty playlist with
     * the same name onCreate uses, the stored modes and this class as owner is placed in the
     * manager's static slot, which PlaylistManagerReceiver reads back. If the builder returns
     * null, a toast appears and the list is redrawn with the playlist it already has.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio145619_PlaylistManager.class);
        Playlist thePlaylist = new PlaylistBuilder(this).setName("Audio145619/playlist_609341_499528_145619")
            .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode())
            .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

        if (thePlaylist != null)
        {
            Audio145619_PlaylistManager.setCurrentPlaylist(thePlaylist);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio145619_track_files);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio145619_track_titles);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio145619_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio145619_track_types);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145619_playlist.json");
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        }

        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * Records the text in statusText even when the view is missing, because the receivers compare
     * statusText with the no-track string and onSaveInstanceState saves it.
     */
    final void setTrackTitle(String title)
    {
        this.statusText = title;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * The last text given to setTrackTitle. It is null until the first call or a value restored
     * from the bundle.
     */
    String statusText;

    /**
     * Reads the repeat mode from the shared preferences file, defaulting to OFF. valueOf never
     * returns null, so the fallbacks to the playlist, then the service, then OFF are reached only
     * when no preferences object is returned. A stored name matching no constant throws.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
            Context.MODE_PRIVATE);

        if (sharedPreferences != null)
            mode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));

        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getRepeatMode();
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Mirror of getRepeatMode for the PLAYLIST_MODE key, with SEQUENTIAL as both the default and
     * the final fallback.
     */
    final ShuffleMode getShuffleMode()
    {
        ShuffleMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity",
            Context.MODE_PRIVATE);

        if (sharedPreferences != null)
            mode = ShuffleMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));

        if (mode == null)
        {
            if (playlist != null)
                mode = playlist.getShuffleMode();
            else if (audioService != null)
                mode = audioService.getShuffleMode();
            else
                mode = ShuffleMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset in the activity's private preferences,
     * which updatePlaylistView passes to setSelectionFromTop. Example: row 12 scrolled 30 px above
     * the top gives listIndex 12 and listTop -30. Player state and current track are added only
     * when a playlist exists.
     */
    private void savePlaybackState()
    {
        final int index = getListView().getFirstVisiblePosition();
        final View view = getListView().getChildAt(0);
        // An empty list has no first child, so the offset falls back to 0.
        final int top = (view == null) ? 0 : view.getTop();
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);

        if (sharedPreferences != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null)
            {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist that isSamePlaylist with this activity's, whether
     * that playlist is playing, paused or stopped. False with no service or no playlist.
     */
    final boolean isCurrentPlaylistPlaying()
    {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Returns false only when the telephony service reports PHONE_TYPE_NONE. A missing telephony
     * service counts as capable.
     */
    private boolean canSetRingtone()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean telephonyEnabled;

        if (telephonyManager != null)
            telephonyEnabled = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        else
            telephonyEnabled = true;

        return telephonyEnabled;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a loaded track, the service's now-playing text
     * is used unless it is empty or equals the no-track message, plus the item uri when that
     * should be shared. Otherwise the activity playlist's current item is described through
     * buildTrackLabel. If neither yields text, the body names the app instead.
     */
    private Intent buildShareIntent()
    {
        String trackTitle = "";

        // The service branch wins whenever the service has a track, even one from another
        // playlist.
        if (audioService != null && audioService.hasTrack())
        {
            String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                trackTitle = getString(R.string.listening_to, title);

            final AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null && currentItem.shouldShareUri())
            {
                if (trackTitle.length() > 0)
                    trackTitle += " ";

                trackTitle += currentItem.getUri();
            }
        }

        else if (playlist != null)
        {
            if (playlist.getCurrentIndex() != -1)
                trackTitle = buildTrackLabel(playlist.getCurrentItem());
        }

        String body = (trackTitle.length() != 0) ? trackTitle
            : getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarTheme));
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);

        return intent;
    }

    /**
     * Shows the indeterminate spinner in place of the refresh item. Before the options menu
     * exists, it records the request in progressPending for onCreateOptionsMenu instead.
     */
    private void showProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }

        else
            progressPending = true;
    }

    /**
     * Restores the refresh icon and drops any deferred request, so a spinner asked for before the
     * menu existed is not shown later.
     */
    final void hideProgress()
    {
        if (refreshItem != null)
            refreshItem.setActionView(null);

        progressPending = false;
    }

    /**
     * Syncs the seek bar, time labels, title and buttons with the service. The seek bar is looked
     * up again on each call, and without it nothing else here runs. While the service is missing
     * or holds another playlist, the bar is disabled and the buttons are left as they are.
     */
    final void updateControls()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null)
        {
            if (audioService == null || !isCurrentPlaylistPlaying())
                seekBar.setEnabled(false);
            else
            {
                seekBar.setEnabled(true);

                if (audioService.hasTrack())
                {
                    // The maximum is the service's duration, so positions from getPosition and
                    // from POSITION_CHANGED broadcasts fit the same scale.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());

                    int value;

                    value = audioService.getPosition();

                    // -1 marks an unknown position or duration, and either one then reads 0:00.
                    if (value != -1)
                    {
                        seekBar.setProgress(value);
                        setCurrentTime(TimeFormatter.format(value));
                    }

                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    value = audioService.getDuration();

                    if (value != -1)
                        setTotalTime(TimeFormatter.format(value));

                    else
                        setTotalTime("0:00");

                    // A progress update is scheduled only while playing, so a paused or preparing
                    // track shows a static position.
                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000L);
                }

                else
                    seekBar.setProgress(0);

                // A new listener is installed on every call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener2(this));

                // Button state comes from the service's playing flag, and updatePlayButtons checks
                // the playlist match again.
                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Asks the manager to save the current playlist to the playlist file. The playlist travels
     * through the manager's static slot rather than the intent, so the slot is filled before the
     * save request is sent. The PLAYLIST_SAVED reply is received but has no effect.
     */
    final void savePlaylistToFile()
    {
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.action.SAVE", null, this,
            Audio145619_PlaylistManager.class);

        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145619_playlist.json");
        Audio145619_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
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
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();

            // Play always hands this playlist to the service first, so pressing play here takes
            // over from any other list. It starts at the current index, or at 0 without a
            // playlist.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                // Pause and stop go to the service whichever playlist it holds.
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // Previous and next drive the service only when it holds this playlist. Otherwise
                // only the selection in this playlist moves and the rows are redrawn, and nothing
                // is played.
                if (isCurrentPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                    startService(intent);
                }

                else if (playlist != null)
                {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }

                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.next)
            {
                if (isCurrentPlaylistPlaying())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                    startService(intent);
                }

                else if (playlist != null)
                {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }

                else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Toggles using the stored value, so the toggle follows the preferences file
                // rather than the playlist.
                if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode mode = getRepeatMode();

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
                // new mode.
                switch (mode)
                {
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

    /**
     * Handles context-menu picks. The item id carries the list row position, with -1 meaning no
     * row, and listOffset turns it into a playlist index; the group id picks the action. Known
     * groups return true, and unknown ones go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int position = item.getItemId();
        boolean result;

        if (position == -1)
            result = super.onContextItemSelected(item);
        else
        {
            position += listOffset;

            // Group ids of the context menu entries.
            switch (item.getGroupId())
            {
                case 1:
                    // The feature flags are checked again here, as well as when the menu is built.
                    if (ringtoneEnabled)
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationEnabled)
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmEnabled)
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    // Shares the chosen item's label rather than the playing track's, using the
                    // text rules of buildTrackLabel.
                    if (shareEnabled)
                    {
                        Intent intent = null;

                        if (playlist != null)
                        {
                            final AudioItem selectedItem = playlist.getItem(position);

                            if (selectedItem != null)
                            {
                                String trackTitle = buildTrackLabel(selectedItem);

                                if (trackTitle.length() == 0)
                                    trackTitle = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(this, actionBarTheme));

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
                            }

                            else
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }

                        else
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                // Groups 14 and 15 both play the chosen track.
                case 14:
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                // Pause acts only when the chosen row is the service's current track of this same
                // playlist. Other rows are ignored without a message.
                case 16:
                    if (audioService != null && playlist != null)
                    {
                        final boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);

                        if (isCurrentItem)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());

                            startService(intent);
                        }
                    }
                    break;

                // Stop uses the same current-track condition as pause.
                case 17:
                    if (audioService != null && playlist != null)
                    {
                        final boolean isCurrentItem = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position);

                        if (isCurrentItem)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            Intent intent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());

                            startService(intent);
                        }
                    }
                    break;

                // Restart: the current track is sought back to 0 and its cached progress is reset.
                // For any other track only the cached progress is reset, which needs the cache
                // service. The rows are redrawn only when something was reset.
                case 18:
                    if (audioService != null && playlist != null)
                    {
                        final boolean currentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                        final boolean isCurrentItem = currentPlaylist && playlist.isCurrentIndex(position);
                        boolean timeReset;

                        if (isCurrentItem)
                        {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);

                            timeReset = true;
                        }

                        else if (audioCacheService != null)
                        {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            timeReset = true;
                        }

                        else
                            timeReset = false;

                        if (timeReset)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                // Track info stores the item and shows the progress dialog. onPrepareDialog for
                // that dialog then starts the metadata fetch from trackInfoItem.
                case 6:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null)
                        {
                            selectedItem.getTrackType().isLiveStream();
                            trackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;

                // Downloads run only for cacheable items that are not live streams. Group 11 asks
                // for autoplay after the download and group 12 does not. Both use the bound cache
                // service or, when it is unbound, a DOWNLOAD intent.
                case 11:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null && selectedItem.isCacheable()
                            && !selectedItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                                audioCacheService.requestDownload(selectedItem.getUri(), false, true);

                            else
                            {
                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null && selectedItem.isCacheable()
                            && !selectedItem.getTrackType().isLiveStream())
                        {
                            if (audioCacheService != null)
                                audioCacheService.requestDownload(selectedItem.getUri(), false, false);

                            else
                            {
                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null)
                            audioCacheService.cancelDownload(selectedItem.getUri());
                    }
                    break;

                // Deletion goes through the bound cache service or, when it is unbound, a DELETE
                // intent.
                case 19:
                    if (playlist != null)
                    {
                        AudioItem selectedItem = playlist.getItem(position);

                        if (selectedItem != null)
                        {
                            if (audioCacheService != null)
                                audioCacheService.deleteCachedFile(selectedItem.getUri());

                            else
                            {
                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);

                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups return the superclass result directly and skip the true set
                    // below.
                    return super.onContextItemSelected(item);
            }

            result = true;
        }

        return result;
    }

    /**
     * Builds the screen: inflates the music controls, wires the buttons, sets up the action bar
     * and context menu, restores track-info and progress state from the bundle, and obtains the
     * playlist. With no manager load in progress, an expandable playlist is requested from the
     * manager, and a plain one is built straight from the resource arrays and shown. During a
     * manager load, the playlist is left to arrive by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);

        if (musicControls != null)
        {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);

            // If inflation yields no view, the stub is hidden and the title colour step is
            // skipped.
            View inflatedControls = musicControls.inflate();

            if (inflatedControls == null)
                musicControls.setVisibility(View.GONE);
            else
            {
                TextView trackTitle = (TextView) inflatedControls.findViewById(R.id.track_title);

                if (trackTitle != null)
                {
                    // A parse failure throws IllegalArgumentException, which is caught so the
                    // title keeps its layout colour.
                    try
                    {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }

                    catch (IllegalArgumentException e)
                    {
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);

        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);

        if (button != null)
            button.setOnClickListener(this);

        View view = findViewById(R.id.indicator_shuffle_box);

        if (view != null)
            view.setOnClickListener(this);

        view = findViewById(R.id.indicator_repeat_box);

        if (view != null)
            view.setOnClickListener(this);

        // Resolved only while unset, so a value already stored is kept.
        if (actionBarTheme == -1)
            actionBarTheme = ActionBarHelper.getThemeId((Context) this);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

        final ListView listView = getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null)
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145619_background_image);

        boolean getTrackInfoCompleted;

        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A bundle with a pending fetch item or a showing dialog counts as track info under
            // way, which makes the load below use a maximum age of 0.
            getTrackInfoCompleted = trackInfoItem != null ? true : showingTrackInfo;
            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");

            if (this.statusText != null)
                setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        else
            getTrackInfoCompleted = false;

        // Only a fresh launch, with no saved state, may start playing automatically.
        autoPlayPending = savedInstanceState == null;

        if (!Audio145619_PlaylistManager.isLoading(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio145619_track_types,
                R.array.Audio145619_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                // The maximum age is normally 86400000 ms, one day. It is 0 when track info was
                // being fetched or shown before recreation.
                requestPlaylistLoad(!showingTrackInfo && !getTrackInfoCompleted ? 86400000L : 0L);
            }
            else
            {
                // Non-expandable tracks need no manager. The playlist is built from the four
                // arrays with the stored modes and shown at once.
                playlist = new PlaylistBuilder(this).setName("Audio145619/playlist_609341_499528_145619")
                    .setTracks(this, R.array.Audio145619_track_files,
                        R.array.Audio145619_track_titles,
                        R.array.Audio145619_track_descriptions,
                        R.array.Audio145619_track_types).setSource(PlaylistSource.AUTOMATIC)
                    .setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName()).build();
                updatePlaylistView(listView);
            }
        }
        else
        {
            // A load is already running, so none is requested. On a fresh start the expandable
            // flag is recomputed, and the spinner reappears if the manager is expanding.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145619_track_types,
                    R.array.Audio145619_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio145619_PlaylistManager.isExpanding(this))
                showProgress();
        }

        // Make sure that the volume control only affects the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActionBarHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds the long-press menu for one row. Each entry uses its action's group id and the row
     * position as item id, and onContextItemSelected shifts that id by listOffset again. Only a
     * valid playlist index gets entries: track info when the item exists, then ringtone,
     * notification, alarm and share according to the flags, with ringtone also needing telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast holds because onCreate registers the context menu only for the list view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(listIndex))
        {
            AudioItem item = playlist.getItem(listIndex);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, android.view.Menu.NONE, R.string.audio_context_menu_track_info);
            }

            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneEnabled && canSetRingtone())
                menu.add(1, info.position, android.view.Menu.NONE, R.string.audio_context_menu_ringtone);

            if (notificationEnabled)
                menu.add(2, info.position, android.view.Menu.NONE, R.string.audio_context_menu_notification_sound);

            if (alarmEnabled)
                menu.add(3, info.position, android.view.Menu.NONE, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(4, info.position, android.view.Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    /**
     * Creates managed dialogs by id. Id 0 is the about dialog. Id 2 is the track info dialog,
     * whose inflated view is kept in trackInfoView for onPrepareDialog and onSaveInstanceState. Id
     * 3 is an indeterminate progress dialog whose cancel listener is built with this activity.
     * Content is filled each time in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id)
        {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView).setPositiveButton(android.R.string.ok, new PlayerClickListenerTwo(this))
                    .setOnCancelListener(new PlayerCancelListenerTwo(this)).create();
                break;

            case 3:
            {
                ProgressDialog progressDialog = new ProgressDialog(this);

                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener3(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share intent is built once here, so it reflects the track at menu creation time. The
     * refresh item is kept only when needRefreshAction is set, and a spinner requested earlier is
     * shown now that the item exists. Otherwise refreshItem is cleared, so showProgress defers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean result = false;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareHistoryEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();

                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        }

        else
            menu.removeItem(R.id.share);

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);

            if (progressPending)
                showProgress();
        }

        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    /**
     * Cancels a running metadata task with interruption, drops the fetch item and the service
     * reference, and detaches the background drawables.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService serviceToShutDown = audioService;

        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Rows are offset by listOffset, and a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int trackIndex = position + listOffset;

        if (trackIndex >= 0)
            playTrack(trackIndex);

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles menu actions. Shuffle items, repeat items without a playlist, and unknown ids end
     * with result false, which passes the item to ActionBarHelper and then, if it is not handled
     * there, to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        int itemID = item.getItemId();

        switch (itemID)
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;

            // Scroll position and player state are saved before the playlist is rebuilt through
            // the manager.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                    setRepeatMode(RepeatMode.OFF, null);
                else
                    result = false;
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                else
                    result = false;
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else
                    result = false;
                break;

            // Only a toast is shown; the list is not scrolled.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                result = false;
                break;
        }

        if (!result)
        {
            if (!ActionBarHelper.handleOptionsItem(this, item))
                result = super.onOptionsItemSelected(item);

            else
                result = true;
        }

        return result;
    }

    /**
     * Saves the list position and player state each time the activity leaves the foreground, and
     * resets configChanging.
     */
    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackState();
        configChanging = false;
    }

    /**
     * Fills dialogs before each show. Dialog 2 shows the title, with a fallback string when it is
     * empty, and shows each of artist, album, year, stream details and description, with its
     * heading and line, only when its text is non-empty. Dialog 3 starts the metadata fetch for
     * trackInfoItem, choosing a task by the kind of item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (title != null)
                {
                    if (trackTitle != null && trackTitle.length() > 0)
                        title.setText(trackTitle);
                    else
                        title.setText(getString(R.string.track_has_no_title));
                }

                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackArtist != null && trackArtist.length() > 0)
                {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);

                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);

                    if (text != null)
                    {
                        text.setText(trackArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                else
                {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);

                    if (lineView != null)
                        lineView.setVisibility(View.GONE);

                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackAlbum != null && trackAlbum.length() > 0)
                {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);

                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);

                    if (text != null)
                    {
                        text.setText(trackAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                else
                {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);

                    if (lineView != null)
                        lineView.setVisibility(View.GONE);

                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackYear != null && trackYear.length() > 0)
                {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);

                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);

                    if (text != null)
                    {
                        text.setText(trackYear);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                else
                {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackShoutcast != null && trackShoutcast.length() > 0)
                {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);

                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);

                    if (text != null)
                    {
                        text.setText(trackShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                }

                else
                {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);

                    if (lineView != null)
                        lineView.setVisibility(View.GONE);

                    if (text != null)
                        text.setVisibility(View.GONE);
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackDescription != null && trackDescription.length() > 0)
                {
                    if (headingView != null)
                        headingView.setVisibility(View.VISIBLE);

                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);

                    if (text != null)
                    {
                        text.setText(trackDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll is restored by a posted runnable, so it runs after the dialog
                        // has been laid out with the new text.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                            scrollView.post(new ScrollRunnable(this, scrollView));
                    }
                }

                else
                {
                    if (headingView != null)
                        headingView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
            }
        }

        else if (id == 3)
        {
            // With no item, an error runnable is posted instead of a fetch.
            AudioItem item = trackInfoItem;

            if (item != null)
            {
                // Live streams are fetched by uri unless the uri matches lastBadHtml. In that case
                // the dialog is shown straight away with the empty metadata.
                if (item.getTrackType().isLiveStream())
                {
                    if (isDifferentFromLastHtml(item.getUri()))
                    {
                        trackInfoItem = item;

                        MetadataFetchTask task = new MetadataFetchTask(new PlayerEventListenerTwo(this, item));

                        metadataTask = task;
                        task.execute(new String[] {item.getUri()});
                    }

                    else
                        showTrackInfo(item, TrackMetadata.empty());
                }

                else
                {
                    trackInfoItem = item;

                    PlayerMetadataCallbackTwo callback = new PlayerMetadataCallbackTwo(this, item);

                    // Asset tracks are read from the app's assets, inside a folder named by the
                    // playlist id when that id is non-empty. Example: id x and uri a.mp3 give
                    // x/a.mp3; a null or empty id gives a.mp3.
                    if (item.isAsset())
                    {
                        MetadataLoadTask task = new MetadataLoadTask(callback);

                        metadataTask = task;

                        try
                        {
                            String assetFilename;
                            String path = item.getUri();
                            String basePath = (playlist != null) ? playlist.getId() : null;

                            if (basePath != null && !"".equals(basePath))
                                assetFilename = basePath + "/" + path;
                            else
                                assetFilename = path;

                            task.execute(new AssetFileDescriptor[] {getAssets().openFd(assetFilename)});
                        }

                        catch (IOException e)
                        {
                            // An asset that cannot be opened clears the fetch markers and posts a
                            // runnable with the item instead of starting a task.
                            e.printStackTrace();
                            metadataTask = null;
                            trackInfoItem = null;

                            if (handler != null)
                                handler.post(new PlayerTrackRunnableTwo(this, item));
                        }
                    }

                    else
                    {
                        // Other tracks are fetched by uri with a stream task. Both non-live task
                        // kinds report through the same callback.
                        StreamFetchTask task = new StreamFetchTask(callback);

                        metadataTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                }
            }

            else if (handler != null)
                handler.post(new PlayerTrackErrorRunnableTwo(this));
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes. Repeat falls back
     * to off for an unexpected value.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem item = menu.findItem(R.id.shuffle_mode);

        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null)
            {
                MenuItem modeItem = subMenu.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL
                    ? R.id.shuffle_mode_off
                    : R.id.shuffle_mode_on);

                if (modeItem != null)
                    modeItem.setChecked(true);
            }
        }

        item = menu.findItem(R.id.repeat_mode);

        if (item != null)
        {
            SubMenu subMenu = item.getSubMenu();

            if (subMenu != null)
            {
                int repeatModeItemId;

                RepeatMode repeatMode = getRepeatMode();

                switch (repeatMode)
                {
                    case OFF:
                        repeatModeItemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        repeatModeItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        repeatModeItemId = R.id.repeat_mode_all;
                        break;

                    default:
                        repeatModeItemId = R.id.repeat_mode_off;
                        break;
                }

                item = subMenu.findItem(repeatModeItemId);

                if (item != null)
                    item.setChecked(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Applies only to expandable playlists. When the manager reports EXPANDED the playlist is
     * expanded again; when it reports SAVED it is reloaded with a one-day maximum age; other
     * statuses change nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();

            PlaylistStatus playlistStatus = Audio145619_PlaylistManager.getStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();

            else if (playlistStatus == PlaylistStatus.SAVED)
                requestPlaylistLoad(86400000L);
        }
    }

    /**
     * The list state is kept until onResume, which runs after this and applies it once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state and all track-info and progress fields under the keys onCreate
     * reads back. The fetch item is stored only when present, and the dialog's scroll offset only
     * while the dialog is showing and its view exists.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);

        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService with a START intent unless it is already bound or binding, registers
     * the three receivers if they are not registered, and refreshes the controls. The controls
     * stay disabled until the service is available.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

        playerType = PodcastPreferences.getStreamType(this);

        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);

            intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // These null checks pair with onStop, which unregisters and clears each receiver, so each
        // one is registered once per start.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");

            filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145619$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio145619$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                "com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145619.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio145619$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        updateControls();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving,
     * cancels the cache-state task, unbinds, unregisters all three receivers, and forgets the
     * lazily found views so the next start looks them up again. hideProgress also drops any
     * deferred spinner.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (playlistExpandable && !Audio145619_PlaylistManager.isSaving(this))
            savePlaylistToFile();

        if (cacheStateTask != null)
        {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService serviceToShutDown = audioService;
    }
}
