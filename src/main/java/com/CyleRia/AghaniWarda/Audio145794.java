/*
 * Shows the tracks of one playlist built from this screen's resource arrays and controls their
 * playback through a bound audio service. onCreate either builds the playlist directly or, when it
 * is expandable, asks a background playlist manager to load or expand it; either path ends in
 * bindPlaylist, which fills the list and, on a fresh create, may start track 0. Buttons, list
 * clicks and context menu items send play, pause, stop and step intents to the service, while
 * service broadcasts update the title, seek bar and clock. Shuffle and repeat modes live in shared
 * preferences and are copied onto both this screen's and the service's playlist. onStart binds and
 * registers three receivers, and onStop saves, unbinds and unregisters them.
 */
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

import java.io.File;
import java.io.IOException;

/**
 * Lists the tracks of a playlist and controls their playback.
 *
 */
public class Audio145794 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * list screen.
     */
    private static ThemeHelper homeUpChecker = new ThemeHelper();
    /**
     * Created and registered in onStart, unregistered and set back to null in onStop, so null
     * means not registered.
     */
    private Audio145794$PlaylistManagerReceiver playlistManagerReceiver;

    private AsyncTask cacheStatusTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog and onSaveInstanceState read it and skip
     * their work while it is still null.
     */
    private View trackInfoView;
    
    /**
     * Taken from the info dialog's scroll view in onSaveInstanceState and restored in onCreate.
     */
    int trackInfoScrollY;
    
    /**
     * Text for the track info dialog, filled by applyTrackMetadata or restored from saved state; a
     * null or empty value hides its section.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
            trackInfoShoutcast, trackInfoDescription;
    
    /**
     * Item whose info is being fetched. A non-null value at save time is written to the bundle,
     * and in onCreate it makes the playlist load use a maximum age of zero.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch, cancelled with interruption in onDestroy.
     */
    InfoTask trackInfoTask;
    /**
     * A live stream whose URI equals this value skips the metadata fetch and shows empty metadata.
     * volatile makes a write from any thread visible to the UI thread.
     */
    volatile String lastBadHtml;
        
    /**
     * True when the track arrays must go through the playlist manager; it gates saving in onStop
     * and reloading in onRestart and survives recreation through saved state.
     */
    private boolean playlistExpandable;
    /**
     * Set only on a fresh create; bindPlaylist consumes it once both the playlist and the service
     * exist.
     */
    boolean autoPlayPending;
    private boolean retainingConfig;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    
    /**
     * Null before the options menu exists and when the menu has no refresh item;
     * showRefreshProgress then only records progressPending.
     */
    private MenuItem refreshItem;
    /**
     * progressPending records a spinner requested while refreshItem was null, and
     * onCreateOptionsMenu replays it; needRefreshAction decides whether the refresh item stays in
     * the menu.
     */
    private boolean progressPending, needRefreshAction;
    /**
     * Dialog 2 is filled only while this is set; it is restored from saved state.
     */
    boolean showingTrackInfo;
    
    /**
     * List position plus this offset gives the playlist index used by list clicks and context
     * menus.
     */
    private int listOffset;
    
    /**
     * Null until built in onCreate or delivered by the playlist manager's receiver, which replaces
     * it.
     */
    Playlist playlist;

    private Audio145794$AudioServiceReceiver audioServiceReceiver;
    private Audio145794$SetRingtoneReceiver setRingtoneReceiver;

    PlaylistLoader playlistLoader;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once.
     */
    int themeId = -1;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; receivers
     * compare it with the no-track text.
     */
    String statusText;
    /**
     * Looked up again by updateControls and cleared in onStop, so it may be null between those
     * calls.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView, trackTitleView;
    private ImageView backgroundView;
    private ImageButton playButton, pauseButton;
    
    /**
     * Null while unbound and after onDestroy; callers test it before use.
     */
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * While null, isCached returns false and downloads and deletes go to the cache service as
     * intents instead of direct calls.
     */
    AudioCacheService audioCacheService;
    
    /**
     * Re-read from preferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    
    /**
     * Reused by showToast, so a new message replaces the text of the one already made.
     */
    private Toast toast = null;
    
    boolean bound = false;
    /**
     * Keeps onStart from issuing a second bind while one is pending; onStop clears it together
     * with bound after unbinding.
     */
    private boolean bindRequested = false;
    /**
     * These gate both the context menu entries and their handlers; shareMenuEnabled controls the
     * share action in the options menu.
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true,
            shareEnabled = true, shareMenuEnabled = true;
    
    boolean blinkVisible = false;
    /**
     * Created on the thread that builds the activity, so runnables posted to it run on that
     * thread.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;

    private ServiceConnection audioConnection = new AlternateAudioServiceConnection(this);
    private ServiceConnection cacheConnection = new AlternateAudioCacheConnection(this);

    /*
     * Code for showing the progress:
     */
    ProgressTimer progressTicker = new ProgressTimer(new AlternateBlinkRunnable(this));
    /**
     * Posted on the seek bar with a one-second delay by updateControls while the service is
     * playing.
     */
    Runnable progressUpdater = new AlternateProgressUpdateRunnable(this);
    
/**
 * Builds the listening-to text for an item: the title, an optional parenthesised album, artist and
 * year, and the URI when the item asks for it to be shared. A null item formats an empty name.
 */
private String buildNowPlayingText(AudioItem item) {
    String nowPlaying = "";
    if (item != null) {
        nowPlaying = item.getTitle();
        // An untitled item shows only its URI, or nothing when that is empty too; no details or
        // shared URI are added to it.
        if (nowPlaying == null || nowPlaying.length() <= 0) {
            nowPlaying = item.getUri();
            if (nowPlaying != null && nowPlaying.length() > 0)
                nowPlaying = item.getUri();
            else
                nowPlaying = "";
        } else {
            String album = item.getAlbum();
            String artist = item.getArtist();
            String year = item.getYear();
            boolean hasAlbum = album != null
                    && album.length() > 0;
            boolean hasArtist = artist != null
                    && artist.length() > 0;
            boolean hasYear = year != null
                    && year.length() > 0;
            // Details are joined with commas in the order album, artist, year, skipping empty
            // ones. Example: title Song, album A, no artist, year 1999 gives Song (A, 1999); if
            // the item shares its URI u, the result is Song (A, 1999) u.
            if (hasAlbum || hasArtist || hasYear) {
                nowPlaying += " (";
                if (hasAlbum) {
                    nowPlaying += album;
                    if (hasArtist) {
                        nowPlaying += ", " + artist;
                    }
                    if (hasYear) {
                        nowPlaying += ", " + year;
                    }
                } else if (hasArtist) {
                    nowPlaying += artist;
                    if (hasYear) {
                        nowPlaying += ", " + year;
                    }
                } else if (hasYear) {
                    nowPlaying += year;
                }
                nowPlaying += ")";
            }
            if (item.shouldShareUri()) {
                if (nowPlaying.length() > 0)
                    nowPlaying += " ";
                nowPlaying += item.getUri();
            }
        }
    }
    return getString(R.string.listening_to, nowPlaying);
}

/**
 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid, the
 * item is not a live stream and, for a ringtone, that the device has a phone; the first failed
 * check shows a long toast. If all pass, the item, the playlist id as its folder and the kind go
 * to SetRingtoneService, whose result arrives as a broadcast.
 */
private void setRingtone(int id, int kind) {
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
        if (playlist != null) {
            AudioItem item = null;
            if (playlist.isValidIndex(id)) {
                item = playlist.getItem(id);
            }
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    Toast.makeText(
                            this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(kind)),
                            Toast.LENGTH_LONG).show();
                } else if (!hasPhone() && kind == RingtoneManager.TYPE_RINGTONE) {
                    // Devices without telephony can still set notification and alarm sounds; only
                    // the ringtone kind is refused.
                    Toast.makeText(
                            this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra(
                            "com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM",
                            item);
                    intent.putExtra(
                            "com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getId());
                    intent.putExtra(
                            "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
                            kind);
                    startService(intent);
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    } else {
        Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage,
                        getRingtoneTypeName(kind)),
                Toast.LENGTH_LONG).show();
    }
}

/**
 * Asks the playlist manager to load the saved JSON file no older than the given age; the answer
 * comes back as a loaded or not-loaded broadcast to PlaylistManagerReceiver.
 */
private void requestPlaylistLoad(long expirationMillisecs) {
    Intent intent = new Intent(
            "com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.action.LOAD", null,
            this, Audio145794_PlaylistManager.class);
    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
            "Audio145794_playlist.json");
    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
            expirationMillisecs);
    startService(intent);
}

/**
 * Shows the current playlist in the list, creating the adapter the first time and swapping its
 * playlist afterwards, then restores the saved scroll position. With a null list view nothing
 * happens and a pending auto-play stays pending.
 */
void bindPlaylist(ListView listView) {
    if (listView != null) {
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_audio145794));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        
        // The activity's private preferences, written by saveListPosition; with nothing stored the
        // list goes to row 0 at offset 0.
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            int top = settings.getInt("listTop", 0);
            this.getListView().setSelectionFromTop(listIndex, top);
        }
        
        // Sync up our playback state to the service:
        if (autoPlayPending && playlist != null && audioService != null) {
            // Reached only when both the playlist and the service exist. Otherwise autoPlayPending
            // stays set, and a later bind, for example after the service connects, performs the
            // sync.
            boolean playingCurrentPlaylist = playlist.isSamePlaylist(audioService
                    .getPlaylist());
            // Start the first track when the service is not busy with this list:
            if (audioService.isStopped()
                    || (audioService.isPaused() && !playingCurrentPlaylist)) {
                // Either the service is stopped, or it is paused on another playlist. Both cases
                // start from index 0.
                playTrack(0);
            }
            
            // Cleared only after the check, so auto-play runs at most once per fresh create even
            // when the service is already busy.
            autoPlayPending = false;
        }
    }
}

/**
 * Fills the info dialog fields for an item. Artist, album and year are always cleared, and the
 * description always comes from the item.
 */
void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
    if (metadata != null && metadata != TrackMetadata.empty()) {
        
        final String sep = System.getProperty("line.separator");
        // A song title is put two line breaks under the item title; for example Radio X and Tune
        // give Radio X, a blank line, then Tune.
        if (metadata.getSongTitle().length() > 0)
            trackInfoTitle = item.getTitle() + sep + sep + metadata.getSongTitle();
        else
            trackInfoTitle = item.getTitle();
        // Five lines: online when the status is not zero and offline otherwise, current and unique
        // listeners, peak, maximum and bitrate.
        trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                        : getString(R.string.metadata_status_offline)).append(sep)
                .append(getString(R.string.metadata_current_listeners,
                        Integer.valueOf(metadata.getCurrentListeners()),
                        Integer.valueOf(metadata.getUniqueListeners()))).append(sep)
                .append(getString(R.string.metadata_peak_listeners,
                        Integer.valueOf(metadata.getPeakListeners()))).append(sep)
                .append(getString(R.string.metadata_max_listeners,
                        Integer.valueOf(metadata.getMaxListeners()))).append(sep)
                .append(getString(R.string.metadata_bitrate,
                        Integer.valueOf(metadata.getBitrate()))).toString();
    } else {
        // Without metadata the stream section text is empty, which hides that section in dialog 2.
        trackInfoTitle = item.getTitle();
        trackInfoShoutcast = "";
    }
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
}

/**
 * Clears the running task and item first, so the fetch counts as finished, then posts the result
 * to the handler's thread.
 */
void showTrackMetadata(AudioItem item, TrackMetadata metadata) {
    trackInfoTask = null;
    trackInfoItem = null;
    if (handler != null) {
        handler.post(new PlayItemRunnable(this, item, metadata));
    }
}
    
/**
 * Any mode other than SHUFFLE, including the default branch, shows the off icon.
 */
private void updateShuffleIndicator(ShuffleMode shuffleMode) {
    ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffleView != null) {
        switch (shuffleMode) {
        case SEQUENTIAL:
            shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
        case SHUFFLE:
            shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
        default: // SEQUENTIAL
            shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
        }
    }
}

/**
 * Applies a shuffle mode to the activity's playlist, then to the service's playlist, updates the
 * icon, stores the mode and shows the optional toast.
 */
private void setShuffleMode(ShuffleMode newValue, String toast) {
    
    if (playlist != null) {
        playlist.setShuffleMode(newValue);
        
        // Shuffling ours first lets the service's list be compared against the new order below.
        if (newValue == ShuffleMode.SHUFFLE)
            playlist.shuffle();
    }
    
    Playlist servicePlaylist = null;
    if (audioService != null) {
        servicePlaylist = audioService.getPlaylist();
    }
    
    if (servicePlaylist != null) {
        servicePlaylist.setShuffleMode(newValue);
        
        // Reshuffle the service's playlist unless it already matches ours:
        if (newValue == ShuffleMode.SHUFFLE) {
            if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
                servicePlaylist.shuffle();
        }
    }
    
    updateShuffleIndicator(newValue);
    
    SharedPreferences.Editor editor = null;
    // Stored under PLAYLIST_MODE in the file getShuffleMode reads, with commit writing it before
    // the method goes on.
    SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (settings != null) {
        editor = settings.edit();
        if (editor != null) {
            editor.putString("PLAYLIST_MODE", newValue.name());
            editor.commit();
        }
    }
    // A null or empty toast, as the options menu passes, shows nothing.
    if (toast != null && toast.length() > 0)
        showToast(toast);
}

/**
 * ONE_TRACK and ALL_TRACKS get their own icons; OFF and any other value show the off icon.
 */
private void updateRepeatIndicator(RepeatMode repeatMode) {
    ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeatView != null) {
        switch (repeatMode) {
        case OFF:
            repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
        case ONE_TRACK:
            repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
        case ALL_TRACKS:
            repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
        default: // OFF
            repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
        }
    }
}

/**
 * Applies a repeat mode to the service and the activity's playlist, updates the icon, stores it
 * under REPEAT_MODE for getRepeatMode and shows the optional toast.
 */
private void setRepeatMode(RepeatMode newValue, String toast) {

    if (audioService != null) {
        audioService.setRepeatMode(newValue);
    }
    
    if (playlist != null) {
        playlist.setRepeatMode(newValue);
    }
    
    updateRepeatIndicator(newValue);
    
    SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    SharedPreferences.Editor editor = null;
    if (settings != null) {
        editor = settings.edit();
        if (editor != null) {
            editor.putString("REPEAT_MODE", newValue.name());
            editor.commit();
        }
    }
    if (toast != null && toast.length() > 0)
        showToast(toast);
}

/**
 * The pause button shows only when playing is requested and the service is on this screen's
 * playlist; otherwise the play button shows. Buttons are looked up lazily and skipped when
 * missing.
 */
void updatePlayPauseButtons(boolean playing) {
    playing = playing && isPlayingCurrentPlaylist();
    if (playButton == null)
        playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) {
        if (playing) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }
    if (pauseButton == null)
        pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) {
        if (playing) {
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
        }
    }
}

/**
 * True only when the cache service is bound, the URI is non-empty and a file exists at the path it
 * gives for that URI.
 */
boolean isCached(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
}

/**
 * Null counts as unchanged, so a live stream with no URI shows empty metadata instead of fetching.
 */
private boolean isHtmlChanged(String html) {
    return html != null && !html.equals(lastBadHtml);
}

/**
 * Starts a track by playlist index: marks it current, hands the playlist to the service and sends
 * a play intent carrying the index. The item is read through the list adapter, so the adapter must
 * already be set; with no item or no service nothing is sent.
 */
private void playTrack(int index) {
    if (playlist != null) playlist.setCurrentIndex(index);
    AudioItem item = (AudioItem) getListAdapter().getItem(index);
    if (item != null && audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoPlay(false);
        Intent intent = new Intent(audioService.getPlayAction(), null,
                this, audioService.getClass());
        intent.putExtra(
                "com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                index);
        startService(intent);
        // Dropping the cached title view makes updateControls reload the title from the service,
        // since it only sets the title while this is null.
        trackTitleView = null;
        // An unbound screen binds with the same intent; a bound one refreshes the controls now.
        if (!bound) {
            bindRequested = true;
            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        } else {
            updateControls();
        }
    }
}

/**
 * Hands a playlist to the service while keeping its track position. With no list in the service it
 * is installed as is; when the service holds this screen's own playlist object, only the player
 * state is copied first; a different playlist is refused and the service keeps its list.
 */
void setServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
        Playlist curPlaylist = audioService.getPlaylist();
        if (curPlaylist != null) {
            if (curPlaylist != playlist) {
                // Same playlist in a different object: the service's index is kept if the new list
                // has the same item there; otherwise the current item is searched by identity,
                // then by URI. Example: playing index 3 whose item now sits at 5 gives 5; an index
                // still -1 after the search leaves the new list's index unchanged.
                if (curPlaylist.isSamePlaylist(newPlaylist)) {
                    int curIndex = curPlaylist.getCurrentIndex();
                    int newIndex;
                    if (curIndex == -1
                            || !newPlaylist.isValidIndex(curIndex)
                            || !AudioItem.isSame(newPlaylist
                                    .getItem(curIndex), audioService
                                    .getCurrentItem())) {
                        newIndex = -1;
                        AudioItem currentItem = audioService
                                .getCurrentItem();
                        if (currentItem != null) {
                            newIndex = newPlaylist
                                    .indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist
                                        .indexOfUri(currentItem.getUri());
                            }
                        }
                    } else {
                        newIndex = curIndex;
                    }
                    
                    if (newPlaylist.isValidIndex(newIndex))
                        newPlaylist.setCurrentIndex(newIndex);
                    
                } else {
                    return;
                }
            }
            // Copied so the new list carries the service's player state.
            newPlaylist.setPlayerState(audioService.getState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.refresh();
    }
}

/**
 * Creates the reused toast on first use; null or empty text shows nothing.
 */
private void showToast(String text) {
    if (text != null && text.length() > 0) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }
}

/**
 * Maps a RingtoneManager type to its display name; TYPE_ALL or any other value throws
 * IllegalArgumentException.
 */
private String getRingtoneTypeName(int type) {
    switch (type) {
    case RingtoneManager.TYPE_ALL:
        throw new IllegalArgumentException("Invalid type: "
                + type);
    case RingtoneManager.TYPE_RINGTONE:
        return getString(R.string.ringtone);
    case RingtoneManager.TYPE_NOTIFICATION:
        return getString(R.string.notification_sound);
    case RingtoneManager.TYPE_ALARM:
        return getString(R.string.alarm_sound);
    }
    throw new IllegalArgumentException("Invalid type: "
            + type);
}

private void setTotalTime(String timeText) {
    if (totalTimeView == null) totalTimeView = (TextView) findViewById(R.id.time_total);
    if (totalTimeView != null) totalTimeView.setText(timeText);
}

final void setCurrentTime(String timeText) {
    if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
    if (currentTimeView != null) currentTimeView.setText(timeText);
}

/**
 * Rebuilds the playlist from this screen's resource arrays through the playlist manager. A fresh
 * playlist carrying the stored modes and this class as owner goes into the manager's static slot,
 * and an EXPAND intent names the four track arrays and the file to save to afterwards. The spinner
 * shows until the expanded or error broadcast arrives; if no playlist is built, a toast shows and
 * the current playlist is bound again.
 */
final void expandPlaylist() {
    Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.action.EXPAND",
            null, this.getApplicationContext(),
            Audio145794_PlaylistManager.class);
    Playlist p = new PlaylistBuilder(this)
            .setName("Audio145794/playlist_609341_499528_145794")
            .setSource(PlaylistSource.AUTOMATIC)
            .setShuffleMode(this.getShuffleMode())
            .setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName())
            .build();
    if (p != null) {
        Audio145794_PlaylistManager.setPlaylist(p);
        intent.putExtra(
                "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio145794_track_files);
        intent.putExtra(
                "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio145794_track_titles);
        intent.putExtra(
                "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio145794_track_descriptions);
        intent.putExtra(
                "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio145794_track_types);
        intent.putExtra(
                "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                "Audio145794_playlist.json");
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        showRefreshProgress();
    } else {
        Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
        bindPlaylist(getListView());
    }
}

/**
 * statusText is updated even when the view is missing, so receivers and saved state see the latest
 * title.
 */
final void setTrackTitle(String title) {
    statusText = title;
    if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
    if (trackTitleView != null) trackTitleView.setText(title);
}

/**
 * Returns the stored repeat mode, OFF when none is stored. A stored name that is not a RepeatMode
 * constant makes valueOf throw. Because valueOf never returns null, the playlist and service
 * fallbacks run only when no preferences object is returned.
 */
final RepeatMode getRepeatMode() {
    RepeatMode repeatMode = null;
    SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (settings != null) {
        repeatMode = RepeatMode.valueOf(
                settings.getString("REPEAT_MODE",
                RepeatMode.OFF.name()));
    }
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
 * Same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
 */
final ShuffleMode getShuffleMode() {
    ShuffleMode shuffleMode = null;
    
    SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (settings != null) {
        shuffleMode = ShuffleMode.valueOf(
                settings.getString("PLAYLIST_MODE",
                ShuffleMode.SEQUENTIAL.name()));
    }
    if (shuffleMode == null) {
        if (playlist != null) {
            shuffleMode = playlist.getShuffleMode();
        } else if (audioService != null) {
            shuffleMode = audioService.getShuffleMode();
        } else {
            shuffleMode = ShuffleMode.SEQUENTIAL;
        }
    }
    return shuffleMode;
}

/**
 * Stores the first visible row and its pixel offset, plus the playlist's player state and current
 * index. Example: row 12 scrolled 30 pixels above the top stores 12 and -30, which bindPlaylist
 * passes to setSelectionFromTop.
 */
private void saveListPosition() {
    int listIndex = this.getListView()
            .getFirstVisiblePosition();
    View v = this.getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    
    SharedPreferences settings = getPreferences(0);
    if (settings != null) {
        SharedPreferences.Editor editor = settings.edit();
        if (editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", top);
            if (playlist != null) {
                editor.putString("playerState", playlist.getPlayerState().name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
        }
    }
}

/**
 * False when unbound, without a playlist, or when the service holds a different playlist.
 */
final boolean isPlayingCurrentPlaylist() {
    return audioService != null && playlist != null && playlist
            .isSamePlaylist(audioService.getPlaylist());
}

/**
 * Stops the ticker and shows the clock; does nothing until the clock view has been looked up.
 */
void showCurrentTime() {
    if (progressTicker != null && currentTimeView != null) {
        progressTicker.stop();
        currentTimeView.setVisibility(View.VISIBLE);
    }
}

/**
 * A missing telephony service counts as having a phone; only PHONE_TYPE_NONE counts as none.
 */
private boolean hasPhone() {
    TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)
        return true;
    return false;
}

/**
 * Builds the share text in order of preference: the service's now-playing text unless it is the
 * no-track text, plus the URI when the item shares it; else the playlist's current item; else
 * listening to the app name.
 */
private Intent createShareIntent() {
    String currentTrackText = "";
    if (audioService != null && audioService.hasTrack()) {
        String title = audioService.getNowPlayingText();
        if (title != null && title.length() > 0
                && !title.equals(getString(R.string.no_track))) {
            currentTrackText = getString(R.string.listening_to, title);
        }
        AudioItem item = audioService.getCurrentItem();
        if (item != null && item.shouldShareUri()) {
            if (currentTrackText.length() > 0)
                currentTrackText += " ";
            currentTrackText += item.getUri();
        }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        currentTrackText = buildNowPlayingText(playlist.getCurrentItem());
    }
    if (currentTrackText.length() == 0)
        currentTrackText = getString(R.string.listening_to, 
                ActionBarHelper.getAppName(this, themeId));
    
    Intent shareIntent = new Intent(
            android.content.Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackText);
    return shareIntent;
}

/**
 * Shows the spinner in the refresh item, or records the request for onCreateOptionsMenu when the
 * item does not exist yet.
 */
private void showRefreshProgress() {
    if (refreshItem != null) {
        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        progressPending = false;
    } else {
        progressPending = true;
    }
}

/**
 * Looks up the seek bar if needed and sets it and the clock back to zero.
 */
void resetProgress() {
    if (seekBar == null) seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
        seekBar.setProgress(0);
    }

    setCurrentTime("0:00");
}

/**
 * Also clears any pending request, so a later menu creation does not start the spinner.
 */
final void hideRefreshProgress() {
    if (refreshItem != null) {
        refreshItem.setActionView(null);
    }
    progressPending = false;
}

/**
 * Syncs the seek bar, clock, title and buttons with the service. The bar is enabled only when the
 * service is on this screen's playlist; its maximum is the duration and its progress the position,
 * with -1 shown as 0:00. While playing, the progress updater is posted after one second. A new
 * change listener is set on every call.
 */
final void updateControls() {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
        if (audioService != null && isPlayingCurrentPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());

                // Only a dropped title view, as after playTrack or onStop, makes this reload the
                // title.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int curPos = audioService.getPosition();
                if (curPos != -1) {
                    seekBar.setProgress(curPos);
                    setCurrentTime(TimeFormatter.format(curPos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                
                int maxPos = audioService.getDuration();
                if (maxPos != -1) {
                    setTotalTime(TimeFormatter.format(maxPos));
                } else {
                    setTotalTime("0:00");
                }

                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            seekBar
                    .setOnSeekBarChangeListener(new SeekBarChangeListener(this));
            updatePlayPauseButtons(audioService.isPlaying());

        } else {
            seekBar.setEnabled(false);
        }
    }
}

/**
 * Puts the playlist in the manager's static slot, the same slot the load and expand paths use,
 * then starts the SAVE intent for the JSON file.
 */
final void savePlaylist() {
    Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.action.SAVE",
            null, this, Audio145794_PlaylistManager.class);
    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
            "Audio145794_playlist.json");
    Audio145794_PlaylistManager.setPlaylist(playlist);
    startService(intent);
}

void startTicker() {
    if (progressTicker != null)
        progressTicker.start();
}

/**
 * Redraws both mode icons from the stored modes.
 */
void refreshModeIndicators() {
    updateShuffleIndicator(this.getShuffleMode());
    updateRepeatIndicator(this.getRepeatMode());
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
}

/**
 * The lifecycle helper sees the back press before the default handling finishes the screen.
 */
@Override
public void onBackPressed() {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
}

/**
 * Handles the control buttons and mode boxes. Play pushes the playlist to the service and plays
 * its current index, or 0 without a playlist. Previous and next go through the service when it is
 * on this playlist; otherwise they only move this playlist's cursor and redraw the list, without
 * playing.
 */
@Override
public void onClick(View v) {
    if (v != null) {
        int id = v.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                intent.putExtra(
                        "com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                        (playlist != null ? playlist
                                .getCurrentIndex() : 0));
                intent.putExtra(
                        "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
                        0);
                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null)
                startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
        } else if (id == R.id.stop) {
            if (audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass()));
        } else if (id == R.id.prev) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(), null, this,
                        audioService.getClass()));
            } else if (playlist != null) {
                playlist.previous();
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlayingCurrentPlaylist()) {
                startService(new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass()));
            } else if (playlist != null) {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle_box) {
            if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                setShuffleMode(ShuffleMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(ShuffleMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Each press steps OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
            // the new mode.
            RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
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
            }
        }
    }
}

/**
 * The menu item id is the list position set in onCreateContextMenu, and adding listOffset gives
 * the playlist index; the group id picks the action. An id of -1 and unknown groups go to the
 * default handling.
 */
@Override
public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = true;
    final int id = item.getItemId();
    if (id != -1) {
        int location = id + listOffset;
        switch (item.getGroupId()) {
        case 1: // ringtone
            if (ringtoneEnabled)
                setRingtone(location, RingtoneManager.TYPE_RINGTONE);
            break;

        case 2: // notification sound
            if (notificationEnabled)
                setRingtone(location, RingtoneManager.TYPE_NOTIFICATION);
            break;

        case 3: // alarm sound
            if (alarmEnabled)
                setRingtone(location, RingtoneManager.TYPE_ALARM);
            break;

        // Shares the chosen row's text instead of the current track's; a missing item or playlist
        // shows a toast and nothing is started.
        case 4: // share
            if (shareEnabled) {
                Intent shareIntent = null;
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(location);
                    if (selectedItem != null) {
                        String currentTrackText = "";
                        currentTrackText = buildNowPlayingText(selectedItem);
                        if (currentTrackText.length() == 0)
                            currentTrackText = getString(R.string.listening_to, 
                                    ActionBarHelper.getAppName(this, themeId));
                        shareIntent = new Intent(
                                android.content.Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrackText);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                if (shareIntent != null)
                    startActivity(shareIntent);
            }
            break;

        // Stores the row's item and shows dialog 3; onPrepareDialog then starts the fetch for it.
        case 6: // track info
            
            if (playlist != null) {
              AudioItem item2 = playlist.getItem(location);
                if (item2 != null) {
                    item2.getTrackType().isLiveStream();
                    trackInfoItem = item2;
                    showDialog(3);
                }
            }
            break;

        case 14: // play
            playTrack(location);
            break;

        case 15: // stream
            playTrack(location);
            break;

        // Only cacheable items that are not live streams are downloaded. A bound cache service is
        // called directly with true as its last argument; otherwise a DOWNLOAD intent with
        // AUTOPLAY true goes to the cache service.
        case 11: // download and play
            if (playlist != null) {
                AudioItem item3 = playlist.getItem(location);
                if (item3 != null) {
                    if (item3.isCacheable()) {
                        if (!item3.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(item3.getUri(), false, true);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.CyleRia.AghaniWarda.extra.FROM_URI",
                                        item3.getUri());
                                downloadIntent.putExtra(
                                        "com.CyleRia.AghaniWarda.extra.AUTOPLAY",
                                        true);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
            }
            break;            
        // Same as download and play, but with false as the last argument and AUTOPLAY false.
        case 12: // download
            if (playlist != null) {
                AudioItem item3 = playlist.getItem(location);
                if (item3 != null) {
                    if (item3.isCacheable()) {
                        if (!item3.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(item3.getUri(), false, false);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.CyleRia.AghaniWarda.extra.FROM_URI",
                                        item3.getUri());
                                downloadIntent.putExtra(
                                        "com.CyleRia.AghaniWarda.extra.AUTOPLAY",
                                        false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
            }
            break;

        // Needs a bound cache service; there is no intent path here.
        case 13: // cancel download
            if (playlist != null && audioCacheService != null) {
                    AudioItem item3 = playlist.getItem(location);
                if (item3 != null) {
                        audioCacheService.cancelDownload(item3.getUri());
                }
            }
            break;
            
        // Deletes the cached file directly, or through a DELETE intent when the cache service is
        // not bound.
        case 19: // delete
            if (playlist != null) {
                AudioItem item3 = playlist.getItem(location);
                if (item3 != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteCachedFile(item3.getUri());
                    } else {
                        Intent deleteIntent = new Intent(
                                "com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                                null, this.getApplicationContext(),
                                AudioCacheService.class);
                        deleteIntent.putExtra(
                                "com.CyleRia.AghaniWarda.extra.FROM_URI",
                                item3.getUri());
                        startService(deleteIntent);
                    }
                }
            }
            break;
            
        // Pause here and stop below act only when the row is the current track of the playlist the
        // service is on.
        case 16: // pause
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(location)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass()));
                }
            }
            break;

        case 17: // stop
            if (audioService != null && playlist != null) {
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(location)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass()));
                }
            }
            break;

        // On the current track the service seeks to 0 and any cached progress is cleared; on other
        // rows only cached progress is cleared, and only with a bound cache service. The list
        // redraws when something changed.
        case 18: // reset
            if (audioService != null && playlist != null) {
                boolean changed = false;
                if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(location)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    changed = true;
                    if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(location), 0);
                    }
                } else if (audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getItemUri(location), 0);
                    changed = true;
                }
                if (changed) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                }
            }
            break;

            default:
                handled = super.onContextItemSelected(item);
        }
    } else {
        handled = super.onContextItemSelected(item);
    }
    return handled;
}


/**
 * Builds the screen, wires the controls, restores saved state and starts getting the playlist,
 * either directly from resources or through the playlist manager.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
        stub.setLayoutResource(R.layout.music_controls);
        // -1 is View.NO_ID, so the inflated controls keep their own layout id.
        stub.setInflatedId(-1);
        View v = stub.inflate();
        if (v == null) {
            stub.setVisibility(View.GONE);
        } else {
            TextView colored = (TextView) v.findViewById(R.id.track_title);
            if (colored != null) {
                // A parse failure is caught and the layout's own color stays.
                try { colored.setTextColor(ColorParser.parse("#bebebe")); }
                catch (IllegalArgumentException e) {}
            }
        }
    }
    if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
    if (playButton != null) playButton.setOnClickListener(this);
    if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
    if (pauseButton != null) pauseButton.setOnClickListener(this);
    ImageButton button = (ImageButton) findViewById(R.id.prev);
    if (button != null) button.setOnClickListener(this);
    button = (ImageButton) findViewById(R.id.next);
    if (button != null) button.setOnClickListener(this);
    
    View modeButton = findViewById(R.id.indicator_shuffle_box);
    if (modeButton != null) {
        modeButton.setOnClickListener(this);
    }
    modeButton = findViewById(R.id.indicator_repeat_box);
    if (modeButton != null) {
        modeButton.setOnClickListener(this);
    }
    
    if (themeId == -1)
        themeId = ActionBarHelper.getThemeId(this);
    
    // Set up the ActionBar and apply our theme to it:
    ActionBar bar = this.getSupportActionBar();
    if (bar != null) {
        ActionBarHelper.configure(bar,
                false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
        ActionBarHelper.applyTheme(this, bar, themeId);
    }

    ListView listView = getListView();
    registerForContextMenu(listView);
    
    backgroundView = (ImageView) findViewById(R.id.background_image);
    if (backgroundView != null) {
        ImageLoader.load(backgroundView, getResources(),
                R.drawable.audio145794_background_image);
    }

    // Restore our saved state:
    boolean restoringTrackInfo = false;
    if (savedInstanceState != null) {
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

        lastBadHtml = savedInstanceState.getString("LastBad7Html");
        String debugHtml = "got mLastBad7Html: " + lastBadHtml;
        
        trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        // True when info was being fetched or shown, which makes the playlist load below use a
        // maximum age of zero.
        restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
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
                
        progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");

    }
    
    // Only a fresh create auto-plays; a recreated screen, for example after rotation, keeps
    // whatever the service is doing.
    autoPlayPending = savedInstanceState == null;

    // Load the playlist unless the PlaylistManager is already working on it:
    if (!Audio145794_PlaylistManager.isLoadingOrExpanding(this)) {
        playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio145794_track_types, R.array.Audio145794_track_files);
        if (playlistExpandable) {
            needRefreshAction = true;
            // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day; with track info open or being fetched
            // the age passed is 0.
            requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 1000 * 60 * 60 * 24 : 0);
        } else {
            // A non-expandable playlist is built straight from the four track arrays and bound at
            // once, with no manager round trip.
            playlist = new PlaylistBuilder(this)
            .setName("Audio145794/playlist_609341_499528_145794")
                    .setTracks(this, R.array.Audio145794_track_files,
                    R.array.Audio145794_track_titles,
                    R.array.Audio145794_track_descriptions,
                            R.array.Audio145794_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setShuffleMode(this.getShuffleMode())
                    .setRepeatMode(this.getRepeatMode())
                    .setOwner(this.getClass().getName())
                    .build();
            bindPlaylist(listView);
        }
    } else { // PlaylistManager is already loading or expanding:
        // On a fresh create the expandable flag is computed here; a recreated screen keeps the
        // saved one. The manager's result arrives through the receiver registered in onStart.
        if (savedInstanceState == null) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145794_track_types, R.array.Audio145794_track_files);
            needRefreshAction = playlistExpandable;
        }
        if (Audio145794_PlaylistManager.isExpanding(this))
            showRefreshProgress();
    }
    
    // Volume keys on this screen change the music stream.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
    
    ActionBarHelper.init(this);
    
    WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display d = w.getDefaultDisplay();
    if (d != null) {
        displayRotation = d.getRotation(); // Save the initial screen rotation
    }
}

/**
 * Context menu items use the list position as their id; onContextItemSelected adds listOffset
 * back. Entries appear only for a valid playlist index, and the ringtone entry also needs a phone.
 */
@Override
public void onCreateContextMenu(ContextMenu menu, View v,
        ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    final int location = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(location)) {
        AudioItem selectedItem = playlist.getItem(location);
        if (selectedItem != null) {
            menu.setHeaderTitle(selectedItem.getTitle());
            menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (ringtoneEnabled && hasPhone())
            menu.add(1, info.position, 0,
                    R.string.audio_context_menu_ringtone);
        if (notificationEnabled)
            menu.add(2, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
        if (alarmEnabled)
            menu.add(3, info.position, 0,
                    R.string.audio_context_menu_alarm_sound);
        if (shareEnabled)
            menu.add(4, info.position, 0,
                    R.string.audio_context_menu_share);
    }
}

/**
 * Dialog 0 is the about box, 2 shows track info with its own OK and cancel listeners, and 3 is an
 * indeterminate progress dialog while info is fetched. As managed dialogs they are created once
 * per id, while onPrepareDialog runs before every showing.
 */
@Override
protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
    case 0: // about
        dialog = AboutDialogs.createAboutDialog(this);
        break;
    case 2: // track info
        LayoutInflater factory = LayoutInflater.from(this);
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(
                        android.R.string.ok, new DismissClickListener(this))
                .setOnCancelListener(new LoadingCancelListener(this))
                .create();
        break;
    case 3: // getting track info
        dialog = new ProgressDialog(this);
        ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
        ((ProgressDialog) dialog).setIndeterminate(true);
        ((ProgressDialog) dialog).setOnCancelListener(
                new LoadTaskCancelListener2(this));
        break;
    default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
}

/**
 * The share provider gets the share text as it stands when the menu is created. The refresh item
 * stays only when needRefreshAction is set, and a spinner requested before the menu existed is
 * started now.
 */
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater mi = this.getSupportMenuInflater();
    mi.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
            ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
            if (shareProvider != null) {
                shareProvider.setShareHistoryFileName("share_history.xml");
                Intent shareIntent = createShareIntent();
                shareProvider.setShareIntent(shareIntent);
            }
        }
    } else {
        menu.removeItem(R.id.share);
    }
    mi.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction) {
        refreshItem = menu.findItem(R.id.refresh);
        if (progressPending) showRefreshProgress();
    } else {
        refreshItem = null;
        menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
}

/**
 * Cancels the info fetch with interruption, drops the service reference and clears the background
 * image's drawables.
 */
@Override
protected void onDestroy() {
    LifecycleHelper.onDestroy(this);
    
    super.onDestroy();

    AudioService service = audioService;
    
    // Stop loading the track info:
    if (trackInfoTask != null) {
        trackInfoTask.cancel(true);
        trackInfoTask = null;
    }
    trackInfoItem = null;
    this.audioService = null;
    if (backgroundView != null) {
        backgroundView.setImageDrawable(null);
        backgroundView.setBackgroundDrawable(null);
        backgroundView = null;
    }
}

/**
 * Plays the clicked row's playlist index; a negative index is ignored.
 */
@Override
protected void onListItemClick(ListView list, View view, int position, long id) {   
    final int location = position + listOffset;
    if (location >= 0) {
        playTrack(location);
    }
    super.onListItemClick(list, view, position, id);
}

/**
 * Refresh saves the scroll position before expanding, so bindPlaylist restores it when the new
 * list arrives. Shuffle items leave handled false, so the item still goes on to the helper and the
 * default handling; repeat items count as handled only with a playlist.
 */
@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    switch (item.getItemId()) {
    case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        break;
    case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
    case R.id.shuffle_mode_on:
        setShuffleMode(ShuffleMode.SHUFFLE, null);
        handled = false;
        break;
    case R.id.shuffle_mode_off:
        setShuffleMode(ShuffleMode.SEQUENTIAL, null);
        handled = false;
        break;
    case R.id.repeat_mode_off:
        if (playlist != null) {
            setRepeatMode(RepeatMode.OFF, null);
            handled = true;
        } else {
            handled = false;
        }
        break;
    case R.id.repeat_mode_single:
        if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
        } else {
            handled = false;
        }
        break;
    case R.id.repeat_mode_all:
        if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
        } else {
            handled = false;
        }
        break;
    case R.id.stop:
        if (audioService != null) {
            startService(new Intent(audioService.getStopAction(), null, this,
                    audioService.getClass()));
        }
        handled = true;
        break;
    case R.id.goto_current_track: {
        if (playlist != null) {
            AudioService service = audioService;
        }
        Toast.makeText(this, R.string.no_current_track,
                Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }
    default:
        handled = false;
    }
    if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item))
        return true;
    return false;
}

/**
 * Saves the scroll position, player state and current index on every pause.
 */
@Override
protected void onPause() {
    LifecycleHelper.onPause(this);
    
    super.onPause();
    saveListPosition();
    retainingConfig = false;
}

/**
 * Dialog 2 is filled only while showingTrackInfo is set and its view exists, and each section with
 * an empty value is hidden with its heading and line. Dialog 3 starts fetching info for
 * trackInfoItem. A live stream fetches metadata only when its URI differs from lastBadHtml, and
 * otherwise shows empty metadata. An asset is opened from the assets under the playlist folder,
 * and anything else is fetched as a stream. With no item, an error runnable is posted.
 */
@Override
protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
        if (showingTrackInfo && trackInfoView != null) {
            
            TextView titleText = (TextView) trackInfoView
                    .findViewById(R.id.title_text);
            if (titleText != null) {
                // A missing title shows the no-title text rather than an empty line.
                if (trackInfoTitle != null
                        && trackInfoTitle.length() > 0) {
                    titleText.setText(trackInfoTitle);
                } else {
                    titleText.setText(getString(R.string.track_has_no_title));
                }
            }

            View albumHeading;
            View artistHeading;
            View yearHeading;
            View shoutcastHeading;
            View descriptionHeading;

            View line;
            TextView textView;

            artistHeading = trackInfoView
                    .findViewById(R.id.artist_heading);
            line = trackInfoView
                    .findViewById(R.id.artist_line);
            textView = (TextView) trackInfoView
                    .findViewById(R.id.artist_text);
            if (trackInfoArtist != null
                    && trackInfoArtist.length() > 0) {
                if (artistHeading != null)
                    artistHeading.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoArtist);
                    textView.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null)
                    artistHeading.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }
            
            albumHeading = trackInfoView
                    .findViewById(R.id.album_heading);
            line = trackInfoView
                    .findViewById(R.id.album_line);
            textView = (TextView) trackInfoView
                    .findViewById(R.id.album_text);
            if (trackInfoAlbum != null
                    && trackInfoAlbum.length() > 0) {
                if (albumHeading != null)
                    albumHeading.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoAlbum);
                    textView.setVisibility(View.VISIBLE);
                }        
            } else {
                if (albumHeading != null)
                    albumHeading.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }
            
            yearHeading = trackInfoView
                    .findViewById(R.id.year_heading);
            line = trackInfoView
                    .findViewById(R.id.year_line);
            textView = (TextView) trackInfoView
                    .findViewById(R.id.year_text);
            if (trackInfoYear != null
                    && trackInfoYear.length() > 0) {
                if (yearHeading != null)
                    yearHeading.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoYear);
                    textView.setVisibility(View.VISIBLE);
                }        
            } else {
                if (yearHeading != null)
                    yearHeading.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }
            
            shoutcastHeading = trackInfoView
                    .findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textView = (TextView) trackInfoView
                    .findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null
                    && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null)
                    shoutcastHeading.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoShoutcast);
                    textView.setVisibility(View.VISIBLE);
                }        
            } else {
                if (shoutcastHeading != null)
                    shoutcastHeading.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }
            
            descriptionHeading = trackInfoView
                    .findViewById(R.id.description_heading);
            line = trackInfoView
                    .findViewById(R.id.description_line);
            textView = (TextView) trackInfoView
                    .findViewById(R.id.description_text);
            if (trackInfoDescription != null
                    && trackInfoDescription.length() > 0) {
                if (descriptionHeading != null)
                    descriptionHeading.setVisibility(View.VISIBLE);
                if (line != null)
                    line.setVisibility(View.VISIBLE);
                if (textView != null) {
                    textView.setText(trackInfoDescription);
                    textView.setVisibility(View.VISIBLE);
                    final ScrollView scrollView = (ScrollView) trackInfoView
                            .findViewById(R.id.scrollview);
                    // Posted to run after this method returns, once the description text is in
                    // place.
                    if (scrollView != null)
                        scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                }
            } else {
                if (descriptionHeading != null)
                    descriptionHeading.setVisibility(View.GONE);
                if (line != null)
                    line.setVisibility(View.GONE);
                if (textView != null)
                    textView.setVisibility(View.GONE);
            }
        }
    } else if (id == 3) {
        final AudioItem item = trackInfoItem;
        if (item != null) {
            if (item.getTrackType().isLiveStream()) {
                String uri = item.getUri();
                if (isHtmlChanged(uri)) {
                    trackInfoItem = item;
                    AlternateAudioItemErrorListener listener = new AlternateAudioItemErrorListener(this, item);
                    MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                    // Kept in trackInfoTask so onDestroy can cancel the fetch.
                    trackInfoTask = fetchTask;
                    fetchTask.execute(item.getUri());
                } else {
                    showTrackMetadata(item, TrackMetadata.empty());
                }
            } else {
                trackInfoItem = item;
                AlternateAudioItemLoadedCallback callback = new AlternateAudioItemLoadedCallback(this, item);
                if (item.isAsset()) {
                    trackInfoTask = new MetadataLoadTask(callback);
                    try {
                        String baseFilename = item.getUri();
                        if (playlist == null)
                            throw new IOException("No playlist");
                        // Example: folder f and URI a.mp3 open f/a.mp3 from the assets; a null or
                        // empty folder opens the URI as given. A missing playlist takes the same
                        // failure path as a missing asset.
                        String folder = playlist.getId();
                        String fullFilename = baseFilename;
                        if (folder != null && !"".equals(folder)) {
                            fullFilename = folder + "/"
                                    + baseFilename;
                        }
                        ((MetadataLoadTask) trackInfoTask)
                                .execute(getAssets()
                                        .openFd(fullFilename));
                    } catch (IOException e) {
                        // On failure the fetch is cleared and a runnable holding the item is
                        // posted to the handler.
                        e.printStackTrace();
                        trackInfoTask = null;
                        trackInfoItem = null;
                        if (handler != null)
                            handler.post(new TrackInfoLoadedRunnable(this, item));
                    }
                } else {
                    StreamFetchTask streamTask = new StreamFetchTask(callback);
                    trackInfoTask = streamTask;
                    streamTask.execute(item.getUri());
                }
            }
        } else if (handler != null) {
            handler.post(new TrackInfoErrorRunnable3(this));
        }
    }
}

/**
 * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu is
 * prepared; unknown repeat values check the off entry.
 */
@Override
public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeItem != null) {
        SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
        if (shuffleModeMenu != null) {
            ShuffleMode mode = this.getShuffleMode();
            MenuItem currentModeItem = shuffleModeMenu.findItem(mode == ShuffleMode.SEQUENTIAL ? 
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if (currentModeItem != null)
                currentModeItem.setChecked(true);
        }
    }
    MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    if (repeatModeItem != null) {
        SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
        if (repeatModeMenu != null) {
            final RepeatMode repeatMode = getRepeatMode();
            final int id;
            switch (repeatMode) {
            case OFF:
                id = R.id.repeat_mode_off;
                break;
            case ONE_TRACK:
                id = R.id.repeat_mode_single;
                break;
            case ALL_TRACKS:
                id = R.id.repeat_mode_all;
                break;
            default:    
                id = R.id.repeat_mode_off;
            }
            MenuItem currentModeItem = repeatModeMenu.findItem(id);
            if (currentModeItem != null)
                currentModeItem.setChecked(true);
        }
    }
    return super.onPrepareOptionsMenu(menu);
}

/**
 * Only an expandable playlist is refreshed here: an EXPANDED manager status runs the expansion
 * again, SAVED reloads the file with a one-day maximum age, and other statuses do nothing.
 */
@Override
protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
        LifecycleHelper.onRestart();
        PlaylistStatus playlistStatus = Audio145794_PlaylistManager.readStatus(this);
        if (playlistStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (playlistStatus == PlaylistStatus.SAVED) {
            requestPlaylistLoad(1000 * 60 * 60 * 24);
        }
    }
}

/**
 * Keeps the list state until onResume applies it.
 */
@Override
protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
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
 * The flag set here is cleared again in onPause.
 */
@Override
public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
}

/**
 * The scroll offset is taken only while the info dialog is showing and its view exists. Keys must
 * match those read in onCreate, including LastBad7Html.
 */
@Override
public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
 
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);

    if (trackInfoItem != null)
        outState.putParcelable("GettingTrackInfo", trackInfoItem);
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo) {
        if (trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
}

/**
 * Binds the audio service once per start, registers the three receivers when they are not already
 * registered, and syncs the controls, which disables the seek bar while no service is held.
 */
@Override
protected void onStart() {

    super.onStart();
    
    LifecycleHelper.onStart(this);
    
    // Tell our ActionBar what our theme is:
    ActionBarHelper.updateActionBar(this.getSupportActionBar(), themeId);

    streamType = PodcastPreferences.getStreamType(this);

    if (!bound && !bindRequested) {
        bindRequested = true;
        Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this,
                AudioService.class);
        // Player type 0 matches the type the play button sends with its play intents.
        serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
        bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    
    if (audioServiceReceiver == null) {
        IntentFilter filter = new IntentFilter(
                "com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
        filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
        filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
        filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new Audio145794$AudioServiceReceiver(this);
        if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
        }
    }
    
    if (setRingtoneReceiver == null) {
        IntentFilter filter = new IntentFilter(
                "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        setRingtoneReceiver = new Audio145794$SetRingtoneReceiver(this);
        if (setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, filter);
        }
    }
    
    if (playlistManagerReceiver == null) {
        IntentFilter filter = new IntentFilter(
                "com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_LOADED");
        filter.addAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_SAVED");
        filter.addAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        filter.addAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistManagerReceiver = new Audio145794$PlaylistManagerReceiver(this);
        if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
        }
    }
    
    updateControls();
}

/**
 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels the
 * cache status task, unbinds and unregisters everything onStart set up. Only non-null receivers
 * are unregistered, since unregistering one that is not registered throws. Cached views are
 * dropped so they are looked up again after a restart.
 */
@Override
protected void onStop() {
    super.onStop();
    
    if (playlistExpandable && !Audio145794_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
    }
    
    if (cacheStatusTask != null) {
        cacheStatusTask.cancel(true);
        cacheStatusTask = null;
    }

    if (bound) {
        unbindService(audioConnection);
        bound = false;
        bindRequested = false;
    }

    if (audioServiceReceiver != null) {
        unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
    }
    
    if (setRingtoneReceiver != null) {
        unregisterReceiver(setRingtoneReceiver);
        setRingtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
        unregisterReceiver(playlistManagerReceiver);
        playlistManagerReceiver = null;
    }
    
    trackTitleView = null;
    seekBar = null;
    
    hideRefreshProgress();

    LifecycleHelper.onStop(this);
}

@Override
protected void onUserLeaveHint() {
    AudioService service = audioService;
}

}
