/*
 * Runs a list screen for one fixed audio playlist and its playback controls. onCreate builds the
 * playlist from resource arrays or, when it can be expanded, asks Audio145703_PlaylistManager to
 * load or expand it, and PlaylistManagerReceiver installs the result. onStart binds AudioService
 * and registers three receivers that onStop removes. Buttons, rows and menus become intents or
 * calls to AudioService, AudioCacheService or SetRingtoneService, and AudioServiceReceiver mirrors
 * playback back into the seek bar, clock, title and buttons. Repeat and shuffle modes persist in
 * PREFS_NAME, scroll position in the activity's own preferences, and track-info dialog state
 * across recreation.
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

public class Audio145703 extends SherlockListActivity
	implements View.OnClickListener {

	/**
	 * -1 means not resolved yet; onCreate fills it once from ActionBarHelper, and it is then used
	 * for theming and for the app name in share texts.
	 */
	private int themeId = -1;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
	 * the list screen.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	private int rotation = -1;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Decides whether the options menu keeps its refresh item; it is set for expandable playlists
	 * and restored from saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * True when the resource track list can be expanded by the playlist manager; loading, saving
	 * and refreshing then go through that service instead of building the list locally.
	 */
	private boolean playlistExpandable;
	private static boolean enabled = true;

	/**
	 * Named preference file for repeat and shuffle modes, kept apart from getPreferences, which
	 * holds the list scroll position.
	 */
	private static final String PREFS_NAME = "com.CyleRia.AghaniWarda.AudioActivity";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	/**
	 * Both getShuffleMode and setShuffleMode use this key, so changing its value would lose
	 * previously saved shuffle choices.
	 */
	private static final String SHUFFLE_MODE_KEY = "PLAYLIST_MODE";

	// Context menu groups
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * Group ids select the action in onContextItemSelected while the item id carries the list row;
	 * the values are switch case labels there, so duplicates would not compile.
	 */
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_ALT = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESTART = 18;
	private static final int MENU_GROUP_DELETE_CACHE = 19;

	// Dialog ids
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Ids for showDialog; onCreateDialog builds each dialog once and onPrepareDialog refreshes it
	 * on every show.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	// Maximum age of a saved playlist: one day
	private static final long ONE_DAY_MILLIS = 86400000L;

	/**
	 * True only for a fresh start with no saved state; updateListView then auto-plays the first
	 * track once and clears it.
	 */
	boolean initialLoad;
	boolean cacheServiceBound;
	boolean blinkVisible = false;
	/**
	 * Added to list positions to turn them into playlist indexes in row clicks and in both
	 * context-menu handlers.
	 */
	private int listOffset;
	/**
	 * One reusable toast, created lazily by showToast.
	 */
	private Toast toast = null;
	CacheRefreshTask6 pendingTask;
	private android.os.AsyncTask refreshTask;
	AudioCacheService cacheService;
    /**
     * Feature switches checked both when the context menu is built and when its choices are
     * handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
	/**
	 * When false the share action is removed from the options menu.
	 */
	private boolean shareMenuEnabled = true;

    /**
     * Builds the share line for one item: the title, then album, artist and year in parentheses
     * joined by commas with empty parts skipped, then the URI if the item asks for it. Example:
     * title Song, album Live, year 1990 and no artist give Song (Live, 1990). With no title the
     * URI alone is used, and with no item or URI an empty string; the result is always wrapped in
     * the listening_to format string.
     */
    private String getListeningText(AudioItem audioItem) {
        String output;

        if (audioItem != null) {
            output = audioItem.getTitle();
            if (output != null && output.length() > 0) {
                final String album = audioItem.getAlbum();
                final String artist = audioItem.getArtist();
                final String year = audioItem.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    output += " (";
                    if (hasAlbum) {
                        output += album;
                        if (hasArtist) {
                            output += ", " + artist;
                        }
                        if (hasYear) {
                            output += ", " + year;
                        }
                    } else if (hasArtist) {
                        output += artist;
                        if (hasYear) {
                            output += ", " + year;
                        }
                    } else if (hasYear) {
                        output += year;
                    }
                    output += ")";
                }
                // The URI follows the title text after a separating space when shouldShareUri is
                // set.
                if (audioItem.shouldShareUri()) {
                    if (output.length() > 0) {
                        output += " ";
                    }
                    output += audioItem.getUri();
                }
            } else {
                final String uri = audioItem.getUri();
                if (uri != null && uri.length() > 0) {
                    output = audioItem.getUri();
                } else {
                    output = "";
                }
            }
        } else {
            output = "";
        }
        return getString(R.string.listening_to, output);
    }

    /**
     * Checks step by step before asking SetRingtoneService to install a track as ringtone,
     * notification or alarm sound, showing a long toast at the first failed check: external
     * storage not mounted, no playlist, index out of range or empty item, live stream, or ringtone
     * requested on a device without phone service. soundType must be one of the three
     * RingtoneManager types, since getTypeName throws for anything else.
     */
    private void setAsSound(int index, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                final boolean validItem = playlist.isValidIndex(index);
                if (validItem) {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(
                            Audio145703.this,
                            getString(R.string.unable_to_set_live_stream,
                                getTypeName(soundType)),
                            Toast.LENGTH_LONG)
                        .show();
                    } else {
                        if (!hasPhoneService() && soundType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                Audio145703.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG)
                            .show();
                        } else {
                            Intent setRingtoneIntent = new Intent(Audio145703.this, SetRingtoneService.class);
                            setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
                            // The playlist id goes in as AUDIO_FOLDER next to the item and sound
                            // type; the receiver registered in onStart listens for this service's
                            // RINGTONE_SET and ERROR actions.
                            final String folderUri = playlist.getId();
                            setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", folderUri);
                            setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(setRingtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(
                        Audio145703.this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG)
                    .show();
                }
            } else {
                Toast.makeText(
                    Audio145703.this,
                    R.string.error_no_playlist,
                    Toast.LENGTH_LONG)
                .show();
            }
        } else {
            String toastMessage = getString(R.string.unable_to_set_no_external_storage,
                getTypeName(soundType));
            Toast.makeText(
                Audio145703.this,
                toastMessage,
                Toast.LENGTH_LONG)
            .show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file with the maximum age the caller
     * accepts: onCreate passes one day normally and 0 while track info is showing or being
     * fetched, and onRestart passes one day. The outcome arrives as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void startPlaylistLoad(long maxAgeMillis) {
        Intent loadPlaylistIntent = new Intent(
            "com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.action.LOAD",
            null, Audio145703.this, Audio145703_PlaylistManager.class);
        loadPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
        		"Audio145703_playlist.json");
        loadPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadPlaylistIntent);
    }

    /**
     * Binds the playlist to the list: the first call creates a PlaylistAdapter, later calls swap
     * the playlist into the existing adapter. It then restores the scroll spot written by
     * savePosition and, on a fresh start, may start track 0. A null listView makes the whole call
     * a no-op.
     */
    void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145703));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Scroll position lives in the activity's own preferences, not PREFS_NAME; missing
            // keys restore to row 0 at offset 0.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                final int index = settings.getInt("listIndex", 0);
                final int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // initialLoad is cleared only once both playlist and service are present, so a call
            // before the service connects leaves the auto-play attempt for a later call.
            if (initialLoad && playlist != null && audioService != null) {
                final boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||: playback starts when the service is stopped, or
                // when it is paused and not on this playlist.
                if (audioService.isStopped() || audioService.isPaused() && !playingThisPlaylist) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Fills the track-info fields read by onPrepareDialog. The metadata block is built only when
     * metadata is non-null and not the very object returned by TrackMetadata.empty(), an identity
     * test; a non-zero status reads as online. Artist, album and year are always cleared, so those
     * rows stay hidden in the dialog.
     */
    void setTrackInfo(AudioItem trackItem, TrackMetadata metadata) {
        if (metadata != null && metadata != TrackMetadata.empty()) {
            final String newline = System.getProperty("line.separator");
            // A non-empty song title is placed under the item title after a blank line.
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = trackItem.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = trackItem.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline))
                .append(newline)
                .append(getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                .append(newline)
                .append(getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners()))
                .append(newline)
                .append(getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners()))
                .append(newline)
                .append(getString(R.string.metadata_bitrate,
                    metadata.getBitrate()))
                .toString();
        } else {
            trackInfoTitle = trackItem.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = trackItem.getDescription();
    }

    /**
     * Only SHUFFLE shows the on icon; any other value shows the off icon.
     */
    private void updateShuffleIndicator(ShuffleMode shuffleMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (shuffleMode) {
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
     * Applies the mode to the activity's playlist and to the service's playlist, reshuffling when
     * turning shuffle on, then updates the indicator, stores the mode in PREFS_NAME and shows
     * message if it is non-empty. Menu callers pass null to stay silent; the indicator box passes
     * a confirmation text.
     */
    private void setShuffleMode(ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
            if (shuffleMode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(shuffleMode);
            // Only shuffle the service's playlist if it was not already shuffled above
            if (shuffleMode == ShuffleMode.SHUFFLE
                    && (playlist != null ? !servicePlaylist.isSamePlaylist(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        // The stored value is what getShuffleMode reads back, so the choice survives restarts and
        // is applied to playlists loaded later.
        SharedPreferences shPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (shPref != null) {
            SharedPreferences.Editor editor = shPref.edit();
            if (editor != null) {
                editor.putString(SHUFFLE_MODE_KEY, shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Picks the icon for each repeat mode; any value not listed shows the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (repeatMode) {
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
     * Same pattern as setShuffleMode: the service and the activity's playlist each get the mode,
     * then the indicator, the stored preference and the optional toast follow.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences shPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (shPref != null) {
            SharedPreferences.Editor editor = shPref.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps it to; always false while unbound.
     */
    boolean isTrackCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback of one row: moves the playlist's current index, hands the whole playlist to
     * the service and sends its play action with the index. Nothing is sent when the adapter has
     * no item at that index or the service is not connected yet.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing titleView makes the next updateSeekBar reload the title from the service's
            // now-playing text.
            titleView = null;
            // When not bound, it binds with the same intent and leaves the rest to the connection;
            // otherwise the seek bar is refreshed now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, mediaPlayerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping its place. When the service holds a different
     * object for the same playlist, the track it is on is located in newPlaylist: its own index if
     * still valid and pointing at the same item, else by item, else by URI. Example: the service
     * is at index 4 but newPlaylist has 3 tracks, so 4 is invalid, indexOf finds the item at 1 and
     * 1 becomes current. A service playlist that is not the same playlist is left untouched.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            final Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                if (audioServicePlaylist != playlist) {
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Find the track that was playing, or fall back to its URI
                    int trackIndex = audioServicePlaylist.getCurrentIndex();
                    if (trackIndex == -1 || !newPlaylist.isValidIndex(trackIndex) ||
                        !AudioItem.isSame(
                            newPlaylist.getItem(trackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The service's player state is copied whenever it holds a playlist, so the new
                // playlist reports the state the service is in.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service has no playlist yet; newPlaylist is then simply
            // installed.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Reuses one toast, so rapid toggles replace the shown text instead of queuing several toasts.
     */
    private void showToast(String message) {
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
	 * True when the service is connected and its playlist is the same playlist as the activity's
	 * per isSamePlaylist; the controls and both receivers use it to choose between acting through
	 * the service and acting on the local playlist.
	 */
	final boolean isPlayingThisPlaylist() {
        final boolean playingThisPlaylist =
            (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) ?
                true : false;
        return playingThisPlaylist;
    }

	/**
	 * Routes the control buttons and indicator boxes. Play, pause and stop become service intents,
	 * and the resulting state comes back through AudioServiceReceiver; previous and next go to the
	 * service only when it plays this playlist; the indicator boxes cycle the modes.
	 */
	@Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play: {
                    if (audioService != null) {
                        // The activity's playlist replaces the service's before playing, so play
                        // from here always switches the service to this screen's list; with no
                        // playlist index 0 is sent.
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                        Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null, Audio145703.this, audioService.getClass());
                        final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                    break;
                }
    
                case R.id.pause: {
                    if (audioService != null)
                        startService(new Intent(
                            audioService.getPauseAction(),
                            null, Audio145703.this, audioService.getClass()));
                    break;
                }
    
                case R.id.stop: {
                    if (audioService != null) {
                        startService(new Intent(
                            audioService.getStopAction(), null, Audio145703.this, audioService.getClass()));
                    }
                    break;
                }
    
                case R.id.prev: {
                    if (isPlayingThisPlaylist()) {
                        // The service manages the playlist, so send the intent
                        startService(new Intent(
                            audioService.getPreviousAction(),
                            null, Audio145703.this, audioService.getClass()));
                    } else if (playlist != null) {
                        // We were not playing audio from this playlist yet, so only change
                        // our playlist.
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio145703.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                    break;
                }
    
                case R.id.next: {
                    if (isPlayingThisPlaylist()) {
                        // The service manages the playlist, so send the intent
                        startService(new Intent(
                            audioService.getNextAction(),
                            null, Audio145703.this, audioService.getClass()));
                    } else if (playlist != null) {
                        // We were not playing audio from this playlist yet, so only change
                        // our playlist.
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio145703.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                    break;
                }
    
                case R.id.indicator_shuffle_box: {
                    final ShuffleMode currentMode = getShuffleMode();
                    // Anything other than SEQUENTIAL counts as on, so the tap turns shuffle off.
                    if (currentMode == ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(
                            ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(
                            ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat_box: {
                    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
                    final RepeatMode currentMode = getRepeatMode();
                    switch (currentMode) {
                        case OFF: {
                            setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            setRepeatMode(
                                RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * The item id is the adapter position stored by onCreateContextMenu and the group id picks the
     * action; listOffset converts the position into a playlist index. Id -1 and unknown groups go
     * to the superclass, and every other choice reports handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        final int index = item.getItemId();
        final int groupId = item.getGroupId();

        if (index == -1) {
            result = super.onContextItemSelected(item);
        } else {
            final int offsetIndex = listOffset + index;
            switch (groupId) {
                case MENU_GROUP_RINGTONE: {
                    // The feature switch is checked again here as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setAsSound(offsetIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case MENU_GROUP_NOTIFICATION: {
                    if (notificationEnabled) {
                        setAsSound(offsetIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case MENU_GROUP_ALARM: {
                    if (alarmEnabled) {
                        setAsSound(offsetIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case MENU_GROUP_SHARE: {
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            final AudioItem audioItem = playlist.getItem(offsetIndex);
                            if (audioItem != null) {
                                String targetString = getListeningText(audioItem);
                                // An empty listening text falls back to the app name.
                                if (targetString.length() == 0) {
                                    targetString = getString(R.string.listening_to,
                                        ActionBarHelper.getAppName(Audio145703.this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, targetString);
                            } else {
                                Toast.makeText(
                                    Audio145703.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                .show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(
                                Audio145703.this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                            .show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case MENU_GROUP_TRACK_INFO: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Show an indeterminate dialog while the track information loads
                            trackInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                }

                case MENU_GROUP_DOWNLOAD_PLAY: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        // Live streams and items that are not cacheable are skipped without any
                        // message.
                        if (audioItem != null
                            && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                            // A bound cache service takes the request directly; otherwise the same
                            // request goes as a DOWNLOAD intent that starts the service, with
                            // AUTOPLAY true for this group.
                            if (cacheService != null) {
                                cacheService.requestDownload(
                                    audioItem.getUri(), false, true);
                            } else {
                                final Intent downloadIntent =
                                    new Intent(
                                        "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }

                case MENU_GROUP_DOWNLOAD: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null
                            && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                            // Same as download-and-play except that autoplay is false in both the
                            // call and the intent.
                            if (cacheService != null) {
                                cacheService.requestDownload(
                                    audioItem.getUri(), false, false);
                            } else {
                                final Intent downloadIntent =
                                    new Intent(
                                        "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                }

                case MENU_GROUP_CANCEL_DOWNLOAD: {
                    // Cancelling needs the bound cache service; there is no intent path for it.
                    if (playlist != null && cacheService != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }

                case MENU_GROUP_PLAY: {
                    playTrack(offsetIndex);
                    break;
                }
                case MENU_GROUP_PLAY_ALT: {
                    playTrack(offsetIndex);
                    break;
                }

                case MENU_GROUP_PAUSE: {
                    // Pause and stop act only on the row that is the current track of the playlist
                    // the service is playing; other rows do nothing.
                    boolean playingThisTrack = (
                        audioService != null && playlist != null
                            && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetIndex)));
                    if (playingThisTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent pauseIntent =
                            new Intent(
                                audioService.getPauseAction(),
                                null,
                                Audio145703.this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                }
                case MENU_GROUP_STOP: {
                    boolean playingThisTrack = (
                        audioService != null && playlist != null
                            && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetIndex)));
                    if (playingThisTrack) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent stopIntent =
                            new Intent(
                                audioService.getStopAction(),
                                null,
                                Audio145703.this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                }

                case MENU_GROUP_RESTART: {
                    // For the current track the service seeks to the start and the stored cache
                    // progress is reset; for any other row only the cache progress is reset, which
                    // needs the bound cache service. The list is redrawn only if something
                    // changed.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offsetIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(offsetIndex), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(offsetIndex), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case MENU_GROUP_DELETE_CACHE: {
                    if (playlist != null) {
                        final AudioItem audioItem = playlist.getItem(offsetIndex);
                        if (audioItem != null) {
                            // Deletion goes through the bound cache service, or through a DELETE
                            // intent when unbound.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                final Intent deleteIntent =
                                    new Intent(
                                        "com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                deleteIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }

                default: {
                    result = super.onContextItemSelected(item);
                    break;
                }
            }
        }
        return result;
    }

	/**
	 * Sets up the view, controls and action bar, restores track-info and title state after
	 * recreation, then obtains a playlist. If the manager service is idle, an expandable playlist
	 * is requested from its saved file and any other is built from resource arrays at once; if the
	 * manager is busy its broadcast is awaited and progress shown while it expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own layout id.
            stub.setInflatedId(-1);
            final View v = stub.inflate();
            if (v != null) {
                TextView trackTitleView = (TextView) v.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                	try {
                		trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // the color was invalid; keep the default
                    }
                }
            } else {
                // If inflation returned nothing, the stub is hidden rather than left as an empty
                // slot.
                stub.setVisibility(View.GONE);
            }
        }
        // Buttons are found lazily here and in updatePlayPause; all of them report to onClick.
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
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }

		// themeId is resolved only once; -1 marks it as not yet known.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		final ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configure(
                bar,
                false,
                homeUpChecker.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        ListView lv = getListView(); 
        // Long-presses on list rows open the menu built by onCreateContextMenu.
        registerForContextMenu(lv);

		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
            ImageLoader.load(
                backgroundView,
                getResources(),
                R.drawable.audio145703_background_image);
        }
		
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
            // Keys read here match those written by onSaveInstanceState; a change to one side
            // needs the same change to the other.
            final boolean wasShowingTrackInfo = showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as in progress when a fetch item was saved or the info dialog was
            // open; this later forces a playlist load with max age 0.
            gettingTrackInfo = trackInfoItem != null ? true : wasShowingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Restoring the title through setTrackTitle both puts it back on screen and keeps
            // statusText in step.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }
        
        // Only a fresh start auto-plays in updateListView.
        initialLoad = (savedInstanceState == null);

        // When the manager is already loading or expanding, its broadcast will deliver the
        // playlist, so no new request is made here.
        if (!Audio145703_PlaylistManager.isLoadingOrExpanding(Audio145703.this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audio145703_track_types,
                R.array.Audio145703_track_files);

            if (playlistExpandable) {
            	needRefreshAction = true;
                // Max age 0 instead of one day while track info is involved; startPlaylistLoad
                // passes it straight to the manager.
                long initialMaxAge = (!showingTrackInfo && !gettingTrackInfo) ?
                    ONE_DAY_MILLIS : 0L;
                startPlaylistLoad(initialMaxAge);
            } else {
            	// A playlist that cannot be expanded is built right here from the resource arrays
            	// with the saved modes, without the manager.
            	playlist = new PlaylistBuilder(Audio145703.this)
                    .setName("Audio145703/playlist_609341_499528_145703")
                    .setTracks(Audio145703.this,
                        R.array.Audio145703_track_files,
						R.array.Audio145703_track_titles,
						R.array.Audio145703_track_descriptions,
						R.array.Audio145703_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setShuffleMode(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(Audio145703.this.getClass().getName())
                    .build();
            	// Update and show the list
            	updateListView(lv);
          }
        } else {
        	if (savedInstanceState == null) {
	            // On a fresh start expandability is recomputed; after recreation the saved flags
	            // stand.
	            needRefreshAction = playlistExpandable = Playlist.isExpandable(
	                this,
	                R.array.Audio145703_track_types,
	                R.array.Audio145703_track_files);
        	}
            // The playlist manager is expanding so show progress
            if (Audio145703_PlaylistManager.isExpanding(Audio145703.this)) {
                showProgress();
            }
        }
        // Hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        ActionBarHelper.init(this);
        
        WindowManager windowManager = (WindowManager) getSystemService(
				Context.WINDOW_SERVICE);
		final Display defaultDisplay = windowManager.getDefaultDisplay();
		if (defaultDisplay != null) {
			rotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Builds the long-press menu for one row. Each item's id is info.position, the raw adapter
	 * position, and onContextItemSelected adds listOffset to it; the track info item appears only
	 * for a non-null item, the ringtone item only with phone service, and nothing is added for an
	 * index outside the playlist.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;

		final int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);

			if (audioItem != null) {
				// Add the title as the header
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(
					MENU_GROUP_TRACK_INFO,
					info.position,
					0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(
					MENU_GROUP_RINGTONE,
					info.position,
					0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(
					MENU_GROUP_NOTIFICATION,
					info.position,
					0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(
					MENU_GROUP_ALARM,
					info.position,
					0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(
					MENU_GROUP_SHARE,
					info.position,
					0,
					R.string.audio_context_menu_share);
			}
		}
	}

    /**
     * Null until the service is connected and again after onDestroy; most callers check it first.
     */
    AudioService audioService;
	/**
	 * Compared with a track URI in hasNewHtml so a live-stream info fetch is not repeated; saved
	 * under the LastBad7Html key.
	 */
	volatile String lastBadHtml;
	private View trackInfoView;
	/**
	 * Decides whether onPrepareDialog fills the info dialog and whether onSaveInstanceState
	 * records its scroll offset.
	 */
	boolean showingTrackInfo;
	/**
	 * Item whose info is being fetched; non-null means a fetch is pending and it is saved across
	 * recreation. postTrackInfo and an asset open failure clear it.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
    /**
     * Last text set through setTrackTitle; the receivers compare it with the no-track string.
     */
    String statusText;
	int trackInfoScrollY;
	
	/**
	 * Creates each dialog once per id: the about box, the info dialog whose view is kept in
	 * trackInfoView for later filling, and an indeterminate progress dialog shown while info
	 * loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

			case DIALOG_ABOUT: {
				dialog = AboutDialogs.createAboutDialog(Audio145703.this);
				break;
			}

			case DIALOG_TRACK_INFO: {
				// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's text
				// views and scroller.
				trackInfoView = LayoutInflater.from(
					Audio145703.this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(
                        android.R.string.ok,
                        new DismissClickListener3(this))
                    .setOnCancelListener(new CancelListener2(this))
                    .create();
				break;
			}

			case DIALOG_GETTING_TRACK_INFO: {
				ProgressDialog progress = new ProgressDialog(this);
			    dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new LoadCancelListener2(this));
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
     * Created while the activity is constructed, so runnables posted to it run on the main thread.
     */
    private final Handler handler = new Handler();

	/**
	 * Time and title views are found lazily and cached; onStop clears titleView so it is looked up
	 * again.
	 */
	private TextView totalTimeView;
	TextView currentTimeView;
	private TextView titleView;
	private ImageView backgroundView;
	
	/**
	 * Inflates the list menu, then the default menu. The share provider gets an intent built from
	 * what is playing at this moment; the refresh item is kept only when needRefreshAction is set,
	 * and a progress request made before the menu existed is applied now through showProgress.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			final MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				final ShareActionProvider shareActionProvider =
					(ShareActionProvider) share.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					final Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a pending info task, drops the pending item and the service reference, and releases
	 * the background image drawables.
	 */
	@Override
	protected void onDestroy() {

        LifecycleHelper.onDestroy(this);

		super.onDestroy();
		
		if (trackInfoTask != null) {
            // Abort any track info task
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // clear any old track info
        trackInfoItem = null;
        
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * A tap plays the row; listOffset maps it to a playlist index, and negative results are
	 * ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		final int offsetPosition = listOffset + position;
		
		if (offsetPosition >= 0) {
			// Start playing on selected index
			playTrack(offsetPosition);
		}

		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Returns true for items handled here; shuffle items and repeat items without a playlist leave
	 * result false, so ActionBarHelper and then the superclass are still asked about them.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.refresh: {
				// Save the playlist position so we can
				// restore it when refreshing is done
				savePosition();
				expandPlaylist();
				result = true;
				break;
			}
			case R.id.stop : {
				if (audioService != null) {
					startService(new Intent(
						audioService.getStopAction(),
						null, Audio145703.this, audioService.getClass()));
				}
				result = true;
				break;
			}

			case R.id.share: {
				startActivity(createShareIntent());
				result = true;
				break;
			}

			case R.id.shuffle_mode_on: {
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(
						RepeatMode.OFF,
						null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(
						RepeatMode.ONE_TRACK,
						null);
					result = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(
						RepeatMode.ALL_TRACKS,
						null);
					result = true;
				}
				break;
			}
			// This item always answers with the no_current_track toast.
			case R.id.goto_current_track: {
				Toast.makeText(Audio145703.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			}
		}
		result = result || ActionBarHelper.handleOptionsItem(this, item) ||
			super.onOptionsItemSelected(item);
		return result;
	}

	/**
	 * Built around a BlinkRunnableAlt2 for this activity; the Paused state starts it through
	 * startTimer and other states stop it through stopTimer.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableAlt2(this));

    /**
     * Milliseconds, as used by View.postDelayed, before updateSeekBar's scheduled progressUpdater
     * runs.
     */
    private static final long _UPDATE_PROGRESS_DELAY_ = 1000;
    Runnable progressUpdater = new ProgressTicker(this);

    /**
     * Looked up again on every updateSeekBar and cleared in onStop.
     */
    SeekBar seekBar;

	/**
	 * Saves the list scroll position every time the screen is left, for updateListView to restore.
	 */
	@Override
	protected void onPause() {

		LifecycleHelper.onPause(this);

		super.onPause();
		savePosition();
		
		retainingInstance = false;
	}

	/**
	 * Fills dialogs on every show. For the info dialog each section (artist, album, year, stream
	 * details, description) is shown only when its text is non-empty, and the title gets a
	 * placeholder when empty. For the progress dialog it starts the fetch for trackInfoItem: live
	 * streams use MetadataFetchTask unless this URI already failed, asset tracks are read from the
	 * app's assets, and other on-demand tracks use StreamFetchTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// If we have metadata then set it
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(
								getString(R.string.track_has_no_title));
						}
					}
					final View heading = trackInfoView.findViewById(R.id.artist_heading);
					final View line = trackInfoView.findViewById(R.id.artist_line);
					final TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (text != null) {
							text.setText(trackInfoArtist);
							text.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (text != null) {
							text.setVisibility(View.GONE);
						}
					}
					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
					final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
					
					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
					final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
					final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
					final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
							// Posted so the scroll runs after the current pass has applied the new
							// description text.
							final ScrollView scroller =
								(ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								scroller.post(new ScrollToBottomRunnable3(this, scroller));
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
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem trackItem = trackInfoItem;
			if (trackItem != null) {
				if (trackItem.getTrackType().isLiveStream()) {
					// Live mode: only fetch again if this is not the HTML that already failed
					if (hasNewHtml(trackItem.getUri())) {
						trackInfoItem = trackItem;
						final TrackResultCallback metadataCallback = new TrackResultCallback(this, trackItem);
						final MetadataFetchTask fetchTask = new MetadataFetchTask(metadataCallback);
						trackInfoTask = fetchTask;
						fetchTask.execute(new String [] {trackItem.getUri()});
					} else {
		            	// A URI that already failed gets empty metadata straight away, which still
		            	// ends the pending fetch through postTrackInfo.
		            	postTrackInfo(trackItem, TrackMetadata.empty());
					}
				} else {
					// On Demand mode
					trackInfoItem = trackItem;
					final TrackInfoCallback9 trackInfoCallback =
	                    new TrackInfoCallback9(this, trackItem);
					if (trackItem.isAsset()) {
						final MetadataLoadTask metadataLoadTask = new MetadataLoadTask(trackInfoCallback);
						trackInfoTask = metadataLoadTask;
						try {
							// The asset path is the item URI, prefixed with the playlist id and a
							// slash when that id is non-empty; for example id a and URI b.mp3 open
							// a/b.mp3.
							String filename = trackItem.getUri();
							// Prepend the folder name, if it was
							// specified in the playlist file
							final String folderUri = playlist != null ? playlist.getId() : null;
							if (folderUri != null && !"".equals(folderUri)) {
								filename = folderUri + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							metadataLoadTask.execute(new AssetFileDescriptor [] {afd});
						} catch (IOException e) {
							e.printStackTrace();
			                trackInfoTask = null;
			                trackInfoItem = null;
			                if (handler != null) {
			                	handler.post(new TrackInfoRunnable2(this, trackItem));
			                }
						}
					} else {
						final StreamFetchTask streamFetchTask = new StreamFetchTask(trackInfoCallback);
						trackInfoTask = streamFetchTask;
						streamFetchTask.execute(new String [] {trackItem.getUri() });
					}
				}
			} else if (handler != null) {
				// There is no item to fetch, so UnableToGetInfoRunnable is posted.
				handler.post(new UnableToGetInfoRunnable(this));
			}
		}
	}

    /**
     * True for a non-null string that differs from lastBadHtml; the caller passes a track URI.
     */
    boolean hasNewHtml(String html) {
        boolean hasNewHtml =
            (html != null && !html.equals(lastBadHtml)) ? true : false;
        
        return hasNewHtml;
    }

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown; an unlisted repeat value checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			final SubMenu shuffleRootMenu = shuffleItem.getSubMenu();
			if (shuffleRootMenu != null) {
				final ShuffleMode shuffleMode = getShuffleMode();
				MenuItem currentShuffleItem = shuffleRootMenu.findItem(
					(shuffleMode == ShuffleMode.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (currentShuffleItem != null) {
					currentShuffleItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			final SubMenu repeat = repeatMenuItem.getSubMenu();
			if (repeat != null) {
				final RepeatMode repeatMode = getRepeatMode();
				MenuItem modeItem;
				switch (repeatMode) {
					case OFF:
						modeItem = repeat.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK:
						modeItem = repeat.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						modeItem = repeat.findItem(R.id.repeat_mode_all);
						break;
					default:
						modeItem = repeat.findItem(R.id.repeat_mode_off);
						break;
				}
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Caches the total-time view on first use; without the view the call is a no-op.
	 */
	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	/**
	 * currentTimeView must be set through this method before stopTimer will do anything.
	 */
	final void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

    /**
     * Asks the manager to rebuild the playlist from the resource arrays and save it afterwards. A
     * playlist with name, source, modes and owner but no tracks set is published as the manager's
     * current playlist before the intent goes out, since the intent carries only resource ids, the
     * filename and the save flag; PLAYLIST_EXPANDED or ERROR then arrives in
     * PlaylistManagerReceiver. If the builder gives null, a toast is shown and the list is
     * refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        final Intent expandIntent =
            new Intent(
                "com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio145703_PlaylistManager.class);
        final Playlist newPlaylist = new PlaylistBuilder(Audio145703.this)
            .setName("Audio145703/playlist_609341_499528_145703")
            .setSource(PlaylistSource.AUTOMATIC)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(Audio145703.this.getClass().getName())
            .build();
        if (newPlaylist != null) {
            Audio145703_PlaylistManager.setCurrentPlaylist(newPlaylist);
        	expandIntent.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio145703_track_files);
        	expandIntent.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
        		R.array.Audio145703_track_titles);
        	expandIntent.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio145703_track_descriptions);
        	expandIntent.putExtra(
        		"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        		R.array.Audio145703_track_types);
            expandIntent.putExtra(
        		"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
        		"Audio145703_playlist.json");
            expandIntent.putExtra(
        		"com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
        		true);
        	startService(expandIntent);
        	// Shows the spinner now, or defers it through refreshPending until the menu exists.
        	showProgress();
        } else {
        	Toast.makeText(
        		Audio145703.this,
        		R.string.unable_to_expand_playlist,
        		Toast.LENGTH_LONG
        	).show();
        	updateListView(getListView());
        }
    }

	/**
	 * statusText is recorded even when the title view is missing, so it can still be saved and
	 * compared by the receivers.
	 */
	final void setTrackTitle(String statusString) {
	    this.statusText = statusString;
		if (titleView == null) {
			titleView = (TextView) findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(statusString);
		}
	}
	
	/**
	 * Reads the saved mode, defaulting to OFF when none is stored. RepeatMode.valueOf throws on an
	 * unknown stored name and never returns null, so the playlist and service fallback runs only
	 * when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
	    RepeatMode repeatMode = null;
		SharedPreferences shPref = getSharedPreferences(
			PREFS_NAME,
			MODE_PRIVATE);
		if (shPref != null) {
			final String repeatModeString = shPref.getString(
				REPEAT_MODE_KEY,
				RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(
				repeatModeString);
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
	 * Same lookup as getRepeatMode, defaulting to SEQUENTIAL.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		
		final SharedPreferences shPref = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (shPref != null) {
			final String shuffleModeString = shPref.getString(
				SHUFFLE_MODE_KEY,
				ShuffleMode.SEQUENTIAL.name());
			shuffleMode = ShuffleMode.valueOf(
				shuffleModeString);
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
	 * Records the first visible row and its top pixel offset (0 with no child views), plus the
	 * playlist's state and current index; updateListView feeds the first two to
	 * setSelectionFromTop. Example: row 12 scrolled 30 px above the top saves listIndex 12 and
	 * listTop -30.
	 */
	private void savePosition() {
        final int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor ed = settings.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

	/**
	 * Ends a fetch: the task and pending item are cleared first, so onSaveInstanceState stops
	 * recording it, then TrackPreparedRunnableAlt is posted with the result to the main-thread
	 * handler.
	 */
	void postTrackInfo(final AudioItem trackItem, final TrackMetadata metadata) {
	    trackInfoTask = null;
		trackInfoItem = null;
	    if (handler != null) {
	        handler.post(
	            new TrackPreparedRunnableAlt(this, trackItem, metadata));
	    }
	}

	/**
	 * The one running info task; each new fetch replaces it and onDestroy cancels it.
	 */
	InfoTask trackInfoTask;
    
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeName(int type) {
		String typeName;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE: {
				typeName = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				typeName = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				typeName = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}
		return typeName;
	}

	/**
	 * For expandable playlists, acts on the manager's last status: EXPANDED starts a fresh
	 * expansion and SAVED reloads the file with the one-day limit; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
	        PlaylistStatus playlistStatus = Audio145703_PlaylistManager.readStatus(this);
	        if (playlistStatus == PlaylistStatus.EXPANDED) {
	        	expandPlaylist();
	        } else if (playlistStatus == PlaylistStatus.SAVED){
	        	startPlaylistLoad(ONE_DAY_MILLIS);
	        }
		}
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved list state is held until onResume applies it.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	private Parcelable listState;
	
	@Override
	protected void onResume() {
		super.onResume();

		// Restored list state is applied once and then dropped, so a later resume does not scroll
		// back to it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	private boolean refreshPending;
	private MenuItem refreshMenuItem;
	
    /**
     * Puts the spinner on the refresh item or, before the menu exists, sets refreshPending so
     * onCreateOptionsMenu shows it; the flag is also saved across recreation.
     */
    private void showProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
    	} else {
    		refreshPending = true;
    	}
    }

    /**
     * Clears the spinner when the item exists and always clears the pending request.
     */
    final void hideProgress() {
    	if (refreshMenuItem != null) {
    		refreshMenuItem.setActionView(null);
    	}
        refreshPending = false;
    }

	/**
	 * The playlist this screen shows; replaced by PlaylistManagerReceiver on load or expansion and
	 * may be null until then.
	 */
	Playlist playlist;

    @Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Writes the state onCreate reads back: pending fetch item, track-info texts and scroll
	 * offset, refresh flags and title text, plus list scroll state. The pending item key is
	 * written only while a fetch is in progress, so its absence restores as null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo",  trackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scroller = trackInfoView.findViewById(R.id.scrollview);
				if (scroller != null) {
					trackInfoScrollY = scroller.getScrollY();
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", this.statusText);
	}

	/**
	 * Binds to AudioService unless already bound or a bind is pending, registers the three
	 * receivers, then refreshes the seek bar. bindRequested stops a second bind while the first
	 * connection is still pending; onStop clears both flags after unbinding.
	 */
	@Override
	protected void onStart() {
		super.onStart();

        LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		
		playerType = PodcastPreferences.getStreamType(this);
		if  (!serviceBound && !bindRequested) {
			bindRequested = true;
			// Prepare the Service
			final Intent startedIntent = new Intent(
				"com.CyleRia.AghaniWarda.audio.action.START", null, Audio145703.this, AudioService.class);
			// Player type 0 matches what the play button sends.
			startedIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(startedIntent, mediaPlayerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created only when absent and is unregistered and nulled in onStop,
		// keeping registrations paired.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			// The filter may list categories the intent lacks, so broadcasts without the DEFAULT
			// category still match.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio145703$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio145703$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        
        if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio145703$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Re-syncs the seek bar and clock with the service. The bar is enabled only while the service
	 * plays this playlist; then its max becomes the track duration, a position or duration of -1
	 * displays as 0:00, a progress update is scheduled while playing, a seek listener is attached
	 * and the play/pause buttons follow.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
		    if (audioService != null && isPlayingThisPlaylist()) {
		        seekBar.setEnabled(true);
		        if (audioService.hasTrack()) {
		            seekBar.setMax(audioService.getDuration());
		            // Set the title and duration
                    if (titleView == null) {
                        // Only a missing title view triggers a reload, which playTrack forces by
                        // clearing titleView.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, _UPDATE_PROGRESS_DELAY_);
                    }
		        } else {
		            seekBar.setProgress(0);
		        }
		        seekBar.setOnSeekBarChangeListener(new PlaybackSeekListenerAlt(this));
		        updatePlayPause(audioService.isPlaying());
		    } else {
		        seekBar.setEnabled(false);
		    }
		}
	}

	/**
	 * Rewinds bar and clock to zero without touching the bar's enabled state or max.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Sets both indicator icons from the stored modes.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then
	 * unbinds, unregisters all three receivers and clears cached views, so onStart rebuilds the
	 * connection and listeners.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio145703_PlaylistManager.isSavingOrExpanding(Audio145703.this)) {
			savePlaylistFile();
		}

		if (refreshTask != null) {
		    refreshTask.cancel(true);
		    refreshTask = null;
		}

		if (serviceBound) {
			unbindService(mediaPlayerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
        
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
		
        // Cleared so the next start looks them up again.
        titleView = null;
		seekBar = null;
		hideProgress();
		LifecycleHelper.onStop(this);
	}
	
	/**
	 * Publishes the activity's playlist as the manager's current playlist, then sends SAVE with
	 * the filename; the intent carries no playlist of its own.
	 */
	final void savePlaylistFile() {
		final Intent saveIntent =
			new Intent(
				"com.CyleRia.AghaniWarda.Audio145703.PlaylistManager.action.SAVE",
				null,
				Audio145703.this,
				Audio145703_PlaylistManager.class);
		saveIntent.putExtra(
			"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
			"Audio145703_playlist.json");
        Audio145703_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	private boolean bindRequested = false;
	/**
	 * Checked before binding in onStart and playTrack and before unbinding in onStop, which resets
	 * it together with bindRequested.
	 */
	boolean serviceBound = false;
    
    /**
     * Pause replaces play only when playing is true and the service plays this playlist; for
     * example, with another playlist playing, play stays visible here.
     */
    void updatePlayPause(boolean playing) {
        boolean playingThisPlaylist = (playing && isPlayingThisPlaylist()) ? true : false;
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThisPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
	
	/**
	 * Does nothing until setCurrentTime has found the time view; after stopping the timer it
	 * leaves the clock visible.
	 */
	void stopTimer() {
	    if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
	
	/**
	 * Called by AudioServiceReceiver for the Paused state and by PlaylistManagerReceiver when a
	 * loaded playlist is the one paused in the service.
	 */
	void startTimer() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

	@Override
	protected void onUserLeaveHint() {
	}
	
	private ImageButton playButton;
	private ImageButton pauseButton;
    private Audio145703$AudioServiceReceiver audioReceiver;
    private Audio145703$SetRingtoneReceiver ringtoneReceiver;
	private Audio145703$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Both connections receive the activity; mediaPlayerConnection is used for the binds in
	 * onStart and playTrack and for the unbind in onStop.
	 */
	private ServiceConnection mediaPlayerConnection = new PlayerServiceConnectionAlt(Audio145703.this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt3(Audio145703.this);

	/**
	 * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
	 * none, which hides the ringtone menu item and blocks setting a ringtone.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Builds the plain-text share. With a track loaded in the service it uses the now-playing
     * text, unless that is the no-track placeholder, plus the item URI when shouldShareUri is set;
     * otherwise it uses the listening text of the playlist's current item; an empty result falls
     * back to the app name.
     */
    private Intent createShareIntent() {
        String targetString = "";
        
        if (audioService != null && audioService.hasTrack()) {
            // Get the title from the audioService since the playlist may be paused/resumed
            final String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                targetString = getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (targetString.length() > 0) {
                    targetString += " ";
                }
                targetString += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            targetString = getListeningText(playlist.getCurrentItem());
        }
        final String shareText = targetString.length() == 0
            ? getString(R.string.listening_to, ActionBarHelper.getAppName(Audio145703.this, themeId))
            : targetString;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

}
