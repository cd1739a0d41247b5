/*
 * Shows a list of audio tracks defined by resource arrays and drives playback through a bound
 * AudioService, with play, pause, stop, previous, next, seek, shuffle and repeat controls plus
 * per-track context actions for ringtones, sharing, caching and track info. The playlist is either
 * built directly from the arrays or, when the arrays need expanding, loaded or expanded by the
 * playlist manager service; the result comes back as a broadcast that PlaylistManagerReceiver
 * installs in the package-private playlist field and hands to the service. onStart binds the
 * service and registers the broadcast receivers, and onStop saves, unbinds and unregisters them,
 * so the two must stay paired. A track-info request stores the chosen item, shows a progress
 * dialog whose onPrepareDialog starts the lookup, and the result reaches showTrackInfo, which
 * posts it back to the UI thread.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * The activity is the click listener for every transport button and both mode indicator boxes;
 * onClick tells them apart by view id.
 */
public class Audio145616 extends SherlockListActivity
        implements View.OnClickListener
{
    private static boolean sEnabled = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar's home button should act
     * as up for the "list" screen.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Dialog ids used with showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * fills it in each time it is shown.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    
	/**
	 * -1 means the theme has not been resolved yet. onCreate resolves it once, and the value is
	 * then used for the action bar theme and for the app name used as a fallback share caption.
	 */
	int themeIndex = -1;

    private StreamType streamType = StreamType.STREAM;
	/**
	 * One Toast is reused by showToast, so repeated shuffle or repeat toggles change the text of
	 * the same toast instead of creating a new one each time.
	 */
	private Toast toast = null;

	/**
	 * serviceBound and bindRequested together keep onStart and playTrack from binding twice;
	 * onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Non-null only between registration in onStart and unregistration in onStop; the null check
     * in onStart is what prevents a second registration.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Feature switches, all on here. They decide which context menu entries are added and whether
     * the matching handlers act; shareMenuEnabled decides whether the share action stays in the
     * options menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    
    boolean blinkVisible = false;

    /**
     * Created with the activity, so its Looper is the UI thread's; loader results are posted
     * through it to touch views safely.
     */
    private final Handler handler = new Handler();
    
    private int rotation = -1;

    /**
     * The same ServiceConnection instance is passed to bindService and unbindService, which
     * Android requires in order to match the unbind to the bind.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection4(this);

    /**
     * Started while playback is paused and stopped in every other state; stopProgressTimer also
     * makes the current-time view visible again so it is not left hidden mid-blink.
     */
    ProgressTimer progressTicker = new ProgressTimer(new VisibilityToggleRunnable(this));
    /**
     * Posted on the seek bar one second after updateSeekBar sees the service playing.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable6(this);
    
	boolean cacheServiceBound;
	
	/**
	 * Builds the "listening to" text for an item. Example: title "Song", year "1999", artist
	 * "B", no album gives "Song (1999, B)", followed by the URI when shouldShareUri is true. An item
	 * with no title uses its URI alone, with no details added. A null item gives the format with
	 * an empty description.
	 */
	private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            description = item.getTitle();
            if (description == null || description.length() <= 0) {
                description = item.getUri();
                if (description == null || description.length() <= 0) {
                    description = "";
                }
            } else {
                String year = item.getYear();
                String album = item.getAlbum();
                String artist = item.getArtist();
                
                // Each part counts only when it is non-null and non-empty.
                boolean haveYear = (year != null && year.length() > 0) ? true : false;
                boolean haveAlbum = (album != null && album.length() > 0) ? true : false;
                boolean haveArtist = (artist != null && artist.length() > 0) ? true : false;
                
                if (haveYear || haveAlbum || haveArtist) {
                    // Parts are joined with ", " in the fixed order year, album, artist, skipping
                    // the missing ones. Example: no year, album "X", artist "B" gives "Song (X,
                    // B)"; only a year "1999" gives "Song (1999)".
                    description += " (";
                    if (haveYear) {
                        description += year;
                        if (haveAlbum) {
                            description += ", "+album;
                        }
                        if (haveArtist) {
                            description += ", "+artist;
                        }
                    } else if (haveAlbum) {
                        description += album;
                        if (haveArtist) {
                            description += ", "+artist;
                        }
                    } else if (haveArtist) {
                        description += artist;
                    }
                    description += ")";
                }
                // The URI is appended only in the titled branch; an untitled item already shows
                // its URI as the whole description.
                if (item.shouldShareUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
        }
        // The description is always wrapped by the listening_to format string, so the result
        // contains that format's text even when the description is empty.
        String msg = getString(R.string.listening_to, description);
        return msg;
	}
	
    // The user chose either Ringtone, Notification, or Alarm.  Get the item the user
    // selected from the list, and ask the service to set it as the current ringtone.
    private void setRingtoneFromPosition(int listPos, int type) {
        String storageState = Environment.getExternalStorageState();
        // Setting a ringtone needs mounted external storage; otherwise the user is told which of
        // the three sound types could not be set.
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            // Make sure we have a playlist.
            if (playlist != null) {
                // Get the audio item.
                AudioItem audioItem = null;
                // An out-of-range position leaves audioItem null and falls through to the
                // could-not-get-item toast.
                if (playlist.isValidIndex(listPos)) {
                    audioItem = playlist.getItem(listPos);
                }
                if (audioItem != null) {
                    // Live streams have no fixed file to copy, so every sound type is refused for
                    // them.
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Send a request to the SetRingtoneService to set the ringtone.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The playlist id goes along as the folder the item lives in. The outcome
                        // comes back through SetRingtoneReceiver as RINGTONE_SET or ERROR
                        // broadcasts.
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
                        intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }
    
    private void loadPlaylist(long maxAgeMilliseconds) {
        // The load result arrives through PlaylistManagerReceiver: PLAYLIST_LOADED installs the
        // saved playlist, and PLAYLIST_NOT_LOADED makes the activity expand a fresh one.
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.action.LOAD", null,
                this, Audio145616_PlaylistManager.class);

        // Tell the service the file to load.
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145616_playlist.json");
        // Callers pass 86400000 (one day) from onCreate and onRestart, or 0 from onCreate while a
        // track-info dialog is being restored.
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(intent);
    }

    /**
     * Called after the playlist is built, loaded or expanded, and after a failed expansion so the
     * current list is redrawn.
     */
    void refreshListAdapter(ListView listView) {
        // Sanity checks.
        if (listView != null) {
            // Set up the playlist list adapter.
            ListAdapter listAdapter = getListAdapter();
            // The adapter is created once; later calls only swap its playlist, so the ListView
            // keeps the same adapter and its row views.
            if (listAdapter == null) {
                listAdapter = new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_audio145616);
                setListAdapter(listAdapter);
            } else {
                // The cast relies on every adapter set on this list being a PlaylistAdapter, which
                // holds for the adapter created just above.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter)listAdapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            
            // Retrieve the list position as an index and offset, and set the index and
            // offset of the visible list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Reads the values written by savePosition; on a first run both default to 0,
                // which shows the top of the list.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // setSelectionFromTop puts row listIndex at listTop pixels from the top, so a row
                // saved as index 12 with top -20 reappears partly scrolled off exactly as it was.
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Auto-play is considered once per fresh start. A stopped service always starts at
            // track 0, while a paused one does so only when this list is not the one it holds.
            // The flag stays set until the playlist and the service are both available.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean playlistIsPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()) {
                    playTrack(0);
                } else if (audioService.isPaused() && !playlistIsPlaying) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    // Fill in the track info fields from the item and the stream metadata.
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // The empty check is by reference, so only the shared TrackMetadata.empty() instance takes
        // the short path; any other metadata object is formatted in full.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Stream metadata with a song title is shown under the item title after a blank
                // line. Example: item "Radio" and song "Artist - Song" give "Radio", an empty
                // line, then "Artist - Song".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline (online when the status is non-zero), current
            // and unique listeners, peak listeners, maximum listeners, and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are blanked so onPrepareDialog hides those rows; only the title,
        // stream block and description can appear.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    // Return true if the given URI has been downloaded to the cache.
    boolean isCached(String uri) {
        // False whenever the cache service is not bound, even if the file is on disk; otherwise it
        // checks for the file at the path the cache service maps the URI to.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    // Hand the new playlist to the service, keeping the service's current track.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds this activity's current playlist object, there is
                // no index to carry over and only the state and hand-over below apply.
                if (servicePlaylist != playlist) {
                    // A different playlist in the service means it is working on another list; the
                    // method returns without touching the service at all.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // Keeps the service's index if the new list has the same track there.
                    // Otherwise it looks the current track up by item, then by URI. Example: the
                    // service is at index 3 playing "b.mp3" and the new list has b.mp3 at 5, so
                    // index becomes 5.
                    if (index == -1 || !newPlaylist.isValidIndex(index)
                            || !AudioItem.isSame(newPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // When the track cannot be found (index -1), the new playlist keeps whatever
                    // current index it already had.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's player state so list rows drawn from the new playlist show
                // the same playing or paused track.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Reached both for a matching playlist and when the service had none, so a service
            // with no playlist is given this one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    final void expandPlaylist() {
        // Starts an expansion in the playlist manager service, which fills the playlist from the
        // resource arrays, saves it, and reports back with PLAYLIST_EXPANDED or an ERROR
        // broadcast.
        Intent intent;
        intent = new Intent("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio145616_PlaylistManager.class);
        // This local shadows the playlist field. The field keeps the old list until
        // PLAYLIST_EXPANDED arrives and PlaylistManagerReceiver installs the manager's result.
        Playlist playlist = new PlaylistBuilder(this)
            .setName("Audio145616/playlist_609341_499528_145616")
            .setSource(PlaylistSource.AUTOMATIC)
            .setShuffleMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(this.getClass().getName())
            .build();
        if (playlist != null) {     
            // The empty playlist shell travels to the service through the manager's static slot;
            // the intent carries only resource ids and the file name.
            Audio145616_PlaylistManager.setPlaylist(playlist);
    
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio145616_track_files);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio145616_track_titles);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio145616_track_descriptions);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio145616_track_types);
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145616_playlist.json");
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The refresh spinner stays up until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or
            // an ERROR_EXPANDING status.
            showProgressIndicator();
        } else {
            // If the shell could not be built, no request is sent; the list is redrawn from
            // whatever playlist the activity already has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }
	
	private void showToast(String message) {
		// Null or empty messages show nothing, which lets setPlaylistMode and setRepeatMode pass
		// null from the options menu to change modes silently.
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
     * Cancelled and cleared in onStop.
     */
    private CacheStateTask cacheStateTask;
    
    /**
     * Filled by setTrackInfo, saved and restored with the instance state, and shown by
     * onPrepareDialog; a null or empty field hides its row in the dialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * trackInfoView is the inflated body of the track-info dialog and is the root for every lookup
     * in onPrepareDialog. statusText mirrors the title line so it survives recreation.
     * trackInfoScrollY is the dialog's saved scroll offset. showingTrackInfo gates filling the
     * dialog.
     */
    View trackInfoView;
    String statusText;
    int trackInfoScrollY;
    boolean showingTrackInfo;

    final void setTrackTitle(String title) {
        // The text is stored before the view lookup, so it is kept for onSaveInstanceState even
        // when the title view is not in the layout.
        statusText = title;
        
        // The view is looked up lazily and cached; playTrack and onStop clear the cache, which
        // also makes updateSeekBar write the now-playing text again.
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(title);
        }
    }
    
    final void setCurrentTime(String timeText) {
        // Same lazy lookup and cache as setTrackTitle; a missing view makes the call a no-op.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }
    
    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }
    
	/**
	 * Maps the three RingtoneManager types to their display names. Any other type throws
	 * IllegalArgumentException; callers pass only TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM.
	 */
	private String getRingtoneTypeName(int type) {
	    String typeName = "";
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
                throw new IllegalArgumentException("Invalid type: "+type);
        }
        return typeName;
	}
	
    /**
     * The saved preference decides the mode, with OFF when no value has been stored yet. The
     * fallback chain below (playlist, then service, then OFF) is used only when no preferences
     * object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            String repeatModeName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
            // valueOf throws IllegalArgumentException if the stored name is not a RepeatMode
            // constant.
            repeatMode = RepeatMode.valueOf(repeatModeName);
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
     * Same scheme as getRepeatMode, with SEQUENTIAL as the stored default and the final fallback;
     * the name is read under the key "PLAYLIST_MODE".
     */
    final ShuffleMode getPlaylistMode() {
        ShuffleMode shuffleMode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            String shuffleModeName = settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
            shuffleMode = ShuffleMode.valueOf(shuffleModeName);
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
     * Null until it is built in onCreate or installed by PlaylistManagerReceiver, so most methods
     * check it before use.
     */
    Playlist playlist;
    /**
     * Taken from the saved bundle in onRestoreInstanceState and applied once in onResume, then
     * cleared so a later resume does not jump back.
     */
    private Parcelable listState;
	
	/**
	 * Added to list positions in the click and context menu handlers to turn an adapter position
	 * into a playlist index.
	 */
	private int listOffset;
	
    // Save the current playlist position in a preference.
	private void savePosition() {
        // Saves the first visible row and its top pixel offset, which may be negative when the row
        // is partly scrolled off; refreshListAdapter restores both.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor prefsEditor = prefs.edit();
	        if (prefsEditor != null) {
	        	prefsEditor.putInt("listIndex", index);
	        	prefsEditor.putInt("listTop", top);
	        	if (playlist != null) {
                    // Player state and current track are stored as well, but only when there is a
                    // playlist to read them from.
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
	        		prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	        	// commit writes synchronously, so the position is on disk before onPause returns.
	        	prefsEditor.commit();
	        }
        }
	}
	
	// Return true if the playlist is playing.
	final boolean isPlaylistPlaying() {
        return (audioService != null && playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
    // Return true if the device can make phone calls, or if that can't be determined.
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    // Build a "share" intent that the user can send to somebody else.
    private Intent buildShareIntent() {
        String description = "";
        // The service's view wins when it has a track. Its now-playing text is used unless it is
        // the no_track placeholder, and the track URI is added when the item allows sharing it.
        if (audioService != null && audioService.hasTrack()) {
            // Build a description of what's playing right now.
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.shouldShareUri()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }
        // With nothing to describe, the share text falls back to the app name in the listening_to
        // format.
        if (description.length() == 0) {
            String caption = ActionBarHelper.getAppName(this, themeIndex);
            description = getString(R.string.listening_to, caption);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
    }
    
    /**
     * refreshItem exists only when needRefreshAction kept the refresh entry in the menu.
     * progressPending remembers a spinner request made before the menu existed. playlistExpandable
     * says whether the track arrays need the playlist manager; it is saved across recreation and
     * checked in onRestart and onStop.
     */
    private MenuItem refreshItem;
    private boolean progressPending;
    private boolean needRefreshAction;
    private boolean playlistExpandable;

    /**
     * Null when the cache service is not bound; the context menu actions then fall back to
     * starting AudioCacheService with intents.
     */
    AudioCacheService cacheService;
    
    /**
     * Cached view lookups; each one is filled on first use and the ones cleared in playTrack or
     * onStop are looked up again.
     */
    private TextView titleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    
    private ImageView backgroundImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    
    /**
     * Null until the service connection supplies it, and cleared in onDestroy; every use is
     * guarded by a null check or by isPlaylistPlaying.
     */
    AudioService audioService;
    
    /**
     * If the refresh menu item does not exist yet, the request is remembered in progressPending
     * and onCreateOptionsMenu replays it.
     */
    private void showProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideProgressIndicator() {
        // progressPending is cleared even when there is no menu item, so a menu created later does
        // not bring back a spinner that is no longer wanted.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    // Clear the pending lookup and hand the result to the UI thread.
    void showTrackInfo(AudioItem item, TrackMetadata metadata) {
        
        // With both fields cleared, onSaveInstanceState no longer saves GettingTrackInfo, so a
        // recreation will not start the lookup again.
        this.infoLoader = null;
        this.gettingInfoItem = null;
        
        if (handler != null) {
            handler.post(new TrackStartRunnable(this, item, metadata));
        }
    }
    
    /**
     * Registered in onStart and unregistered in onStop; null means not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    
    /**
     * seekBar is looked up on every updateSeekBar call and cleared in onStop. gettingInfoItem is
     * the track whose info is being fetched; it is saved in the instance state so the progress
     * dialog can restart the fetch after recreation.
     */
    SeekBar seekBar;
    AudioItem gettingInfoItem;
    /**
     * The running track-info task, kept so onDestroy can cancel it.
     */
    InfoTask infoLoader;
    
    /**
     * The URI that isNewHtml rejects; it is saved and restored across recreation, and volatile
     * makes a write from any thread visible to the UI thread.
     */
    volatile String lastBadHtml;

	// Update the seek bar based on what the service is actually doing.
    final void updateSeekBar() {
        // Get a reference to the SeekBar.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            // Note: AudioService will be null if it hasn't been started yet.
            if (audioService == null || !isPlaylistPlaying()) {
                // Not playing anything.
                seekBar.setEnabled(false);
            } else {
                // Something is playing.
                seekBar.setEnabled(true);
                if (!audioService.hasTrack()) {
                    // The service has this playlist but no track yet, so the bar is reset to the
                    // start.
                    seekBar.setProgress(0);
                } else {
                    // The maximum is the track duration, so progress values are positions in the
                    // same unit the service reports.
                    seekBar.setMax(audioService.getDuration());
                    
                    // Update the title only if it hasn't been set yet.
                    if (titleView == null) {
                        // The title is written only when the cached view reference is null, which
                        // is the state after playTrack or onStop, so repeated ticks do not keep
                        // overwriting it.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    
                    // Update the current position of the SeekBar.
                    int seekPos = audioService.getPosition();
                    // -1 means the service does not know the position yet; the bar and time then
                    // show the start.
                    if (seekPos != -1) {
                    	seekBar.setProgress(seekPos);
                        setCurrentTime(TimeFormatter.format(seekPos));
                    } else {
                    	seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    // Update the total length, or 0:00 if it's unknown.
                    int streamLen = audioService.getDuration();
                    // -1 means the duration is unknown, as for a stream, and the total is shown as
                    // 0:00.
                    if (streamLen != -1) {
                        setTotalTime(TimeFormatter.format(streamLen));
                    } else {
                        setTotalTime("0:00");
                    }
                    
                    // If we're playing, make sure the ticker is running.
                    if (audioService.isPlaying()) {
                        final int delay = 1 * 1000;
                        // A one-second delayed callback on the seek bar, posted only while audio
                        // is actually playing.
                        seekBar.postDelayed(progressRunnable, delay);
                    }
                }
                // A new seek listener is installed on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    // Stop blinking the current time and leave it visible.
    void stopProgressTimer() {
        // Nothing happens until the current-time view has been looked up, so the ticker can keep
        // running before the view exists.
        if (progressTicker != null && currentTimeView != null) {
            progressTicker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Start blinking the current time.
    void startProgressTimer() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    void resetSeekBar() {
        // Unlike updateSeekBar this keeps an existing reference and looks the bar up only when
        // none is cached.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void updateModeIndicators() {
        // Both modes are read through the getters, so the icons follow the saved preferences.
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private void updateShuffleIndicator(ShuffleMode mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            // Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other mode show "off".
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            
                case SHUFFLE:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                    
                default:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    private void setPlaylistMode(ShuffleMode mode, String message) {
        // The activity's own playlist is updated and, when shuffling, reordered right away.
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                boolean shuffle = true;
                if (playlist != null) {
                    // The service's list is shuffled only when its order differs from the activity
                    // list, which avoids shuffling twice when the service holds the same playlist
                    // object that was just shuffled above.
                    shuffle = !servicePlaylist.hasSameOrder(playlist);
                }
                if (shuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        // The indicator and the saved preference are updated even when there is no playlist or
        // service, so the next playlist built picks up the mode.
        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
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
    
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            
                case ONE_TRACK:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                    
                case ALL_TRACKS:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    imageView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            
            }
        }
    }

    private void setRepeatMode(RepeatMode mode, String message) {
        // The new mode goes to the service, the activity playlist, the indicator and the saved
        // preference, in that order; the toast is optional.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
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
     * True only on a fresh start; refreshListAdapter clears it once both a playlist and the
     * service are available.
     */
    boolean autoPlayPending;

    void updatePlayPauseButtons(boolean playing) {

        // A playing service counts only if it holds this playlist; while it plays another list the
        // play button is shown here.
        playing = playing && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            // Exactly one of the two buttons is visible: pause while playing, play otherwise.
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean retainingInstance;

    /**
     * Returns false for null, and for a URI equal to lastBadHtml. This method does not change
     * lastBadHtml.
     */
    boolean isNewHtml(String newHtml) {
        boolean changed = false;
        if (newHtml != null && (!newHtml.equals(lastBadHtml))) {
            changed = true;
        }
        return changed;
    }
	
	void playTrack(int pos) {
        if (playlist != null) {
            // pos is used both as the playlist index and as the adapter position, so the two must
            // line up.
            playlist.setCurrentIndex(pos);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(pos);
        if (audioItem != null && audioService != null) {
            // The service is handed this playlist before the play intent, and auto-play is turned
            // off so the explicit index decides what plays.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            // The play action goes out through startService, so the service keeps running after
            // the activity unbinds.
            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", pos);
            startService(intent);
            // Clearing the cached title view makes the next updateSeekBar write the new track's
            // now-playing text.
            titleView = null;
            // While unbound, the same intent is used to bind. bindRequested stops onStart
            // from binding a second time before the connection arrives.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Already bound: the seek bar and buttons are refreshed now instead of waiting for
                // a broadcast.
                updateSeekBar();
            }
        }
	}

    private SetRingtoneReceiver setRingtoneReceiver;
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; every result goes to the superclass.
        switch (requestCode) {
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
	
    @Override
    public void onBackPressed() {
        // The helper runs before the superclass, which may finish the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
        	// Play hands the activity's playlist to the service and starts it at the playlist's
        	// current index, or 0 when there is no playlist.
        	if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
        	} else if (id == R.id.pause) {
  	  			// Pause and stop only send the action; the buttons change when the service
  	  			// broadcasts its new state.
  	  			if (audioService != null) {
  	  				Intent intent = new Intent(audioService.getPauseAction(),
  	  						null, this, audioService.getClass());
  	  				startService(intent);
  	  			}
  	  		} else if (id == R.id.stop) {
  	  			if (audioService != null) {
  	  				Intent intent = new Intent(audioService.getStopAction(),
  	  						null, this, audioService.getClass());
  	  				startService(intent);
  	  			}
  			} else if (id == R.id.prev) {
  			    // When the service holds this playlist, it moves to the previous track itself.
  			    // Otherwise only the activity's selection moves and the list is redrawn, without
  			    // starting playback.
  			    if (this.isPlaylistPlaying()) {
  			        Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
  			                this, audioService.getClass());
  			        startService(prevIntent);
  			    } else if (playlist != null) {
  			        playlist.previous();
  			        BaseAdapter adapter = (BaseAdapter)getListAdapter();
  			        if (adapter != null) {
  			            adapter.notifyDataSetChanged();
  			        }
  			    } else {
  			        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
  			    }
  			} else if (id == R.id.next) {
			    // Same rule as previous; without the service the selection advances with a MANUAL
			    // reason and nothing is played.
			    if (this.isPlaylistPlaying()) {
			        Intent nextIntent = new Intent(audioService.getNextAction(), null,
			                this, audioService.getClass());
			        startService(nextIntent);
			    } else if (playlist != null) {
			        playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
	            } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	            }
			} else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE based on the saved mode and shows a toast
                // naming the new state.
                ShuffleMode playlistMode = getPlaylistMode();
                if (playlistMode == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step with its own
                // toast.
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean didSomething;
        // onCreateContextMenu stores the row position as the item id and the action as the group
        // id; -1 items go straight to the superclass.
        int pos = item.getItemId();
        if (pos != -1) {
            // Adjust the position based on the index of the first visible track.
            pos += listOffset;
            // Unknown groups return the superclass result right away; every handled group returns
            // true, even when its feature switch is off and nothing was done.
            switch (item.getGroupId()) {

                case 1: // ringtone
                    // Groups 1 to 3 pass a RingtoneManager type, which getRingtoneTypeName always
                    // recognizes.
                    if (ringtoneEnabled) {
                        setRingtoneFromPosition(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                
                case 2: // notification sound
                    if (notificationEnabled) {
                        setRingtoneFromPosition(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                
                case 3: // alarm sound
                    if (alarmEnabled) {
                        setRingtoneFromPosition(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4: // share
                {
                    // Shares one specific row rather than the current track, using the same
                    // listening_to text as describeItem.
                    if (shareEnabled) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                String message = describeItem(audioItem);
                                if (message.length() == 0) {
                                	String caption = ActionBarHelper.getAppName(this, themeIndex);
                                    message = getString(R.string.listening_to, caption);
                                }
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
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
                }
                break;
                
                case 6: // track info
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Storing the item before showDialog is required: onPrepareDialog
                            // reads gettingInfoItem to choose and start the lookup.
                            gettingInfoItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                }
                break;
                
                case 11: // cache and play
                {
                    if (playlist != null) {
                        // Items that cannot be cached and live streams are skipped without any
                        // message.
                        boolean wantCaching = true;
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            if (!audioItem.isCacheable()) {
                                wantCaching = false;
                            } else if (audioItem.getTrackType().isLiveStream()) {
                                wantCaching = false;
                            }
                            if (wantCaching) {
                                // With the cache service bound it is called directly; otherwise a
                                // DOWNLOAD intent starts it. Here both routes ask for playback
                                // once the download finishes, matching the AUTOPLAY true extra.
                                if (cacheService != null) {
                                    cacheService.requestDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", 
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
                
                case 12: // cache only
                {
                    if (playlist != null) {
                        boolean wantCaching = true;
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            if (!audioItem.isCacheable()) {
                                wantCaching = false;
                            } else if (audioItem.getTrackType().isLiveStream()) {
                                wantCaching = false;
                            }
                            if (wantCaching) {
                                // Same as "cache and play" but both routes pass false, so the file
                                // is only downloaded.
                                if (cacheService != null) {
                                    cacheService.requestDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", 
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                    intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                break;
            
            	case 13: // cancel download
            	{
	            	// Cancelling needs a bound cache service; there is no intent fallback here.
	            	if (playlist != null && cacheService != null) {
	                    AudioItem audioItem = playlist.getItem(pos);
	                    if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
	            		}
	            	}
            	}
            	break;
            
                case 14: // play now
                case 15:
                {
                    // Groups 14 and 15 both start the chosen row from its beginning through
                    // playTrack.
                    playTrack(pos);
                }
                break;
            
                case 16: // pause
                {
                    // Pause acts only when the service holds this playlist and the row is its
                    // current track; for any other row nothing happens.
                    if (audioService != null && playlist != null) {
                        boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = isPlaylistPlaying && playlist.isCurrentIndex(pos);
                        if (isPlaylistPlaying && isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                }
                break;

                case 17: // stop
                {
                    // Stop uses the same guard as pause: this playlist and its current row only.
                    if (audioService != null && playlist != null) {
                        boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = isPlaylistPlaying && playlist.isCurrentIndex(pos);
                        if (isPlaylistPlaying && isCurrentTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }
                break;

                case 18: // resume from beginning
                {
                    if (audioService != null && playlist != null) {
                        // For the playing track the service seeks to 0 and the cached progress is
                        // reset. For any other row only the cached progress is reset, which needs
                        // the cache service. The list is redrawn only if something changed.
                        boolean refresh = false;
                        boolean isPlaylistPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        boolean isCurrentTrack = isPlaylistPlaying && playlist.isCurrentIndex(pos);
                        if (isPlaylistPlaying && isCurrentTrack) {
                           audioService.refresh();
                           audioService.setAutoPlay(false);
                           audioService.seekTo(0);
                           if (cacheService != null) {
                               cacheService.setProgress(playlist.getItemUri(pos), 0);
                           }
                           refresh = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(pos), 0);
                            refresh = true;
                        }
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                
                case 19: // delete
                {
                    // Deletes the cached copy of the row, directly through a bound cache service
                    // or with a DELETE intent otherwise.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", 
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                }
                break;

                default:
                    return super.onContextItemSelected(item);
            }
            didSomething = true;
        } else {
            didSomething = super.onContextItemSelected(item);
        }
        return didSomething;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // Make sure we inflate the Music Controls stub before doing anything
        // else with the layout.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id instead of taking one
            // from the stub.
            viewStub.setInflatedId(-1);
            View musicControlsView = viewStub.inflate();
            if (musicControlsView == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)musicControlsView.findViewById(R.id.track_title);
                if (titleView != null) {
                    int color = 0;
                    // If the color string cannot be parsed the title keeps the layout's text
                    // color.
                    try {
                        color = ColorParser.parse("#bebebe");
                        titleView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Every transport button and mode box gets the activity as its listener; a control missing
        // from the layout is skipped.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

	    // The theme is resolved only once, because themeIndex starts at -1.
	    if (themeIndex == -1) {
	    	themeIndex = ActionBarHelper.getThemeId(this);
	    }
	    ActionBar actionBar = getSupportActionBar();
	    
	    if (actionBar != null) {
	    	// Set the ActionBar background, then apply the theme.
	    	boolean isBackup = false;
	    	ActionBarHelper.configure(actionBar, isBackup, themeHelper.shouldUseHomeAsUp(this, "list"));
	    	ActionBarHelper.applyTheme(this, actionBar, themeIndex);
	    }

	    // Register for a context menu for the list view.
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        // Set the background image.
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145616_background_image);
        }
        
        // Restore the saved state.
        boolean showingGettingTrackInfo = false;
        // Restores the track-info and title state written by onSaveInstanceState, using the same
        // keys.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: "+lastBadHtml;
            gettingInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved item means a lookup was running, so the getting-info dialog is being
            // restored; otherwise the result dialog's flag decides.
            if (gettingInfoItem != null) {
            	showingGettingTrackInfo = true;
            } else {
                showingGettingTrackInfo = showingTrackInfo;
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
            // A spinner request and the refresh action that were pending survive recreation, so
            // onCreateOptionsMenu can replay them.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Auto-play is only considered on a fresh start.
        autoPlayPending = (savedInstanceState == null);
        
        // When the manager has no playlist loaded, expandable arrays go through the manager with a
        // load request, and plain arrays are built into a playlist here and shown at once.
        if (!Audio145616_PlaylistManager.isLoaded(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145616_track_types, R.array.Audio145616_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Accept a saved playlist up to one day old unless a dialog is being restored.
                loadPlaylist((!showingTrackInfo && !showingGettingTrackInfo) ? 86400000L : 0L);
            } else {
                // We have all the track info we need to populate the list.
                playlist = new PlaylistBuilder(this)
                    .setName("Audio145616/playlist_609341_499528_145616")
                    .setTracks(this, R.array.Audio145616_track_files,
                            R.array.Audio145616_track_titles,
                            R.array.Audio145616_track_descriptions,
                            R.array.Audio145616_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setShuffleMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(this.getClass().getName())
                    .build();
                refreshListAdapter(listView);
            }
        } else {
            // The manager already has a playlist. On a fresh start the refresh action follows
            // whether the arrays are expandable; on recreation the saved flags from above are
            // kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio145616_track_types, R.array.Audio145616_track_files);
                needRefreshAction = playlistExpandable;
                
            }
            // An expansion still running in the service shows the spinner until its broadcast
            // arrives.
            if (Audio145616_PlaylistManager.isExpanding(this)) {
                // Playlist expanding in service - show progress.
                showProgressIndicator();
            }
        }
        
        // The volume keys then adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, linearLayout);
        
        ActionBarHelper.init(this);

        // The display rotation is recorded at creation time.
        WindowManager windowMgr = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowMgr.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu is built only for rows that map to a valid playlist index after adding
        // listOffset.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // Adjust the index by index of the first visible track.
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            // Set the title based on the name of the row.
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                // Add the "Info" item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // Add the options that are enabled.
            if (ringtoneEnabled) {
                // The ringtone entry is offered only on devices that can make calls, matching the
                // check in setRingtoneFromPosition.
                boolean hasTelephony = hasTelephony();
                if (hasTelephony) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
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
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
        switch (id) {
            case DIALOG_TRACK_INFO:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                // The view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
                // reach its fields and scroll view.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				// Create the dialog here, (re)populate it in onPrepareDialog().
				dialog = new AlertDialog.Builder(this)
	                    .setTitle(R.string.track_info_dialog_title)
	                    .setView(trackInfoView)
	                    .setPositiveButton(android.R.string.ok, 
                                new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener3(this))
                        .create();
            }
            break;

            case DIALOG_ABOUT:
            {
		        dialog = AboutDialogs.createAboutDialog(this);
            }
            break;
                
            case DIALOG_GETTING_TRACK_INFO:
            {
            	// An indeterminate spinner; the lookup itself is started in onPrepareDialog, not
            	// here, so it restarts when the dialog is restored.
            	ProgressDialog progressDialog = new ProgressDialog(this);
            	dialog = progressDialog;
            	progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener2(this));
            }
            break;
                
            default:
            {
                dialog = super.onCreateDialog(id);
            }
            break;
        }
        return dialog;
    }
    
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // The share provider gets a history file and an intent built from the current state; later
        // track changes do not update it until the menu is created again.
        if (shareMenuEnabled) {
            MenuItem sharedItem = menu.findItem(R.id.share);
            if (sharedItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)sharedItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the share item is handled, so removing share does not
        // affect the default entries.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh entry stays only when needRefreshAction is set; a spinner requested before
        // the menu existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    
    @Override
    protected void onDestroy() {
        // Cancels any running track-info loader and drops references to the service and the
        // background image so they can be released.
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService tempUseful = audioService;
        if (infoLoader != null) {
            infoLoader.cancel(true);
            infoLoader = null;
        }
        gettingInfoItem = null;
        
        audioService = null;
        // The large background drawable is detached from the view before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int pos, long id) {
        // Adjust the index by index of the first visible track.
        int trackPos = pos + listOffset;
        // A negative adjusted position is ignored but still passed on to the superclass.
        if (trackPos >= 0) {
            playTrack(trackPos);
        }
        super.onListItemClick(list, view, pos, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didSomething = false;
        // Handled items set didSomething; the rest fall through to the action bar helper and then
        // the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
            {
            	if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
					startService(stopIntent);
            	}
            	didSomething = true;
            }
            break;
            
            case R.id.refresh:
            {
                // The scroll position is saved first, so refreshListAdapter can restore it once
                // the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                didSomething = true;
            }
            break;

            case R.id.share:
            {
                startActivity(buildShareIntent());
                didSomething = true;
            }
            break;

            case R.id.shuffle_mode_on:
            {
                // The shuffle entries change the mode without a toast and leave didSomething
                // false, so the helper and superclass still see the item.
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
            }
            break;
            
            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
            }
            break;
            
            case R.id.repeat_mode_off:
            {
                // The repeat entries act only when a playlist exists; otherwise the item falls
                // through to the helper and superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    didSomething = true;
                }
            }
            break;
            
            case R.id.repeat_mode_single:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    didSomething = true;
                }
            }
            break;
            
            case R.id.repeat_mode_all:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    didSomething = true;
                }
            }
            break;

            case R.id.goto_current_track:
            {
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this,
                        R.string.no_current_track, Toast.LENGTH_LONG).show();
                didSomething = true;
            }
            break;
        }
        // Evaluated left to right, so the helper and the superclass run only for items not handled
        // above.
        return didSomething || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onPause() {
		LifecycleHelper.onPause(this);
        super.onPause();
        // The list position and current track are saved each time the activity leaves the
        // foreground.
        savePosition();
        retainingInstance = false;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
            case DIALOG_TRACK_INFO:
            {
                // Filled only while showingTrackInfo is set and the dialog view exists. Each field
                // has a heading, a divider line and a text view, and an empty field hides all
                // three.
                if (showingTrackInfo && trackInfoView != null) {
                    // Hide the fields that are empty.
                    TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty title still shows a placeholder, so the dialog is never left
                        // without a title line.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                        if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist);
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                        if (artistLine != null) artistLine.setVisibility(View.GONE);
                        if (artistTextView != null) { 
                            artistTextView.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                        if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum);
                            albumTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                        if (albumLine != null) albumLine.setVisibility(View.GONE);
                        if (albumTextView != null) { 
                            albumTextView.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                        if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear);
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                        if (yearLine != null) yearLine.setVisibility(View.GONE);
                        if (yearTextView != null) { 
                            yearTextView.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast);
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                        if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                        if (shoutcastTextView != null) { 
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription);
                            descriptionTextView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll restore is posted to the scroll view's queue rather
                                // than run now, so it takes effect after the new description text
                                // is in place.
                                scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                        if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                        if (descriptionTextView != null) { 
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    }
                }
            }
            break;
            
            case DIALOG_GETTING_TRACK_INFO:
            {
                AudioItem audioItem = gettingInfoItem;
                if (audioItem != null) {
                    // Live streams fetch stream metadata by URI, unless isNewHtml rejects the URI;
                    // then empty metadata is shown right away.
                    if (audioItem.getTrackType().isLiveStream()) {
                        // Only fetch the stream info if the URI differs from the last one
                        // checked; otherwise show empty metadata.
                        if (isNewHtml(audioItem.getUri())) {
                            gettingInfoItem = audioItem;
                            TrackLoadListener2 listener = new TrackLoadListener2(this, audioItem);
                            MetadataFetchTask metadataTask = new MetadataFetchTask(listener);
                            infoLoader = metadataTask;
                            metadataTask.execute(new String[] { audioItem.getUri() });
                        } else {
                            showTrackInfo(audioItem, TrackMetadata.empty());
                        }
                    } else {
                        gettingInfoItem = audioItem;
                        MetadataListener listener = new MetadataListener(this, audioItem);
                        // Files packaged with the app are read through an asset descriptor; other
                        // URIs are fetched as streams.
                        if (audioItem.isAsset()) {
                            MetadataLoadTask metadataLoadTask = new MetadataLoadTask(listener);
                            infoLoader = metadataLoadTask;

                            try {
                                String fileUrl = audioItem.getUri();
                                String containingFolder = (playlist != null) ? playlist.getId() : null;
                                // The asset path gets the playlist folder as a prefix when there
                                // is one. Example: folder "music" and URI "a.mp3" give
                                // "music/a.mp3". With no playlist yet, the URI is used alone.
                                if (containingFolder != null && !"".equals(containingFolder)) {
                                    fileUrl = containingFolder+"/"+fileUrl;
                                }
                                // openFd throws IOException when the asset is missing or cannot be
                                // opened as a descriptor; the catch below then shows the item's
                                // own info.
                                AssetFileDescriptor fd = getAssets().openFd(fileUrl);
                                metadataLoadTask.execute(new AssetFileDescriptor[] { fd });
                            } catch (IOException e) {
                                // The lookup state is cleared before the fallback is posted,
                                // matching what showTrackInfo does on success.
                                e.printStackTrace();
                                infoLoader = null;
                                gettingInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFallbackRunnable(this, audioItem));
                                }
                            }
    
                        } else {
                            StreamFetchTask metadataTask = new StreamFetchTask(listener);
                            infoLoader = metadataTask;
                            metadataTask.execute(new String[] { audioItem.getUri() });
                        }
                    }
                } else {
                    // No item to look up, as after a recreation where none was saved, so an error
                    // is posted instead.
                    if (handler != null) {
                        handler.post(new ShowTrackInfoErrorRunnable(this));
                    }
                }
            }
            break;
        }
    }   

    
    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        
        boolean prepared = false;
        
        // Checks the shuffle submenu entry that matches the saved mode; SEQUENTIAL maps to "off"
        // and any other mode to "on".
        com.actionbarsherlock.view.MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            com.actionbarsherlock.view.SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                ShuffleMode mode = getPlaylistMode();
                int itemId = (mode == ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                com.actionbarsherlock.view.MenuItem subMenuItem = subMenu.findItem(itemId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                    
                }
            }
        }

        com.actionbarsherlock.view.MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            com.actionbarsherlock.view.SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                int itemId;
                RepeatMode mode = getRepeatMode();
                // Checks the repeat submenu entry for the saved mode, with "off" for any
                // unexpected value.
                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;
                        
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                        
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                        
                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }
                com.actionbarsherlock.view.MenuItem subMenuItem = subMenu.findItem(itemId);
                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                    
                }
            }
        }

        prepared = super.onPrepareOptionsMenu(menu);

        return prepared;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // For expandable playlists the activity resyncs with the manager on return: an expanded
        // playlist is expanded again, and a saved one is reloaded if it is at most a day old.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Audio145616_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it after the adapter has been set
        // up.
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
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The list's own state is saved as well as the preference position written by
        // savePosition.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Written only when a lookup is running, so onCreate reads null otherwise and does not
        // restart one.
        if (gettingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the info dialog is showing;
        // onPrepareDialog scrolls back to it.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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
        // These flags let onCreate and onCreateOptionsMenu restore the refresh action and a
        // pending spinner.
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
		LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

    	// The stream type is re-read on every start so a changed preference takes effect.
    	streamType = PodcastPreferences.getStreamType(this);
    	
        // Bind once per start. bindRequested covers the time between bindService and the
        // connection callback.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    
        // Each receiver is registered only if not already registered; onStop unregisters all three
        // and sets them back to null, so each start registers exactly once.
        if (audioServiceReceiver == null) {
            final String[] actions = {
                "com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED",
                "com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED",
                "com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED",
                "com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED",
                "com.CyleRia.AghaniWarda.broadcast.ERROR",
            };
            IntentFilter audioServiceFilter = new IntentFilter(
                    "com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
            for (String action : actions) {
                audioServiceFilter.addAction(action);
            }
            // The default category is added to each filter as well.
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            final String[] actions = {
                "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET",
                "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR",
            };
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            for (String action : actions) {
                setRingtoneFilter.addAction(action);
            }
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            final String[] actions = {
                "com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_LOADED",
                "com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                "com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_SAVED",
                "com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                "com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.ERROR",
            };
            IntentFilter setRingtoneFilter = new IntentFilter(
                    "com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_LOADED");
            for (String action : actions) {
                setRingtoneFilter.addAction(action);
            }
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, setRingtoneFilter);
            }
        }
        // Brings the seek bar and buttons in line with the service; before the connection arrives
        // this only disables the bar.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save an expandable playlist unless the playlist manager already did.
        if (playlistExpandable && !Audio145616_PlaylistManager.isSaved(this)) {
            savePlaylist();
        }

        // If there's an info task running, kill it.
        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }
        
        // Unbinding happens only if the connection was established, and both bind flags are reset
        // so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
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
        // Cached views are dropped so the next start looks them up again, and any spinner is
        // hidden.
        titleView = null;
        seekBar = null;
        hideProgressIndicator();
		LifecycleHelper.onStop(this);
    }

    final void savePlaylist() {
        // The playlist travels through the manager's static slot, so it must be set before the
        // service is started; the intent carries only the file name.
        Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.action.SAVE", null,
                this, Audio145616_PlaylistManager.class);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145616_playlist.json");
        Audio145616_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    /**
     * Preference file for the shuffle and repeat modes; the list position lives separately in the
     * activity's own preferences from getPreferences.
     */
    private static final String PREFS_NAME = "com.CyleRia.AghaniWarda.AudioActivity";

    /**
     * Ignores every broadcast it receives.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        
        Audio145616 activity;
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do.
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        final Audio145616 activity;
        
        public AudioServiceReceiver(Audio145616 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
    		// Every service broadcast is ignored while the service holds a different playlist, so
    		// another list's playback does not change these controls.
    		if (activity.isPlaylistPlaying()) {
    	        if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
    	            final String playerStateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
    	            intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
    	            // valueOf throws if the state extra is missing or is not a PlayerState name.
    	            final PlayerState playerState = PlayerState.valueOf(playerStateName);
    	            
    	            switch (playerState) {
    	                // While preparing, the title shows the service's now-playing text, the
    	                // pause button appears, and the time and bar are reset to the start.
    	                case Preparing:
    	                {
                            if (activity.audioService != null) {
    	                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
    	                    activity.updatePlayPauseButtons(true);
                            activity.stopProgressTimer();
                            if (activity.seekBar != null) {
                            	activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
    	                }
    	                break;

    	                case Stopped:
    	                {
                            activity.resetSeekBar();
    	                    activity.updatePlayPauseButtons(false);
                            activity.stopProgressTimer();
                            // On stop the title is cleared, unless it already shows the no_track
                            // placeholder.
                            if (activity.statusText != null && !activity.statusText.equals(
                                    activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
    	                }
    	                break;
    	
    	                case Playing:
    	                {
    	                    // Get the latest seek position and total time.
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            activity.stopProgressTimer();
    	                }
    	                break;
    	
    	                case Paused:
    	                {
    	                    // Set the toggle button.
    	                    activity.updatePlayPauseButtons(false);
                            // Paused starts the ticker on the current time and shows the play
                            // button.
                            activity.startProgressTimer();
    	                }
    	                break;
    	    
    	                default:
    	                    break;
    	            }
                    // The list is redrawn after every state change so rows can reflect the new
                    // state.
                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
    	        } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are applied only once the seek bar has been looked up.
                    if (activity.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                    	activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTime(TimeFormatter.format(seekPosition));
                    }
    	        } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    	            // Update the station text.
    	            String newText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
    	            // Empty text shows the no_track placeholder. Non-empty text received while the
    	            // service is stopped blanks the title, unless the title is currently the
    	            // placeholder.
    	            if (newText == null || newText.length() == 0) {
    	                newText = activity.getString(R.string.no_track);
    	            } else {
    	                if (activity.audioService != null &&
    	                        activity.audioService.getState() == PlayerState.Stopped) {
                            if (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                newText = "";
                            }
                        }
    	            }
    	            activity.setTrackTitle(newText);
    	        } else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
    	            // Nothing to do.
    	        } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
    	            String errorMessage = intent.getStringExtra(
    	                    "com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
    	            if (errorMessage != null) {
                        // Errors are shown in the title line; a broadcast without a message
                        // changes nothing.
                        activity.setTrackTitle(errorMessage);
    	            }
    	        }
    		}
        }
    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver {

        final Audio145616 activity;
        
        public PlaylistManagerReceiver(Audio145616 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the field is replaced, so it compares against the old playlist:
                // the service should take the new list if it has none or holds the same playlist.
                boolean playlistShouldBePlaying = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                
                RepeatMode repeatMode = activity.getRepeatMode();
                ShuffleMode shuffleMode = activity.getPlaylistMode();
                Playlist newPlaylist = Audio145616_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    // The saved modes are applied to the loaded playlist so the preference, not
                    // the file, decides shuffle and repeat.
                    activity.playlist = newPlaylist;

                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);
                    
                    // Update the service if the service has one.
                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshListAdapter(activity.getListView());
                    activity.updateModeIndicators();

                    activity.savePlaylist();

                    if (playlistShouldBePlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    
                    activity.updateSeekBar();
                    
                    // If the service is paused on this playlist, the ticker restarts, as a Paused
                    // broadcast would have done.
                    if (activity.audioService != null && activity.isPlaylistPlaying() &&
                            activity.audioService.getState() == PlayerState.Paused) {
                        activity.startProgressTimer();
                    }
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist, so a fresh expansion is started from the resource
                // arrays.
                activity.expandPlaylist();
            } else if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED, but without saving the playlist or updating
                // the seek bar.
                boolean playlistShouldBePlaying = activity.audioService != null
                        && (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
                RepeatMode repeatMode = activity.getRepeatMode();
                ShuffleMode shuffleMode = activity.getPlaylistMode();
                Playlist newPlaylist = Audio145616_PlaylistManager.getPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    activity.syncServicePlaylist(activity.playlist);

                    activity.refreshListAdapter(activity.getListView());
                    activity.updateModeIndicators();

                    if (playlistShouldBePlaying) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                // In all cases, hide the progress indicator.
                activity.hideProgressIndicator();
            } else if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do here.
            } else if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorString = intent.getStringExtra(
                        "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
                if (errorString != null) {
                    // valueOf throws if the status is not a PlaylistStatus name; only
                    // ERROR_EXPANDING is acted on, by hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(errorString);
                    switch (status) {
                    	case ERROR_EXPANDING:
                    		activity.hideProgressIndicator();
                    		break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Receives the ringtone service's result broadcasts; both actions are accepted and nothing is
     * done for either.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        
        final Audio145616 activity;

        public SetRingtoneReceiver(Audio145616 activity) {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do.
            } else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do.
            }
        }
    }
}
