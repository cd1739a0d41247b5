/*
 * Displays a fixed set of tracks, defined by resource arrays, as a list with player controls, and
 * drives a separately bound playback service from it. Playlist content is either built directly in
 * onCreate or, for expandable lists, requested from Audio145702_PlaylistManager with LOAD, EXPAND
 * or SAVE intents. The results come back through Audio145702$PlaylistManagerReceiver and the
 * manager's static current-playlist slot. Service broadcasts reach
 * Audio145702$AudioServiceReceiver, which updates the seek bar, title and buttons through
 * package-level fields and the static helpers in the second half of the class. onStart binds the
 * service and registers the three receivers, and onStop saves, unbinds and unregisters them, so
 * broadcasts only reach the activity between those calls.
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
import android.graphics.drawable.Drawable;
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

public class Audio145702 extends SherlockListActivity implements View.OnClickListener 
{
    /**
     * Dialog ids used with showDialog, onCreateDialog and onPrepareDialog.
     * DIALOG_GETTING_TRACK_INFO is a progress dialog, and preparing it is what starts the metadata
     * fetch.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
    /**
     * Context-menu group ids. onCreateContextMenu puts the action in the group id and the list
     * position in the item id, and onContextItemSelected switches on getGroupId. As case labels of
     * one switch they must stay distinct, which the compiler enforces. Overlap with the dialog ids
     * does not matter because those are used separately.
     */
    private static final int MENU_ITEM_DELETE = 19;
    private static final int MENU_ITEM_CACHE = 12;
    private static final int MENU_ITEM_CANCEL_DOWNLOAD = 13;
    private static final int MENU_ITEM_STREAM = 14;
    private static final int MENU_ITEM_RINGTONE = 1;
    private static final int MENU_ITEM_NOTIFICATION_SOUND = 2;
    private static final int MENU_ITEM_ALARM_SOUND = 3;
    private static final int MENU_ITEM_SHARE = 4;
    private static final int MENU_ITEM_PLAY = 15;
    private static final int MENU_ITEM_PAUSE = 16;
    private static final int MENU_ITEM_STOP = 17;
    private static final int MENU_ITEM_CLEAR_PLAYED = 18;
    private static final int MENU_ITEM_TRACK_INFO = 6;
    private static final int MENU_ITEM_CACHE_AND_PLAY = 11;
    
    /**
     * The same file name goes with the LOAD, EXPAND and SAVE requests, so all three name one
     * stored playlist.
     */
    private static final String STOPPED_PLAYLIST_FILENAME = "Audio145702_playlist.json";
    
    private ImageView backgroundImageView;
    
    /**
     * True only when onCreate ran without saved state. updateListView uses it once to decide
     * whether to start track 0 and then clears it, so recreation with saved state does not restart
     * playback.
     */
    boolean initialLaunch;
    
    /**
     * Set when the framework asks to retain a non-configuration instance and cleared again in
     * onPause.
     */
    private boolean configurationRetained;
    /**
     * ListView state captured in onSaveInstanceState or read back in onRestoreInstanceState.
     * onResume applies it once and then sets it to null.
     */
    private Parcelable listState;
    
    /**
     * The playlist shown in the list. It is null until onCreate builds it or a playlist manager
     * broadcast delivers it, so callers check it first. isPlayingPlaylist compares it with the
     * service's playlist to decide whether the controls mirror playback.
     */
    Playlist playlist;
    /**
     * Background task fetching track info for the dialog. showTrackInfo clears it when a result
     * arrives, and onDestroy cancels it with interruption.
     */
    InfoTask metadataLoadTask;
    PlaylistLoader pendingAdapterTask;
    /**
     * Track whose info is being fetched. onSaveInstanceState stores it, and a restored value makes
     * onCreate request the playlist with a maximum age of zero.
     */
    AudioItem pendingTrackItem;
    
    /**
     * Compared with a live stream's URI before its metadata is fetched; an equal value skips the
     * fetch. As a volatile field, a write from any thread is visible to readers on other threads.
     * It is saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    private CacheRefreshAsyncTask cacheStateTask;
    
    /**
     * The seek bar and time views are looked up lazily by the methods that write them. onStop
     * drops seekBar and trackTitleView, so the next refresh finds the current views again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Last text given to setTrackTitle. The service receiver compares it with the no_track string
     * before clearing the title, and it survives recreation under the StatusText key.
     */
    String statusText;
    
    /**
     * -1 means the theme has not been read yet. onCreate then asks ActionBarHelper, and the value
     * is reused for the action bar and for the app name in share texts.
     */
    int themeIndex = -1;
    
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType playerMode = StreamType.STREAM;
    
    /**
     * Single toast reused by showToast, so each message replaces the text of the same toast.
     */
    private Toast toast = null;
    
    /**
     * Playback service, or null before it is available and after onDestroy. Callers test it,
     * directly or through isPlayingPlaylist, before use.
     */
    AudioService audioService;
    private Audio145702$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService cacheService;
    private Audio145702$SetRingtoneReceiver setRingtoneReceiver;
    
    /**
     * serviceBound and serviceBindRequested together limit bindService calls. onStart binds only
     * when neither is set, playTrackAt binds when not bound, and onStop resets both after
     * unbinding.
     */
    boolean cacheServiceBound;
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    /**
     * Gates for the context menu's ringtone, notification, alarm and share entries. They are
     * checked when the menu is built and again when an entry is chosen.
     */
    private boolean canSetRingtone = true;
    private boolean canSetNotificationSound = true;
    private boolean canSetAlarmSound = true;
    private boolean canShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the menu.
     */
    private boolean showShareAction = true;
    private Audio145702$PlaylistManagerReceiver playlistManagerReceiver;
    
    boolean blinkVisible = false;
    /**
     * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * shows the spinner once it finds the item. Saved as StartProgressWhenActionReady.
     */
    private boolean refreshSpinnerPending;
    private MenuItem refreshMenuItem;
    /**
     * Keeps the refresh item in the options menu. It is set for expandable playlists and saved as
     * NeedRefreshAction.
     */
    private boolean refreshActionNeeded;
    /**
     * Whether the track arrays describe a playlist the manager must expand. It switches onCreate,
     * onRestart and onStop between the manager path and the directly built playlist.
     */
    private boolean playlistExpandable;
    
    /**
     * Contents of the track info dialog, kept in fields so onSaveInstanceState can store them and
     * onPrepareDialog can fill the view after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * View inflated by onCreateDialog for the track info dialog. onPrepareDialog fills it, and
     * onSaveInstanceState reads its scroll position.
     */
    private View trackInfoView;
    
    /**
     * Handler bound to the looper of the thread that constructs the activity. Track info results
     * and errors are posted through it as runnables.
     */
    private final Handler uiHandler = new Handler();
    
    /**
     * Added to list positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;
    
    /**
     * Display rotation recorded in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    
    /**
     * Connection passed to bindService from onStart and playTrackAt and to unbindService in
     * onStop. Android needs the same instance for both calls.
     */
    private ServiceConnection playbackConnection = new PlayerServiceConnection6(this);

    private static boolean keepScreenOnFlag = true;
    
    /**
     * Its answer for "list" is passed to ActionBarHelper.configure in onCreate as the home-as-up
     * setting.
     */
    private static ThemeHelper homeUpChecker = new ThemeHelper();

    private ServiceConnection playlistConnection = new CacheServiceConnection13(this);
    
    /**
     * Blinks the current time while paused: startProgressTimer starts it and stopProgressTimer
     * stops it and shows the time, as the player state changes.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable10(this));
    
    /**
     * refreshPlaybackUi posts this on the seek bar one second ahead each time it runs while the
     * service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable12(this);
    
    /**
     * Builds the "listening to" text for a track.
     * 
     * @param item The track to describe
     */
    private String buildTrackTitle(AudioItem item) {
        // Joins the title with whichever of artist, album and year are non-empty, in that order
        // and inside parentheses, then wraps the result in the listening_to string. A track
        // without a title is described by its URI instead. A null item yields the listening_to
        // string around empty text.
        String text = "";
        
        if (item != null) {
            String trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                text = trackTitle;
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                
                // Example: title Song, no artist, album Best and year 1999 give "Song (Best,
                // 1999)". A title with none of the three stays "Song" without parentheses.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    }
                    else {
                        if (hasYear) {
                            text += year;
                        }
                    }
                    text += ")";
                }
                // Items that allow sharing their URI get it appended after a space. This happens
                // only on the titled branch.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
            else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                }
            }
            
        }
        
        text = getString(R.string.listening_to, text);
        
        return text;
    }
    
    
    /**
     * Checks, in this order, external storage, the playlist, the index, whether the track is a
     * live stream and, for ringtones only, a phone radio. Each failure shows a long toast and
     * stops. On success SetRingtoneService receives the item, the playlist id as folder and the
     * type; SetRingtoneReceiver is registered for its RINGTONE_SET and ERROR actions. The failure
     * toasts call getRingtoneTypeLabel, which throws for any type other than the three
     * RingtoneManager ones.
     */
    private void requestSetRingtone(int position, int type) {
        // Don't do anything if there is no external storage
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Show a toast notification saying external storage unavailable
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
        else {
            if (playlist != null) {
                // Get the playlist item corresponding
                // to the selected menu item position
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // Can't set a ringtone for a live audio stream
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!isCellularRadioPresent() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Only the ringtone type needs a phone radio; notification and alarm
                        // sounds go ahead on devices without one.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Call the background service to set the ringtone
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    // Show a toast notification saying the selected item was inaccessible
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else {
                // Show a toast notification saying the playlist was inaccessible
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
    }
    
    
    /**
     * Sends the LOAD action with the shared file name and maxAgeMillis as MAX_AGE_MILLISECS.
     * onCreate passes 24 hours, or 0 while track info is showing or pending. The receiver handles
     * PLAYLIST_LOADED by showing the list and PLAYLIST_NOT_LOADED by starting an expansion.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.action.LOAD", null, this,
                Audio145702_PlaylistManager.class);
        serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", STOPPED_PLAYLIST_FILENAME);
        serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(serviceIntent);
    }


    /**
     * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist. It then
     * restores the scroll position that saveListPosition stored in the activity's preferences: the
     * first visible row and its top offset, both 0 if never saved. A null list view skips
     * everything.
     */
    private void updateListView(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145702));
            }
            else {
                // The adapter is cast to PlaylistAdapter, so any adapter set on this list must be
                // one.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter(); 
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Scroll the list to the previously saved position
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            
            // Example: with a stopped service, or one paused on a different playlist, track 0
            // starts. A service paused on this same playlist, or one that is playing, is left
            // alone. initialLaunch is cleared only once both the playlist and the service exist,
            // so an earlier call leaves the decision to a later one.
            if (initialLaunch && playlist != null && audioService != null) {
                // Start playing if the service is active, or paused on another playlist
                boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playlistsMatch)) {
                    playTrackAt(0);
                }
                initialLaunch = false;
            }

        }
    }

    /**
     * Clears the fetch state first, so a later onSaveInstanceState no longer saves the track as
     * pending. It then posts the result, so the runnable runs on the handler's thread whichever
     * thread calls this.
     */
    private void showTrackInfo(AudioItem parentItem, TrackMetadata metadata) {
        metadataLoadTask = null;
        pendingTrackItem = null;
        // Show the track info on the UI thread
        if (uiHandler != null) {
            uiHandler.post(new TrackPreparedRunnable2(this, parentItem, metadata));
        }
    }
    
    /**
     * Updates the state of the shuffle button on the player controls.
     *
     * @param mode The current shuffle mode
     */
    private void updateShuffleIcon(ShuffleMode mode) {
        // Any mode other than SHUFFLE, through SEQUENTIAL or the default branch, shows the
        // shuffle-off icon.
        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        
        if (shuffleView != null) {
            Drawable d = null;
            
            switch (mode) {
                case SEQUENTIAL:
                    d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                    break;
                case SHUFFLE:
                    d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                    break;
                default:
                    d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                    break;
            }
            
            shuffleView.setImageDrawable(d);
        }
    }

    /**
     * Sets the shuffle mode for the group of tracks being played.
     * Also updates the shuffle indicator in the player controls.
     * The shuffle mode is persisted to the application preferences.
     *
     * @param mode The shuffle mode to use
     * @param statusText Text to display in a toast notification (e.g. "Shuffle is on")
     */
    private void setShuffleMode(ShuffleMode mode, String statusText) {
        // Store the shuffle mode in the current playlist
        if (playlist != null) {
            // Turning shuffle on reorders the activity's playlist right away. Turning it off only
            // records the mode, and no reordering runs.
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        // Also in the current service, if there is one
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        // The service's playlist is shuffled only when there is no activity playlist or its order
        // differs from the activity's. When both already hold the same order it is left as is, so
        // the list and playback keep matching.
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE &&
                    (this.playlist == null || !servicePlaylist.hasSameOrder(this.playlist))) {
                servicePlaylist.shuffle();
            }
        }
        // Show how the mode has changed
        updateShuffleIcon(mode);
        
        // Save the setting to the application preferences
        SharedPreferences settings = getSharedPreferences(
                    "com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        // Stored in the shared AudioActivity preferences under PLAYLIST_MODE, the key
        // getPlaylistMode reads. commit writes synchronously, before the toast.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Show a toast if there is any message to display
        if (statusText != null && statusText.length() > 0) {
            // Options-menu callers pass null, so only the on-screen shuffle button shows a toast.
            showToast(statusText);
        }
    }

    /**
     * Updates the state of the repeat button
     * on the player controls.
     *
     * @param mode The repeat mode to display
     */
    private void updateRepeatIcon(RepeatMode mode) {
        // OFF and the default branch show the off icon; ONE_TRACK and ALL_TRACKS each have their
        // own icon.
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatView != null) {
            Drawable d = null;
            switch (mode) {
                case OFF:
                    d = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                    break;
                case ONE_TRACK:
                    d = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                    break;
                case ALL_TRACKS:
                    d = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                    break;
                default:
                    d = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                    break;
            }
            repeatView.setImageDrawable(d);
        }
    }

    /**
     * Sets the repeat mode for the group of tracks being played.
     * Also updates the repeat indicator in the player controls.
     * The repeat mode is persisted to the application preferences.
     *
     * @param mode The repeat mode to use
     * @param statusText Text to display in a toast notification
     */
    private void setRepeatMode(RepeatMode mode, String statusText) {
        // Store the repeat mode in the current service,
        // if there is one
        if (audioService != null) {
            // Unlike setShuffleMode, the mode is set on the service itself rather than on the
            // service's playlist, and nothing is reordered.
            audioService.setRepeatMode(mode);
        }
        // Also store the repeat mode in the current playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        // Show how the mode has changed
        updateRepeatIcon(mode);
        
        // Save the setting to the application preferences
        SharedPreferences settings = getSharedPreferences(
                "com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        // Saved under REPEAT_MODE, the key getRepeatMode reads, so the mode persists beyond the
        // activity.
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // Show a toast if there is any message to display
        if (statusText != null && statusText.length() > 0) {
            showToast(statusText);
        }
    }

    /**
     * Sets the visibility of the play and pause buttons
     * on the player controls.
     *
     * @param isPlaying True if playback is occurring
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Show the pause button only while this activity's playlist is playing
        boolean showPauseButton = isPlaying && isPlayingPlaylist();
        
        // When both buttons exist, exactly one of play and pause is left visible. Each is looked
        // up once and cached, and one that cannot be found is skipped.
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
    
    /**
     * True only for a non-null value that differs from lastBadHtml. A null value never counts
     * as changed.
     */
    private boolean isMetadataChanged(String newMetadata) {
        return newMetadata != null && !newMetadata.equals(lastBadHtml);
    }

    /**
     * Marks index as current and looks the item up through the list adapter at the same index, so
     * an adapter must already be set and must list tracks in playlist order. Only with an item and
     * a service does it hand over the playlist, refresh it, turn off auto-play and send the
     * service's play action with TRACK_INDEX.
     */
    private void playTrackAt(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // Get the track to play from the list adapter
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // Pass the selected playlist to the player service.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            // Send the play action with the track index to the service
            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes the next refreshPlaybackUi write the service's
            // now-playing text, because that method sets the title only while this field is null.
            trackTitleView = null;
            // Make sure the activity is bound to the service.
            if (!serviceBound) {
                // When the activity is not bound yet, the play intent doubles as the bind intent.
                // When it is bound, the else branch refreshes the controls at once instead.
                serviceBindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // Reflect the new track in the UI
                refreshPlaybackUi();
            }
        }
    }
    
    /**
     * Display a toast notification with the given message.
     * There is only ever one toast notification from the activity,
     * so the message can be updated immediately.
     * 
     * @param message The message to display
     */
    private void showToast(String message) {
        // Null or empty messages show nothing. The toast is created once with empty text, and
        // afterwards only its text changes.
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
     * Maps RingtoneManager.TYPE_ALARM, TYPE_NOTIFICATION and TYPE_RINGTONE to their display
     * strings; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        String result;
        
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }
    
    /**
     * Looks its view up only until it is found and then reuses it; a layout without the view makes
     * the call a no-op.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }
    
    /**
     * Package-visible so the service receiver can write the elapsed time. It uses the same lazy
     * lookup as setTotalTimeText.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    
    /**
     * Builds an empty playlist carrying the name, saved modes and owner, and places it in the
     * manager's static current-playlist slot. It then sends EXPAND with the four track resource
     * arrays and the shared file name. The receiver hides the spinner shown here on
     * PLAYLIST_EXPANDED or on an ERROR with ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio145702_PlaylistManager.class);
        // Same name literal as the playlist onCreate builds directly.
        Playlist newManualPlaylist = new PlaylistBuilder(this)
            .setName("Audio145702/playlist_609341_499528_145702")
            .setSource(PlaylistSource.AUTOMATIC)
            .setShuffleMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (newManualPlaylist != null) {
            Audio145702_PlaylistManager.setCurrentPlaylist(newManualPlaylist);
            serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio145702_track_files);
            serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio145702_track_titles);
            serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio145702_track_descriptions);
            serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio145702_track_types);
            serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", STOPPED_PLAYLIST_FILENAME);
            serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(serviceIntent);
            showRefreshSpinner();
        }
        else {
            // If no playlist could be built, the user is told and the list is redrawn from the
            // playlist already held.
            Toast.makeText(this,
                R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Records the text before touching the view, so statusText is kept and saved even when no
     * title view exists.
     */
    final void setTrackTitle(String newStatusText) {
        statusText = newStatusText;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }
    }
    
    
    /**
     * Gets the current repeat mode used by this activity.
     * 
     * @return The repeat mode
     */
    final RepeatMode getRepeatMode() {
        // The saved preference normally decides. An absent key reads as OFF, and a stored name
        // that is not a RepeatMode makes valueOf throw IllegalArgumentException. The playlist,
        // then the service, then OFF are consulted only when the preferences object itself is
        // null. Example: with nothing saved yet this returns OFF even if the service repeats all
        // tracks.
        RepeatMode result = null;
        
        // Get the mode from the application preferences
        SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            result = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        // If no repeat mode was found in the preferences, get it from the playlist
        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            }
            // If there is no playlist yet, get the repeat mode from the audio service
            // if there is one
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
     * Gets the current shuffle mode used by this activity.
     * 
     * @return The shuffle mode
     */
    final ShuffleMode getPlaylistMode() {
        // Same rules as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the
        // default. A first run therefore reports SEQUENTIAL whatever the playlist's own mode is.
        ShuffleMode result = null;
        
        // Get the mode from the application preferences
        SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            result = ShuffleMode.valueOf(
                    settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
        }
        // If no shuffle mode was found in the preferences, get it from the playlist
        if (result == null) {
            if (playlist != null) {
                result = playlist.getShuffleMode();
            }
            // If there is no playlist yet, get the shuffle mode from the audio service
            // if there is one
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
     * Stores the first visible row and its top offset in pixels, so updateListView can restore a
     * partly scrolled row. Example: row 12 scrolled 30 px up saves listIndex 12 and listTop -30.
     * The player state and current index are saved too when a playlist exists.
     */
    private void saveListPosition() {
        // Save the position of the list within the activity
        int position = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                // Save the state of the playlist
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * True only when the service and the playlist both exist and isSamePlaylist matches them. A
     * null service playlist is passed to isSamePlaylist as is.
     */
    final boolean isPlayingPlaylist() {
        // Check if the playlist being displayed is the one providing playback.
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }
    
    /**
     * A device without a TelephonyManager counts as having a radio. Otherwise any phone type
     * except PHONE_TYPE_NONE does.
     */
    private boolean isCellularRadioPresent() {
        boolean result = true;
        
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            result = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return result;
    }
    
    /**
     * Prefers the service's current track: its now-playing text unless it is empty or the no_track
     * string, plus the URI when the item allows sharing. Without a service track it falls back to
     * the playlist's current item. An empty message becomes listening_to with the app name.
     * Example: service text Song with a non-shareable item gives the listening_to string for Song.
     */
    private Intent buildShareIntent() {
        // Build a sharing intent
        String textMessage = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                textMessage = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (textMessage.length() > 0) {
                    textMessage += " ";
                }
                textMessage += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            textMessage = buildTrackTitle(playlist.getCurrentItem());
        }
        if (textMessage.length() == 0) {
            textMessage = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }
        // Create an intent that supports sharing
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, textMessage);
        return intent;
    }
    
    /**
     * Replaces the refresh item with an indeterminate progress view. Before onCreateOptionsMenu
     * has found that item, the request is only remembered.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshSpinnerPending = false;
        }
        else {
            refreshSpinnerPending = true;
        }
    }
    
    /**
     * Also drops any remembered request, so a menu built later shows the plain refresh item.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshSpinnerPending = false;
    }
    
    /**
     * Looks the seek bar up on every call, because onStop clears it. Controls are enabled only
     * when this activity's playlist is the service's. In that case the bar's maximum is the
     * duration, a position or duration of -1 shows 0:00, and a new seek listener replaces the old
     * one. Otherwise the bar is only disabled, and its progress and the buttons are left as they
     * were.
     */
    final void refreshPlaybackUi() {
        // Refresh the seek bar and buttons if this playlist is the one being played
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                // If a track is currently loaded, set the track title, max value,
                // and current value
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is written only when no title view is cached, which playTrackAt
                    // arranges by clearing it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        setTotalTimeText(TimeFormatter.format(totalTime));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }
                    // Keep the seek bar updated while the track is playing
                    if (audioService.isPlaying()) {
                        // One update is scheduled per call, one second ahead, and only while the
                        // service is playing.
                        seekBar.postDelayed(seekUpdater, 1000L);
                    }

                }
                // Otherwise reset the seek bar to zero
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist travels through the manager's static slot, so it must be set before
     * startService. The SAVE action names the same file as LOAD and EXPAND.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.action.SAVE", null, this,
                Audio145702_PlaylistManager.class);
        serviceIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", STOPPED_PLAYLIST_FILENAME);
        // The playlist will be stored here instead of going through intent data
        Audio145702_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * These static helpers let the receiver classes reach the activity's private methods and
     * fields by passing the activity in.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void showPlaylist(Audio145702 activity, ListView listView) {
        activity.updateListView(listView);
    }

    /**
     * Fills the track info fields from a track and its stream metadata.
     */
    static void applyTrackMetadata(Audio145702 activity, AudioItem item, TrackMetadata metadata) {
        // metadata is compared by reference with TrackMetadata.empty(), so null or that exact
        // instance counts as no metadata. With metadata, the title gets the stream's song title
        // after a blank line. The shoutcast text then lists, on separate lines, the status (online
        // when non-zero), current and unique listeners, peak, maximum and bitrate. item must not
        // be null.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                    : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        // Artist, album and year are emptied on both branches, which makes onPrepareDialog hide
        // those rows.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    static boolean isPlaybackLogEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service and a non-empty URI whose cache path exists on disk.
     */
    static boolean isTrackCached(Audio145702 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    static void postTrackInfo(Audio145702 activity, AudioItem item, TrackMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    /**
     * Hands the given playlist to the audio service, keeping the
     * service's current track and state where the playlists match.
     */
    static void syncServicePlaylist(Audio145702 activity, Playlist playlist) {
        // Does nothing without a service or playlist. If the service holds a playlist that
        // isSamePlaylist rejects, it returns and the service keeps its own. Otherwise the new
        // playlist's current index is matched to the service's track and its player state copied.
        // The new playlist then replaces the service's.
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the activity's playlist itself, the index mapping
                // is skipped and only the state is copied.
                if (servicePlaylist != activity.playlist) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index is kept when it is valid here and points at the same
                    // track; otherwise the service's current item is searched by equality, then by
                    // URI. Example: the service plays X at index 3 and the reloaded playlist has X
                    // at 5, so index 5 becomes current. Without a match the playlist keeps its own
                    // current index, since only a valid index is applied.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !playlist.isValidIndex(index)
                            || !AudioItem.isSame(playlist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = playlist.indexOf(currentItem);
                            if (index == -1) {
                                index = playlist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    static void setPlayPauseButtons(Audio145702 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    static boolean isPositionLogEnabled() {
        return false;
    }

    static boolean hasMetadataChanged(Audio145702 activity, String metadata) {
        return activity.isMetadataChanged(metadata);
    }

    static boolean isTextLogEnabled() {
        return true;
    }

    static int resetTrackInfoScrollY(Audio145702 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean isCacheLogEnabled() {
        return false;
    }

    static AudioItem clearPendingTrackItem(Audio145702 activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static InfoTask clearMetadataLoadTask(Audio145702 activity) {
        activity.metadataLoadTask = null;
        return null;
    }

    /**
     * Stops the blinking and shows the time. Does nothing until currentTimeView has been looked up.
     */
    static void stopProgressTimer(Audio145702 activity) {
        if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike refreshPlaybackUi, this looks the seek bar up only when none is cached. The time text
     * resets even without a seek bar.
     */
    static void resetSeekBar(Audio145702 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    /**
     * The blinking runs while paused. The receivers start it on the Paused state and after a
     * playlist load that finds the service paused.
     */
    static void startProgressTimer(Audio145702 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    /**
     * The icons follow the saved preferences, not the playlist's own modes.
     */
    static void updateModeIcons(Audio145702 activity) {
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio145702 activity) {
        activity.playTrackAt(0);
    }

    static boolean clearInitialLaunch(Audio145702 activity) {
        activity.initialLaunch = false;
        return false;
    }

    static PlaylistLoader clearPendingAdapterTask(Audio145702 activity) {
        activity.pendingAdapterTask = null;
        return null;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the superclass handles it.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this activity's playlist to the service and plays its current index, or index 0
     * without a playlist. Pause and stop only send the service's actions. Previous and next go
     * through the service only when it plays this playlist. Otherwise they move the playlist's own
     * current index and redraw the rows without starting playback.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView != null) {
            int id = clickedView.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Hand the playlist to the service and start playback
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    // The PLAYER_TYPE value 0 matches the one onStart uses when binding.
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter curAdapter = (BaseAdapter) getListAdapter();
                    if (curAdapter != null) {
                        curAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter curAdapter = (BaseAdapter) getListAdapter();
                    if (curAdapter != null) {
                        curAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so a press turns it off.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Each press steps the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to
                // OFF, with a toast naming the new mode.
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
                }
            }
        }
    }

    /**
     * Item ids of -1 go straight to the superclass. Otherwise the group id picks the action, and
     * listOffset plus the item id gives the playlist index. Unlisted groups reach default, which
     * returns the superclass result directly. Every listed group reports the item as handled, even
     * when its guard does nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The ID of the selected item is its position in the displayed list;
        // the list offset gives its position in the playlist
        boolean handled = false;
        int selectedItemPosition = item.getItemId();
        if (selectedItemPosition != -1) {
            int realPosition = listOffset + selectedItemPosition;
            switch (item.getGroupId()) {
                case MENU_ITEM_RINGTONE:
                    if (canSetRingtone) {
                        requestSetRingtone(realPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_ITEM_NOTIFICATION_SOUND:
                    if (canSetNotificationSound) {
                        requestSetRingtone(realPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_ITEM_ALARM_SOUND:
                    if (canSetAlarmSound) {
                        requestSetRingtone(realPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_ITEM_SHARE:
                    // If sharing isn't allowed, do nothing
                    if (canShare) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(realPosition);
                            if (selectedItem != null) {
                                // Build a sharing intent using a track title of "Listening to (title)"
                                String textMessage = buildTrackTitle(selectedItem);
                                if (textMessage.length() == 0) {
                                    textMessage = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
                                }
                                // Create an intent that supports sharing
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
                            }
                            else {
                                // Show a toast notification saying the selected item was inaccessible
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            // Show a toast notification saying the playlist was inaccessible
                            Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case MENU_ITEM_PLAY:
                    playTrackAt(realPosition);
                    break;
                // Pause and stop act only when the chosen row is the current track of the playlist
                // the service holds; other rows are ignored.
                case MENU_ITEM_PAUSE:
                    // No point in pausing unless service is playing
                    if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case MENU_ITEM_STOP:
                    // No point in stopping unless service is playing
                    if (audioService != null && playlist != null &&
                        playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                // For the current track of the service's playlist, the service seeks to 0 and the
                // cached progress is reset. For any other row only the cache service's progress is
                // reset, so nothing happens without a bound cache service. Rows are redrawn only
                // when something changed. Example: row 4 is not current and the cache service is
                // bound, so its URI's progress becomes 0 and the list is redrawn.
                case MENU_ITEM_CLEAR_PLAYED:
                    // If the selected track is current, seek to the beginning.
                    // Either way, clear its stored progress.
                    if (audioService != null && playlist != null) {
                        boolean restartTrack = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(realPosition)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(realPosition), 0);
                            }
                            restartTrack = true;
                        }
                        else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(realPosition), 0);
                            restartTrack = true;
                        }
                        
                        if (restartTrack) {
                            BaseAdapter curAdapter = (BaseAdapter) getListAdapter();
                            if (curAdapter != null) {
                                curAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case MENU_ITEM_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(realPosition);
                        if (selectedItem != null) {
                            boolean isHttpInput = selectedItem.getTrackType().isLiveStream();
                            // The item is only remembered here. Showing the progress dialog makes
                            // onPrepareDialog start the fetch for it.
                            pendingTrackItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case MENU_ITEM_CANCEL_DOWNLOAD:
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(realPosition);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case MENU_ITEM_CACHE:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(realPosition);
                        if (selectedItem != null) {
                            // Only cacheable, non-live tracks are downloaded. A bound cache
                            // service is called directly with autoplay false; otherwise a DOWNLOAD
                            // intent with the URI and AUTOPLAY false starts the service.
                            if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.requestDownload(selectedItem.getUri(), false, false);
                                }
                                else {
                                    // Call the background service to cache the selected track
                                    Intent cacheIntent = new Intent(
                                        "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
                                    cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                case MENU_ITEM_CACHE_AND_PLAY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(realPosition);
                        if (selectedItem != null) {
                            // Same as the cache entry, except that autoplay is true in both the
                            // direct call and the intent.
                            if (selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.requestDownload(selectedItem.getUri(), false, true);
                                }
                                else {
                                    // Call the background service to cache the selected track
                                    Intent cacheIntent = new Intent(
                                        "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                    cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
                                    cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                    startService(cacheIntent);
                                }
                            }
                        }
                    }
                    break;
                // Plays the row through playTrackAt, as the play entry does.
                case MENU_ITEM_STREAM:
                    playTrackAt(realPosition);
                    break;
                case MENU_ITEM_DELETE:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(realPosition);
                        if (selectedItem != null) {
                            // Deletion also goes to a bound cache service when there is one and
                            // through a DELETE intent otherwise. Unlike caching, it does not check
                            // whether the track is cacheable or live.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(selectedItem.getUri());
                            }
                            else {
                                // Call the background service to delete the selected cache item
                                Intent cacheIntent = new Intent(
                                    "com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the view before any state is read. The control layout replaces its ViewStub, the
     * buttons and mode boxes get this activity as click listener, and the theme and action bar are
     * set up. Saved state then restores the track info, the title and the menu flags. Last, the
     * playlist is requested from the manager, built directly, or left to the manager when it is
     * already loading or expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // Inflate the player controls into the ViewStub
        ViewStub removeableViewStub = (ViewStub) findViewById(R.id.music_controls);
        if (removeableViewStub != null) {
            // Set the layout that's used to inflate the view
            removeableViewStub.setLayoutResource(R.layout.music_controls);
            // NO_ID lets the inflated root keep its own id instead of taking an id from the stub.
            removeableViewStub.setInflatedId(View.NO_ID);
            // Replace the viewstub with the inflated view
            View inflatedControls = removeableViewStub.inflate();
            if (inflatedControls != null) {
                TextView statusTextView = (TextView) inflatedControls.findViewById(R.id.track_title);
                if (statusTextView != null) {
                    try {
                        // A value that ColorParser rejects leaves the layout's text color in
                        // place.
                        statusTextView.setTextColor(ColorParser.parse("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // Keep the default text color
                    }
                }
            }
            else {
                removeableViewStub.setVisibility(View.GONE);
            }
        }
        
        // Set up the play/pause buttons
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
        
        // Set up the previous button
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        // Set up the next button
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View ic = findViewById(R.id.indicator_shuffle_box);
        if (ic != null) {
            ic.setOnClickListener(this);
        }
        
        ic = findViewById(R.id.indicator_repeat_box);
        if (ic != null) {
            ic.setOnClickListener(this);
        }
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.configure(ab, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeIndex);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);
        
        backgroundImageView = (ImageView) findViewById(R.id.background_image);
        if (backgroundImageView != null) {
            ImageLoader.load(backgroundImageView, getResources(), R.drawable.audio145702_background_image);
        }
        
        // Becomes true when a track's info was being fetched at save time. Together with
        // showingTrackInfo, it makes the playlist load below use a maximum age of 0.
        boolean waitingForTrackPrepared = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String restoredHtmlMessage = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                waitingForTrackPrepared = true;
            }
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
            // These three flags are restored here, but the branch below may recompute them.
            refreshSpinnerPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        initialLaunch = savedInstanceState == null;
        // With the manager idle, an expandable playlist is loaded from its file, and any other
        // playlist is built straight from the four track arrays and shown at once. While the
        // manager is loading or expanding, no new request is made. The flags are then recomputed
        // only on a fresh start, and the spinner is shown if an expansion is running.
        if (!Audio145702_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145702_track_types, R.array.Audio145702_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                // 86,400,000 ms is 24 hours; 0 is used while the track info dialog is showing or
                // pending.
                long maxAgeMillis = 86400000L;
                if (showingTrackInfo || waitingForTrackPrepared) {
                    maxAgeMillis = 0L;
                }
                requestPlaylistLoad(maxAgeMillis);
            }
            else {
                playlist = new PlaylistBuilder(this)
                    .setName("Audio145702/playlist_609341_499528_145702")
                    .setTracks(
                            this,
                            R.array.Audio145702_track_files,
                            R.array.Audio145702_track_titles,
                            R.array.Audio145702_track_descriptions,
                            R.array.Audio145702_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setShuffleMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updateListView(lv);
            }
        }
        else {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145702_track_types, R.array.Audio145702_track_files);
                refreshActionNeeded = playlistExpandable;
            }

            if (Audio145702_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        
        // The volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        ActionBarHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each item's id is the row position without listOffset, and its group is the action, which is
     * what onContextItemSelected decodes. For rows outside the playlist this method adds nothing.
     * A row whose item is null gets a generic header and no track info entry. The ringtone entry
     * also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selected = info.position + listOffset;
        // Set the context menu header's text to the clicked item's text
        // by means of its position in the list
        if (playlist != null && playlist.isValidIndex(selected)) {
            AudioItem item = playlist.getItem(selected);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(MENU_ITEM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtones are only offered on devices with a phone radio
            if (canSetRingtone && isCellularRadioPresent()) {
                menu.add(MENU_ITEM_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            // Set notification sound menu item
            if (canSetNotificationSound) {
                menu.add(MENU_ITEM_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            // Set alarm sound menu item
            if (canSetAlarmSound) {
                menu.add(MENU_ITEM_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            // If the app doesn't allow sharing, don't add the menu item
            if (canShare) {
                menu.add(MENU_ITEM_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    /**
     * For a managed dialog, onCreateDialog runs once per id and onPrepareDialog runs each time the
     * dialog is shown. The track info view is therefore inflated once and kept in trackInfoView,
     * and onPrepareDialog fills in its text.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        
        switch (id) {
            case DIALOG_ABOUT:
                result = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetFlagClickListener(this))
                    .setOnCancelListener(new ResetFlagCancelListener(this))
                    .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                result = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadListener2(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        
        return result;
    }

    /**
     * The share intent is built when the menu is created, so it reflects the track at that moment.
     * The refresh item is kept only when refreshActionNeeded is set; it is then remembered for the
     * spinner, and any pending spinner request is applied now. Otherwise refreshMenuItem is null,
     * so spinner calls only record the request.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // Player-specific options menu
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // Set up the Share action
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    // Set the share history file and the intent to share
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        }
        // Remove the Share option if the app doesn't allow sharing
        else {
            menu.removeItem(R.id.share);
        }

        // Add the standard options
        inflater.inflate(R.menu.default_options_menu, menu);
        // Use the custom progress spinner in place of the refresh action, if needed
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshSpinnerPending) {
                showRefreshSpinner();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * After the superclass runs, the metadata task is cancelled with interruption. The references
     * to it, the pending track, the service and the background image are dropped, and both the
     * image and the background drawable are cleared first.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);

        super.onDestroy();
        AudioService myPlaybackService = audioService;
        
        if (metadataLoadTask != null) {
            metadataLoadTask.cancel(true);
            metadataLoadTask = null;
        }
        
        pendingTrackItem = null;
        audioService = null;
        
        if (backgroundImageView != null) {
            backgroundImageView.setImageDrawable(null);
            backgroundImageView.setBackgroundDrawable(null);
            backgroundImageView = null;
        }
        
    }
    
    /**
     * Positions are shifted by listOffset. A negative result is ignored and any other goes to
     * playTrackAt; the superclass sees the click in both cases.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int streamListPosition = listOffset + position;
        if (streamListPosition >= 0) {
            playTrackAt(streamListPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * result is what the framework gets back, and handled says whether a branch here took the
     * item. Shuffle choices change the mode but leave handled false, so ActionBarHelper and then
     * the superclass still see them, and the superclass's answer becomes the result. Repeat
     * choices count as handled only when a playlist exists. Unknown ids start with result false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        boolean handled = false; // True once the item has been handled here
        
        switch (item.getItemId()) {
            // Menu option for stopping the audio service
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                handled = true;
                break;
            // Menu option for refreshing the list
            case R.id.refresh:
                // The scroll position is saved before the expansion rebuilds the list.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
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
                    AudioService currentService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                result = handled;
                break;
        }

        // If the item wasn't handled above, let the action bar helper try it
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        
        // If still not handled, pass it to the superclass
        if (!handled) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        // Saving the list position on every pause lets updateListView restore the scroll when the
        // list is shown again.
        LifecycleHelper.onPause(this);
        super.onPause();
        
        saveListPosition();
        configurationRetained = false;
    }

    /**
     * For the track info dialog, each section (artist, album, year, shoutcast and description)
     * shows its heading, divider and text only when its field is non-empty, and hides all three
     * otherwise. An empty title shows track_has_no_title. Nothing is filled unless
     * showingTrackInfo is set and the view exists.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else {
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
                
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The runnable is posted to the scroll view rather than run at once,
                            // so it runs after this preparation returns.
                            scrollView.post(new ScrollToTopPositionRunnable(this, scrollView));
                        }
                    }
                }
                else {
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
        }
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // Preparing the progress dialog starts the fetch for pendingTrackItem. Live streams
            // use MetadataFetchTask on the URI, or empty metadata when the URI equals lastBadHtml.
            // Assets are opened from the app's assets with the playlist id as folder, and other
            // tracks use StreamFetchTask on the URI. Each started task is stored in
            // metadataLoadTask so onDestroy can cancel it. Without a pending track, an error
            // runnable is posted instead.
            AudioItem parentItem = pendingTrackItem;
            if (parentItem != null) {
                boolean isHttpInput = parentItem.getTrackType().isLiveStream();
                // A live stream is fetched by URI only when the URI differs from lastBadHtml.
                // Otherwise the dialog opens with empty metadata.
                if (isHttpInput) {
                    String address = parentItem.getUri();
                    // Only fetch the stream metadata if it differs from the last one
                    if (isMetadataChanged(address)) {
                        pendingTrackItem = parentItem;
                        // Start a background task to get track info
                        MetadataFetchTask trackTask = new MetadataFetchTask(new TrackCallback(this, parentItem));
                        metadataLoadTask = trackTask;
                        trackTask.execute(address);
                    }
                    else {
                        showTrackInfo(parentItem, TrackMetadata.empty());
                    }
                }
                else {
                    pendingTrackItem = parentItem;
                    TrackInfoCallback8 trackCallback = new TrackInfoCallback8(this, parentItem);
                    if (parentItem.isAsset()) {
                        // Start a background task to get track info
                        MetadataLoadTask trackTask2 = new MetadataLoadTask(trackCallback);
                        metadataLoadTask = trackTask2;
                        try {
                            // Example: playlist id sounds and URI a.mp3 open sounds/a.mp3; a null
                            // or empty id opens the URI as is. If openFd throws IOException, the
                            // fetch state is cleared and a reset runnable is posted.
                            String fileName = parentItem.getUri();
                            String directory = playlist != null ? playlist.getId() : null;
                            if (directory != null && !"".equals(directory)) {
                                fileName = directory + "/" + fileName;
                            }
                            trackTask2.execute(getAssets().openFd(fileName));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            metadataLoadTask = null;
                            pendingTrackItem = null;
                            // Give feedback that there's no track info
                            if (uiHandler != null) {
                                uiHandler.post(new TrackResetRunnable(this, parentItem));
                            }
                        }
                    }
                    else {
                        StreamFetchTask trackTask3 = new StreamFetchTask(trackCallback);
                        metadataLoadTask = trackTask3;
                        // Start a background task to get track info
                        trackTask3.execute(parentItem.getUri());
                    }
                }
            }
            else if (uiHandler != null) {
                // Give feedback that there's no track info
                uiHandler.post(new TrackInfoErrorRunnable9(this));
            }
        }
    }
    
    /**
     * Runs each time the menu is about to show, so the checked shuffle and repeat entries follow
     * the saved preferences.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Set the correct checkbox for the shuffle mode
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            SubMenu shuffleModeMenu = shuffleMenuItem.getSubMenu();
            if (shuffleModeMenu != null) {
                ShuffleMode mode = getPlaylistMode();
                MenuItem selectedShuffleItem =
                    shuffleModeMenu.findItem(
                            mode == ShuffleMode.SEQUENTIAL ?
                            R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (selectedShuffleItem != null) {
                    selectedShuffleItem.setChecked(true);
                }
            }
        }
        
        // Set the correct checkbox for the repeat mode
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu repeatModeMenu = repeatMenuItem.getSubMenu();
            if (repeatModeMenu != null) {
                RepeatMode mode = getRepeatMode();
                int subMenuItem = R.id.repeat_mode_off;
                switch (mode) {
                    case OFF:
                        subMenuItem = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        subMenuItem = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        subMenuItem = R.id.repeat_mode_all;
                        break;
                }
                MenuItem selectedRepeatItem = repeatModeMenu.findItem(subMenuItem);
                if (selectedRepeatItem != null) {
                    selectedRepeatItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart, based on the status the manager reports.
     * EXPANDED starts a new expansion, SAVED reloads the file with a 24-hour age, and other
     * statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Audio145702_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Android calls this after onStart and before onResume. The state is only held here and is
     * applied to the list in onResume.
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
     * The framework calls this during a configuration change; the retained object itself comes
     * from the superclass.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        configurationRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back, and the
     * ListView state is also kept in listState. The track info scroll is measured and written only
     * while the dialog is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Save the state of the ListView
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackItem != null) {
            // Save the track whose info was being fetched
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshSpinnerPending);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Called when the activity is starting.
     */
    @Override
    protected void onStart() {
        // Binds the playback service unless it is bound or a bind was already requested. It
        // registers the service, ringtone and playlist receivers only when they are null; onStop
        // unregisters and nulls them, so each start registers one of each. The controls are
        // refreshed last, after the receivers are in place.
        super.onStart();
        
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        
        playerMode = PodcastPreferences.getStreamType(this);
        
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, playbackConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Register service broadcasts
            IntentFilter audioFilter = 
                new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Audio145702$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            // Register service broadcasts
            IntentFilter ringtoneFilter = 
                new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Audio145702$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            // Register service broadcasts
            IntentFilter playlistIntentFilter = 
                new IntentFilter("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio145702$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistIntentFilter);
            }
        }
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        // The playlist is saved only when it is expandable and the manager is not already saving
        // or expanding. The service is unbound and the receivers unregistered before the cached
        // views are dropped and the spinner hidden, so broadcasts stop reaching the activity
        // first.
        super.onStop();
        
        if (playlistExpandable
                && !Audio145702_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }
        // Unbind from the audio service
        if (serviceBound) {
            unbindService(playbackConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        
        // Unregister broadcast receivers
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
        hideRefreshSpinner();
        
        LifecycleHelper.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

}
