/*
 * An Android list screen that shows one playlist of tracks and drives playback through a bound
 * AudioService. Besides play, pause, step, shuffle and repeat, it offers per-track actions: set as
 * a sound, share, show track info and manage the audio cache. Playlists that need expansion are
 * loaded, expanded and saved by Audio145692_PlaylistManager. That manager replies by broadcast,
 * and PlaylistManagerReceiver adopts the result and passes it on through syncServicePlaylist.
 * Player state, position and now-playing text arrive as AudioServiceReceiver broadcasts, which
 * update the seek bar, the time labels, the title and the play/pause buttons. onStart binds the
 * service and registers the three receivers, and onStop saves, unbinds and unregisters them, so
 * broadcasts are handled only between those calls.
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Holds the screen's side of playback: its own playlist object, the service references, the
 * progress-indicator flags and the track-info dialog state that is carried across recreation in
 * the saved Bundle.
 */
public class Audio145692 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private StreamType playbackType = StreamType.STREAM;
    /**
     * Created with the activity on the main thread, so runnables posted to it by showTrackInfo and
     * onPrepareDialog run on the UI thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of
     * this one Toast instead of creating another.
     */
    private Toast toast = null;
	/**
	 * True only when onCreate ran without a saved Bundle. updateList clears it after deciding
	 * whether to start track 0, so auto-play is considered at most once per fresh creation.
	 */
	boolean autoPlayPending;
	/**
	 * Guards unbindService in onStop, which resets it together with bindRequested; playTrack binds
	 * only while it is false.
	 */
	boolean serviceBound = false;
	/**
	 * Keeps onStart from issuing a second bindService while an earlier request is outstanding;
	 * onStop clears it only when the service was bound.
	 */
	private boolean bindRequested = false;
	/**
	 * These switches gate the matching context menu entries twice: when onCreateContextMenu builds
	 * the menu and again when onContextItemSelected runs the action.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Chooses between wiring the share action provider and removing the share item in
	 * onCreateOptionsMenu.
	 */
	private boolean shareMenuEnabled = true;
	/**
	 * True when the track resource arrays call for expansion. The playlist then arrives through
	 * Audio145692_PlaylistManager broadcasts, is saved in onStop and is reloaded or re-expanded in
	 * onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set when the activity hands off a non-configuration instance and reset in onPause.
	 */
	private boolean retainedConfig;
    /**
     * The audio connection is passed to bindService in onStart and playTrack and to unbindService
     * in onStop.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection6(this);
    /**
     * Added to a list position to turn it into a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
	private static boolean loggingEnabled = true;
	/**
	 * Static, so all instances share one checker; onCreate asks it whether the action bar shows
	 * home as up for the list screen.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();
	/**
	 * Also used by createShareIntent and onContextItemSelected to look up the app name for the
	 * fallback share text.
	 */
	int themeId = -1;
	/**
	 * Display rotation captured at the end of onCreate; stays -1 when no default display is
	 * returned.
	 */
	private int lastDisplayRotation = -1;
	boolean blinkVisible = false;
	/**
	 * Cached title view. playTrack and onStop set it to null, which also makes the next
	 * updateSeekBar refresh the title from the service.
	 */
	private TextView trackTitleView;
	/**
	 * Released in onDestroy by clearing both of its drawables.
	 */
	private ImageView backgroundImage;
	/**
	 * Non-null only when onCreateOptionsMenu kept the refresh item; the progress indicator is
	 * shown as that item's action view.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a request to show the indicator made before refreshMenuItem existed.
	 * onCreateOptionsMenu honours it, and the flag is saved across recreation.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh item stays in the options menu; it follows whether the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Looked up lazily and cached; when both buttons exist, updatePlayPauseButtons leaves exactly
	 * one of them visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * The activity's own playlist. isPlayingPlaylist compares it with the service's playlist
	 * through isSamePlaylist, and PlaylistManagerReceiver replaces it when a load or expansion
	 * finishes.
	 */
	Playlist playlist;
	
    /**
     * Each receiver is created and registered in onStart only when the field is null, and is
     * unregistered and nulled in onStop, so registrations stay paired.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Uses in this class check it for null, either directly or through isPlayingPlaylist;
     * onDestroy sets it to null.
     */
    AudioService audioService;
	/**
	 * When null, download and delete actions fall back to starting AudioCacheService with an
	 * explicit intent, while cancelling a download needs it bound.
	 */
	AudioCacheService audioCacheService;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate or
     * onRestoreInstanceState.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String LAST_BAD_7_HTML = "LastBad7Html";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
    private static final String LIST_STATE = "listState";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Shared preferences file holding the shuffle and repeat modes as enum names. The list scroll
     * position goes to the activity's own getPreferences store instead.
     */
    private static final String PREFS_NAME = "com.CyleRia.AghaniWarda.AudioActivity";
    private static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    /**
     * Equals 86,400,000 ms, well within int range. It is the maximum playlist age passed for a
     * fresh start and for reloads in onRestart.
     */
    private static final int MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Inflated by onCreateDialog for the track info dialog, then read by onPrepareDialog and
     * onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * Looked up lazily by setCurrentTimeText; AudioServiceReceiver sets it visible whenever it
     * stops the progress controller.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    /**
     * Last text passed to setTrackTitle. It is saved in the Bundle and compared with the no_track
     * string to decide when a stopped player blanks the title.
     */
    String statusText;
	/**
	 * Nulled in onStop, then looked up again by updateSeekBar and by the Stopped branch of
	 * AudioServiceReceiver.
	 */
	SeekBar seekBar;
	
	/**
	 * Volatile, so a write from any thread is seen by isNewHtml; it is carried across recreation
	 * in the Bundle.
	 */
	volatile String lastBad7Html;

    /**
     * Ids for showDialog and onCreateDialog; any other id goes to the superclass.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;
    /**
     * Saved and restored so a recreated activity knows the track info dialog was up;
     * onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    boolean cacheServiceBound;
    
	private Parcelable listState;
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private android.os.AsyncTask cacheStateTask;
    
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState while the dialog
     * is showing.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. A non-null value marks a fetch in progress; it is saved in
     * the Bundle and cleared by showTrackInfo.
     */
    AudioItem trackInfoItem;
    /**
     * These strings are filled by setTrackInfo, shown by onPrepareDialog and written to the Bundle
     * so the dialog can be rebuilt after recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Current metadata task; it is replaced for each request and cancelled in onDestroy.
     */
    InfoTask trackInfoTask;
    PlaylistLoader playlistAdapterRef;

    /**
     * Builds share text for an item. With title "Song", year "1999", album "Live" and no
     * artist, the label is "Song (1999, Live)", plus a space and the URI when showsUri() is set.
     * An empty title uses the URI alone, whatever showsUri() says, and a null item gives an empty
     * label. The result always passes through the listening_to format.
     */
    private String formatTrackLabel(AudioItem item) {
    	
		String label = "";
		
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String year = item.getYear(); 
				String itemAlbum = item.getAlbum();
				String itemArtist = item.getArtist();
				
				boolean hasYear = (year != null && year.length() > 0); 
				boolean hasAlbum = (itemAlbum != null && itemAlbum.length() > 0);
				boolean hasArtist = (itemArtist != null && itemArtist.length() > 0);
		
				// Parts appear in the order year, album, artist, and each part after the first is
				// preceded by a comma and a space. Album "Live" and artist "Band" alone give "Song
				// (Live, Band)"; artist "Band" alone gives "Song (Band)".
				if (hasYear || hasAlbum || hasArtist) {
					label += " (";
					if (hasYear) {
						label += year;
						if (hasAlbum) {
							label += (", " + itemAlbum);
						}
						if (hasArtist) {
							label += (", " + itemArtist);
						}
					} else if (hasAlbum) {
						label += itemAlbum;
						if (hasArtist) {
							label += (", " + itemArtist);
						}
					} else if (hasArtist) {
						label += itemArtist; 						
					}
					
					label += ")";
				}
				if (item.shouldShareUri()) {
				    if (label.length() > 0) {
				        label += " ";
				    }
				    label += item.getUri();
				}
			} else {
				String itemUri = item.getUri();
				if (itemUri != null && itemUri.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			}
		}
		
		label = getString(R.string.listening_to, label);
		
		return label;
    	
    }
	
    /**
     * Checks, in this order, that external storage is mounted, a playlist exists, the position is
     * valid, the item is not a live stream and, for a ringtone only, that the device has
     * telephony. Each failure shows a long toast. type must be one of the three RingtoneManager
     * types, because the storage and live-stream messages call ringtoneTypeName, which throws on
     * anything else.
     */
    private void setRingtone(int position, int type) {
    	
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
	    		AudioItem item = null;
	    		// An out-of-range position leaves item null and takes the
	    		// could-not-get-selected-item toast path.
	    		boolean isEntryItem = playlist.isValidIndex(position);    		
	    		if (isEntryItem) { 
	    			item = playlist.getItem(position);
	    		}
	    		if (item != null) {
                    // Live streams are refused before the telephony check, so a live stream on a
                    // device without telephony gets the live-stream message.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                    	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            		} else {
    		    		// The service receives the item itself, the playlist id and the sound
    		    		// type. Its result comes back as a RINGTONE_SET or ERROR broadcast
    		    		// received by SetRingtoneReceiver.
    		    		Intent setRingtoneService = new Intent(this, SetRingtoneService.class);
    		    		setRingtoneService.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
    		    		setRingtoneService.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
    		    		setRingtoneService.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
    		    		startService(setRingtoneService);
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
     * Asks the PlaylistManager service to load the saved JSON playlist, passing maxAgeMilliSecs;
     * callers pass one day or 0. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED,
     * and PlaylistManagerReceiver answers the latter by calling expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliSecs) {
		Intent playlistManagerService = new Intent("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.action.LOAD", null, this, Audio145692_PlaylistManager.class);
		playlistManagerService.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145692_playlist.json");
		playlistManagerService.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(playlistManagerService);
    }

    /**
     * Installs a PlaylistAdapter the first time and afterwards hands the current playlist to the
     * existing adapter. It then restores the scroll position saved by saveListState and may start
     * auto-play. A null argument skips all of this; otherwise the activity's own list view is
     * used.
     */
    void updateList(ListView list) {
        PlaylistAdapter listAdapter;

        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145692));
            } else {
                listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Defaults of 0 and 0 put the first row at the top when nothing has been saved yet.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int oldIndex = prefs.getInt("listIndex", 0);
                int oldTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(oldIndex, oldTop);
            }

            // Auto-play waits until both the playlist and the service exist, then runs at most
            // once. A stopped service always starts track 0. A paused one starts it only when it is
            // not already holding this list.
            if (autoPlayPending && playlist != null && audioService != null) {
                boolean alreadySelectedSomething = playlist.isSamePlaylist(audioService.getPlaylist());
            	if (audioService.isStopped()) {
                	playTrack(0);
            	} else if (audioService.isPaused()) {
            		if (!alreadySelectedSomething) {
                		playTrack(0);
            		}
                }
            	autoPlayPending = false;
            }
        }
    }

    /**
     * Fills the trackInfo fields that onPrepareDialog shows; item must be non-null. With item
     * title "Radio One" and song title "Hit", the title is "Radio One", two line separators, then
     * "Hit", while a blank song title keeps the item title alone. Artist, album and year are reset
     * to empty, so their dialog sections are hidden.
     */
    void setTrackInfo(AudioItem item, TrackMetadata metadata) {
        // Compares by reference with the shared empty instance, so only that object takes the else
        // branch; any other metadata, even with blank fields, builds the listener summary.
        if (metadata != null && metadata != TrackMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The summary has five lines: online for any non-zero status (offline for 0), then
            // current and unique listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                    Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                    Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate,
                    Integer.valueOf(metadata.getBitrate()))).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clearing trackInfoTask and trackInfoItem marks the fetch as finished, so onSaveInstanceState
     * stops saving a pending item. The dialog work itself is posted to the UI thread through
     * LoadTrackRunnable.
     */
    void showTrackInfo(AudioItem item, TrackMetadata trackMetadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
		    uiHandler.post(new LoadTrackRunnable(this, item, trackMetadata));
		}
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * path the service gives for that URI.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                // When the service already holds this exact object, its current index needs no
                // mapping and only the state is copied.
                if (oldPlaylist != playlist) {
                    // A service playlist that is a different list is left untouched, and the new
                    // list is not handed over.
                    if (!oldPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept only if it is valid in the new list and points
                    // at the same item; otherwise the item is searched for by indexOf and then by
                    // URI. Example: the service played index 3, "b.mp3", and the reloaded list
                    // moved it to 5. The check on index 3 fails, indexOf returns 5, and 5 becomes
                    // current.
                    int playedTrack = oldPlaylist.getCurrentIndex();
                    if (playedTrack == -1 || !newPlaylist.isValidIndex(playedTrack) || !AudioItem.isSame(newPlaylist.getItem(playedTrack), audioService.getCurrentItem())) {
                        AudioItem playedItem = audioService.getCurrentItem();
                        if (playedItem != null) {
                            playedTrack = newPlaylist.indexOf(playedItem);
                            if (playedTrack == -1) {
                                playedTrack = newPlaylist.indexOfUri(playedItem.getUri());
                            }
                        } else {
                            playedTrack = -1;
                        }
                    }
                    // If no match is found, the new list keeps its own current index.
                    if (newPlaylist.isValidIndex(playedTrack)) {
                        newPlaylist.setCurrentIndex(playedTrack);
                    }
                }
                // The service's player state is copied onto the new list whether or not the index
                // was mapped.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // A service with no playlist yet receives the new one without any index mapping.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Turns service broadcasts into UI updates. Nothing happens unless the service holds this
     * activity's playlist, so events about another playlist leave this screen unchanged.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isPlayingPlaylist()) {
                if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                    String playerStateString = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                    intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    // The STATE extra must hold a PlayerState constant name; enum valueOf throws
                    // on any other string, including null.
                    PlayerState playerState = PlayerState.valueOf(playerStateString);
                    switch (playerState) {
                    // Preparing resets the bar and the time to 0:00 and already shows the pause
                    // button.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        // Stopping the controller goes with setting the current-time label
                        // visible; only the Paused branch starts the controller.
                        if (progressController != null && timeCurrentView != null) {
                            progressController.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    // Playing re-reads duration and position through updateSeekBar, which also
                    // queues the one-second updater.
                    case Playing:
                        updateSeekBar();
                        updatePlayPauseButtons(true);
                        if (progressController != null && timeCurrentView != null) {
                            progressController.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (progressController != null) {
                            progressController.start();
                        }
                        break;
                    case Stopped:
                        // onStop nulls seekBar, so it may need to be found again here.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        if (progressController != null && timeCurrentView != null) {
                            progressController.stop();
                            timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Stopped blanks the title unless it already reads no_track, so a no_track
                        // message stays. With statusText "Song A", the title becomes "".
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                    }
                    // Rows are redrawn after each state change so the adapter can show the new
                    // state.
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                    if (seekBar != null) {
                        // The position extra sets both the bar progress and the current-time
                        // label, formatted by TimeFormatter; the update is skipped while seekBar
                        // is null.
                        int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes no_track. Example of the stopped case: statusText is
                    // "Song A", the service is Stopped and "Song A" arrives; statusText differs
                    // from no_track, so the title is set to "" instead.
                    if (text == null || text.length() == 0) {
                    	text = getString(R.string.no_track);
                    } else if (audioService != null &&
                    		audioService.getState() == PlayerState.Stopped) {
	                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
	                        text = "";
	                    }
                    }
                    setTrackTitle(text);
                } else if (!"com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)
                        && "com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                    String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
                    if (message != null) {
                        setTrackTitle(message);
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
    	@Override
        public void onReceive(Context context, Intent intent) {
            // Cache broadcasts are received but not acted upon.
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {

		public SetRingtoneReceiver() {
			super();
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
            }
		}
		
    }

    /**
     * Handles PlaylistManager results. On a load or expansion, the manager's current playlist
     * replaces this activity's playlist, takes the persisted repeat and shuffle modes, is synced
     * to the service and is redrawn.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio145692 activity;
		
		public PlaylistManagerReceiver(Audio145692 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
	        // Computed before the playlist is swapped. It is true when a service is connected and
	        // either has no playlist or holds the old activity playlist; in that case the new list
	        // is handed to the service again below.
	        boolean hadAudio = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
	        String action = intent.getAction();
	        if ("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	            RepeatMode repeatMode = activity.getRepeatMode();
	            ShuffleMode shuffleMode = activity.getShuffleMode();
	        	// The result comes from the manager's static current playlist rather than from the
	        	// intent; a null result changes nothing.
	        	Playlist newPlaylist = Audio145692_PlaylistManager.getCurrentPlaylist();
	        	if (newPlaylist != null) {
	        		playlist = newPlaylist;
	        		// Modes come from preferences, so the stored choices replace whatever modes
	        		// the loaded playlist carried.
	        		playlist.setRepeatMode(repeatMode);
	        		playlist.setShuffleMode(shuffleMode);
	        		syncServicePlaylist(playlist);
	        		updateList(getListView());
	        		updateShuffleIndicator(activity.getShuffleMode());
	        		updateRepeatIndicator(activity.getRepeatMode());
	                // The loaded list, now carrying the current modes, is written back through
	                // savePlaylist.
	                savePlaylist();
	                
	                // Handed over again even after syncServicePlaylist, which returns early when
	                // the service holds a different list; here the handover is unconditional.
	                if (hadAudio) {
	                    audioService.setPlaylist(playlist);
	                    audioService.refresh();
	                }
	                updateSeekBar();
	                // Starts the progress controller, as the Paused broadcast does, when the
	                // service is paused on the reloaded list.
	                if (activity.audioService != null && activity.isPlayingPlaylist()
	                        && activity.audioService.getState() == PlayerState.Paused) {
	                    if (progressController != null) {
	                        progressController.start();
	                    }
	                }
	        	}
	        } else if ("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	        	// No saved playlist could be used, so the list is rebuilt from the resource
	        	// arrays.
	        	expandPlaylist();
	        } else if ("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        } else if ("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	            RepeatMode repeatMode = activity.getRepeatMode();
	            ShuffleMode shuffleMode = activity.getShuffleMode();
	        	Playlist newPlaylist = Audio145692_PlaylistManager.getCurrentPlaylist();
	        	if (newPlaylist != null) {
	        		playlist = newPlaylist;
	        		playlist.setRepeatMode(repeatMode);
	        		playlist.setShuffleMode(shuffleMode);
	        		syncServicePlaylist(playlist);
	        		updateList(getListView());
	        		updateShuffleIndicator(activity.getShuffleMode());
	        		updateRepeatIndicator(activity.getRepeatMode());
	                
	                if (hadAudio) {
	                    audioService.setPlaylist(playlist);
	                    audioService.refresh();
	                }
	        	}
	            hideProgressIndicator();
	        } else if ("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.ERROR".equals(action)) {
	            String statusStr = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
	            if (statusStr != null) {
	            	// STATUS must be a PlaylistStatus name or valueOf throws. Only ERROR_EXPANDING
	            	// changes the screen, by ending the progress indicator.
	            	PlaylistStatus status = PlaylistStatus.valueOf(statusStr);
	                switch (status) {
	                case ERROR_EXPANDING:
	                    hideProgressIndicator();
	                    break;
	                default:
	                    break;
	                }
	            }
	        }
		}
	}
    
    /**
     * Shows the shuffle-on icon only for SHUFFLE; any other mode shows the shuffle-off icon.
     */
    void updateShuffleIndicator(ShuffleMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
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
     * Applies a shuffle mode to the activity's playlist and to the service's, then updates the
     * icon, persists the choice and shows the optional toast. Choosing SHUFFLE reshuffles the
     * activity's list, while SEQUENTIAL only sets the mode here.
     */
    private void setShuffleMode(ShuffleMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setShuffleMode(mode);
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setShuffleMode(mode);
            // The service's list is shuffled when there is no activity list or when its order
            // differs from the activity's; a list already in the same order is left as it is.
            if (mode == ShuffleMode.SHUFFLE &&
                (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
                serviceList.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit updates the stored value before returning, so a following getShuffleMode reads
        // the new mode.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(PLAYLIST_MODE_PREF, mode.name());
                ed.commit();
            }
        }
        // Menu callers pass null, so they change the mode without a toast.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    
    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other mode falls back to the off
     * icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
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
     * Sets the mode on the service and then on the activity's playlist, each only if present, so
     * either one alone still follows the choice. It then updates the icon, persists the mode name
     * and shows the optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(REPEAT_MODE_PREF, mode.name());
                ed.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service holds this playlist;
     * every other case shows play and hides pause. Button views are looked up on first need and
     * cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
    	
		boolean playingPlaylist = isPlaying && isPlayingPlaylist();
    	    	
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
	    	if (playingPlaylist) {
	    		playButton.setVisibility(View.GONE);
	    	} else {
	    		playButton.setVisibility(View.VISIBLE);
	    	}
    	}
    	
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
	    	if (playingPlaylist) {
	    		pauseButton.setVisibility(View.VISIBLE);
	    	} else {
	    		pauseButton.setVisibility(View.GONE);
	    	}
    	}
    	
    }

    /**
     * Returns false for null or for the same string as lastBad7Html, and true otherwise. With
     * lastBad7Html "x", "x" gives false and "y" gives true.
     */
    private boolean isNewHtml(String html) {
    	String oldHtml = lastBad7Html;
		if (html == null || html.equals(oldHtml)) {
			return false;
		}
		return true;
    }
    
    /**
     * Marks the track current in the activity's playlist, then hands that playlist to the service
     * and asks it to play the index. With no service connected, only the current index changes.
     */
    private void playTrack(int trackIndex) {
        
    	if (playlist != null) {
    		playlist.setCurrentIndex(trackIndex);
    	}
        // The item is read through the list adapter, which must already be set, so trackIndex has
        // to be a position the adapter holds.
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
	            audioService.setPlaylist(playlist);
	            audioService.refresh();
	            // Auto-play is switched off before the explicit play request, which carries the
	            // index as TRACK_INDEX.
	            audioService.setAutoPlay(false);
	            Intent playAudio = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            playAudio.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
	            startService(playAudio);
	            // Dropping the cached title view makes the next updateSeekBar refresh the title
	            // from the service.
	            trackTitleView = null;
	            // Without a binding, the same play intent is used to bind; once bound, the seek
	            // bar is refreshed right away.
	            if (!serviceBound) {
	            	bindRequested = true;
	                bindService(playAudio, audioServiceConnection, Context.BIND_AUTO_CREATE);
	            } else {
	            	updateSeekBar();
	            }
			}
        }
        
    }

	/**
	 * Empty or null messages show nothing.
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
    
    /**
     * Maps a RingtoneManager type to its display string; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
    	
    	String name = "";
    	
    	switch (type) {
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
     * Both time setters look up their view on first use and skip the update when the layout has
     * none.
     */
    private void setTotalTimeText(String text) {
    	if (timeTotalView == null) {
    		timeTotalView = (TextView) findViewById(R.id.time_total);
    	}
    	if (timeTotalView != null) {
    		timeTotalView.setText(text);
    	}
    }

    final void setCurrentTimeText(String text) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView) findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(text);
    	}
    }
    
    /**
     * Builds an empty named playlist with the current modes and makes it the manager's current
     * playlist. It then sends the four track resource array ids, the file name and
     * SAVE_AFTER_EXPANDING so the manager fills and saves it. The progress indicator stays up
     * until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
     */
    final void expandPlaylist() {

    	Intent expandPlaylist = new Intent("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145692_PlaylistManager.class);

    	Playlist newList = new PlaylistBuilder(this)
    			.setName("Audio145692/playlist_609341_499528_145692")
    			.setSource(PlaylistSource.AUTOMATIC)
    			.setShuffleMode(getShuffleMode())
    			.setRepeatMode(getRepeatMode())
    			.setOwner(getClass().getName())
    			.build();

    	// If the builder returns null, a toast is shown and the list is redrawn with the existing
    	// playlist.
    	if (newList != null) {
        	Audio145692_PlaylistManager.setCurrentPlaylist(newList);
            expandPlaylist.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145692_track_files);
            expandPlaylist.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145692_track_titles);
            expandPlaylist.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145692_track_descriptions);
            expandPlaylist.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145692_track_types);
            expandPlaylist.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145692_playlist.json");
            expandPlaylist.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandPlaylist);
    		showProgressIndicator();
    	} else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		updateList(getListView());
    	}
    }
    
    /**
     * statusText is updated even when no title view is found, so the saved state and the checks in
     * AudioServiceReceiver still see the latest text.
     */
    final void setTrackTitle(String title) {
    	statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
    }

	/**
	 * The stored preference decides whenever the preferences object exists, because valueOf
	 * returns a constant or throws. With nothing stored, "OFF" is read back as RepeatMode.OFF. The
	 * playlist and service fallbacks are reached only when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_PREF, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
		return mode;
	}

	/**
	 * Same resolution as getRepeatMode, with SEQUENTIAL as the default; a stored name that is not
	 * a ShuffleMode makes valueOf throw.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            mode = ShuffleMode.valueOf(prefs.getString(PLAYLIST_MODE_PREF, ShuffleMode.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getShuffleMode();
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
		return mode;
	}

    /**
     * Saves the first visible row and the pixel offset of its top, for updateList's
     * setSelectionFromTop. Example: with row 12 scrolled 30 px above the top, listIndex is 12 and
     * listTop is -30. When a playlist exists, its player state name and current index are stored
     * too.
     */
    private void saveListState() {
    	
    	int index = 0;
    	int top = 0;
    	
		index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		top = (v == null) ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
		    		PlayerState state = playlist.getPlayerState();
		    		editor.putString("playerState", state.name());
		    		int mCuPlayerTrackIndex = playlist.getCurrentIndex();
		    		editor.putInt("currentTrack", mCuPlayerTrackIndex);
				}
				editor.commit();
			}
		}
		
    }

    /**
     * LifecycleHelper is notified before the default back handling finishes the activity.
     */
    @Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Routes clicks from the transport buttons and the shuffle and repeat boxes wired in onCreate;
     * a null view is ignored.
     */
    @Override
    public void onClick(View v) {

        if (v != null) {
    
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playAudio = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // Sends the current index of the activity's playlist, or 0 when there is none,
                    // with player type 0, after giving the service the playlist.
                    playAudio.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", playlist != null? playlist.getCurrentIndex(): 0);
                    playAudio.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    startService(playAudio);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it performs the step; otherwise only the
                // activity's selection moves and the rows are redrawn, without starting playback.
                if (isPlayingPlaylist()) {
                	startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                	startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                    	playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                ShuffleMode mode = getShuffleMode();
                if (mode == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
	 * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing
	 * TelephonyManager counts as having telephony.
	 */
	private boolean hasTelephony() {

        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null && telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
        	return false;
        }
    	
    	return true;
    }

    /**
     * Builds a plain-text ACTION_SEND intent describing what is playing or selected, falling back
     * to listening to the app name.
     */
    private Intent createShareIntent() {
        
    	String desc = "";
    	
        // With a track loaded in the service, the text comes from its now-playing text unless that
        // equals no_track, plus the item URI when shouldShareUri allows it.
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                if (!title.equals(getString(R.string.no_track))) {
                    desc = getString(R.string.listening_to, title);
                }
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (currentItem.shouldShareUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += currentItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        	desc = formatTrackLabel(playlist.getCurrentItem());
    	}
        
        // If nothing produced text, the share reads as listening to the app name.
        if (desc.length() == 0) {
        	desc = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));            		
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND); 
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        
        return intent;
        
    }

	/**
	 * Shows the indeterminate progress layout on the refresh item if it exists; otherwise the
	 * request is deferred to onCreateOptionsMenu through startProgressWhenReady.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
 		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also cancels any deferred request, so a later menu creation does not show the indicator.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Shared by both receivers: it is started when the service pauses on this playlist and stopped
	 * on Preparing, Playing and Stopped.
	 */
	ProgressTimer progressController = new ProgressTimer(
			new BlinkRunnable7(this));

	/**
	 * Queued by updateSeekBar with a one-second delay while the service is playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdateRunnable8(this);

    /**
     * Update the scrubber bar according to the position of the service
     */
    final void updateSeekBar() {
        // Looked up on every call because onStop sets seekBar to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) { // audio is playing, make seekbar operational
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) { // a track was started
                	
                	// update max value
                    final int duration = audioService.getDuration();
                	seekBar.setMax(duration);
                	
                	// update track title
                	if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                	}
                	
                    final int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                    	setTotalTimeText("0:00");
                    }
                    // The updater is queued only while the service reports it is playing.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else { // no track was ever started
                    seekBar.setProgress(0);
                }
                // A new listener is attached on every call that reaches this point.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
                // The buttons follow the service's own playing flag.
                updatePlayPauseButtons(audioService.isPlaying());
            } else { // nothing playing, make seekbar non-operational
                seekBar.setEnabled(false);
            }
        }
    }

    	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent results) {
    	super.onActivityResult(requestCode, resultCode, results);
    }

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
        	musicControlsStub.setLayoutResource(R.layout.music_controls);
        	// NO_ID keeps the id the inflated layout root already has.
        	musicControlsStub.setInflatedId(View.NO_ID);
        	final View musicControls = musicControlsStub.inflate();
        	if (musicControls == null) {
        		musicControlsStub.setVisibility(View.GONE);
        	} else {
                TextView title = (TextView) musicControls.findViewById(R.id.track_title);
                if (title != null) {
                    // If ColorParser throws IllegalArgumentException, the title keeps its layout
                    // colour.
                    try {
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException iex) {
                    }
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
        
        View shuffle_icon = findViewById(R.id.indicator_shuffle_box);
        if (shuffle_icon != null) {
            shuffle_icon.setOnClickListener(this);
        }

        View repeat_icon = findViewById(R.id.indicator_repeat_box);
        if (repeat_icon != null) {
            repeat_icon.setOnClickListener(this);
        }

        // -1 marks themeId as not yet read from ActionBarHelper.getStyle.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
        	ActionBarHelper.configure(bar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145692_background_image);
        }

        boolean resumedTrackInfo = false;

    	// A saved Bundle means recreation: track info, status text and menu flags are restored,
    	// and the saved status text is shown at once.
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
    		lastBad7Html = savedInstanceState.getString(LAST_BAD_7_HTML);
    		String dump = "got mLastBad7Html: " + lastBad7Html;
    		trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
    		// A pending fetch or an open dialog counts as resumed track info, which selects the
    		// zero maximum age for the load below.
    		if (trackInfoItem != null || showingTrackInfo) {
    			resumedTrackInfo = true;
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
    	    startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_READY);
    		needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
    	}

    	// Set only when there is no Bundle, so a restored activity does not auto-play.
    	autoPlayPending = savedInstanceState == null;
    	
    	// While the manager is already loading or expanding, the playlist is left to its result
    	// broadcast. On a fresh start the expandable and refresh flags are computed, and the
    	// progress indicator is shown while the manager is expanding.
    	if (!Audio145692_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio145692_track_types, R.array.Audio145692_track_files);
	    	if (playlistExpandable) {
	    	    needRefreshAction = true;
	    	    // A fresh start accepts a saved playlist up to a day old; a restored track info view reloads it.
	    	    loadPlaylist(!showingTrackInfo && !resumedTrackInfo ? MILLIS_PER_DAY : 0L);
	    	} else {
	    	    // Non-expandable tracks are built straight from the four resource arrays with the
	    	    // persisted modes and shown at once, without the manager.
	    	    playlist = new PlaylistBuilder(this)
	    	        	.setName("Audio145692/playlist_609341_499528_145692")
	    	        	.setTracks(this, R.array.Audio145692_track_files, R.array.Audio145692_track_titles, R.array.Audio145692_track_descriptions, R.array.Audio145692_track_types)
	    	        	.setSource(PlaylistSource.AUTOMATIC)
	    	        	.setShuffleMode(getShuffleMode())
	    	        	.setRepeatMode(getRepeatMode())
	    	        	.setOwner(getClass().getName())
	    	        	.build();
	    	    updateList(listView);
	    	}
    	} else {
    	    if (savedInstanceState == null) {
    	    	// Both flags receive the same computed value.
    	    	needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio145692_track_types, R.array.Audio145692_track_files);
    	    }
    		if (Audio145692_PlaylistManager.isExpanding(this)) {
    			showProgressIndicator();
    		}
    	}

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);

        ActionBarHelper.init(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			lastDisplayRotation = display.getRotation();
		}
    }

	/**
	 * Builds the per-row menu only for a valid playlist index. The row title becomes the header
	 * when the item exists, with a generic title otherwise.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    
	    // info.position is the row position, and listOffset maps it to a playlist index for the
	    // checks; menu item ids keep the raw position.
	    int index = info.position + listOffset;
	    
    	if (playlist != null && playlist.isValidIndex(index)) {
    		AudioItem item = playlist.getItem(index);
    		if (item != null) {
    			menu.setHeaderTitle(item.getTitle());
    			// Group ids select the action in onContextItemSelected: 6 is track info, 1 to 3
    			// are the sound types and 4 is share.
    			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
    		} else {
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
    		}
	    	
	        // The ringtone entry also needs telephony, matching the check in setRingtone.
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
     * Creates the about, track info and progress dialogs for showDialog; their contents are filled
     * later by onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	
    	Dialog dialog = null;
    	
        switch (id) {

            case ABOUT_DIALOG:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            case TRACK_INFO_DIALOG:
                // The view is kept in trackInfoView so onPrepareDialog can fill it each time the
                // dialog is shown.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                    .setOnCancelListener(new ResetFlagOnCancelListener(this))
                    .create();
                break;

            case PROGRESS_DIALOG:
            	
                // Preparing this dialog in onPrepareDialog starts the metadata task; cancelling it
                // goes to CancelTaskOnCancelListener2.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener2(this));
                break;
                
            default:
            	dialog = super.onCreateDialog(id);
        }
        
        return dialog;
    }
    
    /**
     * Inflates the screen menu and then the default menu, wires or removes sharing, and keeps or
     * removes the refresh item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    // The provider keeps its history in share_history.xml. Its intent is built
                    // now, so it reflects playback at the time the menu is created.
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set, and a progress request
        // deferred by showProgressIndicator is applied now that the item exists.
        if (needRefreshAction) {
    		refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
            	showProgressIndicator();
            }
        } else {
        	refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
        
    }
    
    /**
     * Cancels a running metadata task with interruption, forgets the pending item and the service,
     * and clears the background image's drawables.
     */
    @Override
    protected void onDestroy() {

    	LifecycleHelper.onDestroy(this);

    	super.onDestroy();
        
        AudioService service = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        
        trackInfoItem = null;
        
        audioService = null;
        
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * The row position plus listOffset gives the track index; negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Runs the per-track action chosen by group id, on the playlist index rebuilt from the item
     * id. Unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	
        boolean handled = true;

        int index = item.getItemId();
        // Item ids carry the row position from onCreateContextMenu; an id of -1 passes the item to
        // the superclass.
        if (index != -1) {
        	index += listOffset;
        	int category = item.getGroupId();
            switch (category) {
            case 1:
                if (ringtoneEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
                
            // Share builds text for the chosen track, falling back to the app name, and starts the
            // send activity directly.
            case 4:
                if (shareEnabled) {
                    
                	Intent shareIntent = null;
                	
                    if (playlist != null) {
	                	AudioItem track = playlist.getItem(index);
		                if (track != null) {
		                    String desc = formatTrackLabel(track);
		
		                    if (desc.length() == 0) {
		                        desc = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));            		
		                    }
		                    
		                    shareIntent = new Intent(Intent.ACTION_SEND); 
		                    shareIntent.setType("text/plain");
		                    shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
		                    
		                } else {
		                	Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		                }
	    	        } else {
	    	        	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	        }
                    
                    if (shareIntent != null) {
                    	startActivity(shareIntent);
                    }
                    
                }
                break;
                
            // Track info stores the item and opens the progress dialog, whose preparation starts
            // the fetch.
            case 6:
                if (playlist != null) {
                    AudioItem selectedAudioItem = playlist.getItem(index);
                    if (selectedAudioItem != null) {
                    	selectedAudioItem.getTrackType().isLiveStream();
	                    trackInfoItem = selectedAudioItem;
    	                showDialog(PROGRESS_DIALOG);
                    }
                }
                break;

            // Groups 11 and 12 request a download of a cacheable, non-live track, with auto-play
            // true and false respectively. Without a bound cache service, the DOWNLOAD intent is
            // sent instead.
            case 11:
                if (playlist != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(index);
                    if (selectedAudioItem != null) {
                        if (selectedAudioItem.isCacheable() && !selectedAudioItem.getTrackType().isLiveStream()) {
                           	final String fromUri = selectedAudioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(fromUri, false, true);
            	            } else {
			    	    		Intent saveCache = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            		saveCache.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", fromUri);
			            		saveCache.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
			            		startService(saveCache);
                            }
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(index);
                    if (selectedAudioItem != null) {
                        if (selectedAudioItem.isCacheable() && !selectedAudioItem.getTrackType().isLiveStream()) {
                            final String fromUri = selectedAudioItem.getUri();
                            if (audioCacheService != null) {
                                audioCacheService.requestDownload(fromUri, false, false);
            	            } else {
			    	    		Intent saveCache = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            		saveCache.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", fromUri);
			            		saveCache.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
			            		startService(saveCache);
                            }
                        }
                    }
                }
                break;

            // Cancelling needs a bound cache service; otherwise nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(index);
                    if (selectedAudioItem != null) {
                        String fromUri = selectedAudioItem.getUri();
                        audioCacheService.cancelDownload(fromUri);
                    }
                }
                break;

            // Groups 14 and 15 both play the chosen track.
            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            // Pause and stop act only when the service holds this playlist and the chosen row is
            // its current track.
            case 16:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
	                    audioService.refresh();
	                    audioService.setAutoPlay(false);
	                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            case 17:
                if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(index)) {
	                    audioService.refresh();
	                    audioService.setAutoPlay(false);
	                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                break;

            // Restart seeks to 0 and resets the cached progress when the row is the current track.
            // For any other row it only resets the cached progress, which needs the cache service;
            // the rows are redrawn only when something changed.
            case 18:
                if (audioService != null && playlist != null) {
                	boolean refresh = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
		                audioService.refresh();
	                    audioService.setAutoPlay(false);
	                    audioService.seekTo(0);
	                    if (audioCacheService != null) {
	                        audioCacheService.setProgress(playlist.getItemUri(index), 0);
	                    }
	                    refresh = true;
                    } else {
	                    if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            refresh = true;
	                    }
                    }
                    if (refresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached file through the bound service, or sends the DELETE intent when
            // it is not bound.
            case 19:
            	if (playlist != null) {
                    final AudioItem selectedAudioItem = playlist.getItem(index);
                    if (selectedAudioItem != null) {
                       	String fromUri = selectedAudioItem.getUri();
                        if (audioCacheService != null) {
                        	audioCacheService.deleteCachedFile(fromUri);
	            	    } else {
		    	    		Intent deleteCache = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		            		deleteCache.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", fromUri);
	    	            	startService(deleteCache);
                        }
                    }
	            }
                break;
                
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }

	/**
	 * Handles the menu actions; items it leaves unhandled fall through to ActionBarHelper and then
	 * to the superclass.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.share:
            {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
            }
            break;

        case R.id.refresh:
            {
		        // The scroll position is saved before expanding so updateList can restore it when
		        // the new list arrives.
		        saveListState();
	    		expandPlaylist();
            }
            break;

        // Shuffle items report unhandled even after the mode is applied, so ActionBarHelper and
        // the superclass still see them.
        case R.id.shuffle_mode_on:
            setShuffleMode(ShuffleMode.SHUFFLE, null);
            handled = false;
            break;

        case R.id.shuffle_mode_off:
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
            handled = false;
            break;

        // Repeat items act only when a playlist exists; otherwise they fall through.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            } else {
                handled = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            } else {
                handled = false;
            }
            break;

        // This item shows the no_current_track toast in every case.
        case R.id.goto_current_track:
        	if (playlist != null) {
        	    AudioService service = audioService;
        	}
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;
            
        default:
            handled = false;
            break;
        }
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Saves the list position and the playlist state each time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
    	
    	LifecycleHelper.onPause(this);
    	
        super.onPause();
        
        saveListState();
        
    	retainedConfig = false; 
        
    }

    /**
     * Fills the track info dialog from the trackInfo fields, or starts the metadata fetch when the
     * progress dialog is prepared.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {

                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // An empty or null title shows the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

	            // Each section (artist, album, year, listener summary and description) shows its
	            // heading, line and text only when its string is non-empty, and hides all three
	            // otherwise.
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
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted so it runs after the current work on
                            // the UI thread, once the text is set.
                            scrollView.post(new ScrollRunnable2(this, scrollView));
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
        } else if (id == PROGRESS_DIALOG) {
	        // Picks a task by item kind: live streams use MetadataFetchTask, bundled assets use
	        // MetadataLoadTask and other URIs use StreamFetchTask.
	        final AudioItem item = trackInfoItem;
	        if (item != null) {
	        	if (item.getTrackType().isLiveStream()) {
	        		// Live stream metadata is only fetched again when the page differs from the last bad one.
	        		if (isNewHtml(item.getUri())) {
			            final AudioItem finalItem = item;
				        trackInfoItem = finalItem;
						TrackCallbackListener callback = new TrackCallbackListener(this, finalItem);
						final MetadataFetchTask task = new MetadataFetchTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
	        		} else {
	        			showTrackInfo(item, TrackMetadata.empty());
	        		}
	        	} else {
	    	        trackInfoItem = item;
					MetadataCallback callback = new MetadataCallback(this, item);
	            	// Assets are opened as file descriptors through the AssetManager. If opening
	            	// fails, the pending state is cleared and ReloadTrackRunnable is posted.
	            	if (item.isAsset()) {
	            		MetadataLoadTask task = new MetadataLoadTask(callback);
	            		trackInfoTask = task;
	            		try {
	            			String fileName = item.getUri();
	            			String folder = (playlist != null) ? playlist.getId() : null;
	            			// A null playlist gives no folder. With folder "tracks" and file
	            			// "a.mp3" the asset path is "tracks/a.mp3"; a null or empty folder
	            			// uses the file name alone.
	            			String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
	            			task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
	            		} catch (IOException e) {
	            			e.printStackTrace();
	            			trackInfoTask = null;
	            			trackInfoItem = null;
	            			if (uiHandler != null) {
	            				uiHandler.post(new ReloadTrackRunnable(this, item));
	            			}
	            		}
	            	} else {
						// Other items are read from their URI by StreamFetchTask.
						final StreamFetchTask task = new StreamFetchTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
	            	}
	            }
	        } else {
	    		// With no pending item, an error runnable is posted instead of starting a fetch.
	    		if (uiHandler != null) {
		    		uiHandler.post(new ShowTrackInfoErrorRunnable2(this));
	    		}
	        }
        }
    }

	/**
	 * Sets the manager's static current playlist before starting the SAVE action; the manager
	 * reads the list from there, so this order must be kept.
	 */
	final void savePlaylist() {
		
		Intent savePlaylistService = new Intent("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.action.SAVE", null, this, Audio145692_PlaylistManager.class);
		savePlaylistService.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145692_playlist.json");
    	Audio145692_PlaylistManager.setCurrentPlaylist(playlist);
		startService(savePlaylistService);
		
	}

    /**
     * True only when the service and the playlist both exist and isSamePlaylist matches them; most
     * playback UI updates depend on it.
     */
    final boolean isPlayingPlaylist() {
    	if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
    		return true;
    	}
    	return false;
    }

    /**
     * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
     * menu is shown.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                ShuffleMode mode = getShuffleMode();
                int id;
                if (mode == ShuffleMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int id;
                RepeatMode repeatMode = getRepeatMode();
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
                    break;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for expandable playlists: an EXPANDED status re-runs the expansion, a SAVED status
	 * reloads the file if it is at most a day old, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		
		super.onRestart();
		
        if (playlistExpandable) {
            
        	LifecycleHelper.onRestart();

        	PlaylistStatus status = Audio145692_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
            	loadPlaylist(MILLIS_PER_DAY);
            }
            
        }
        
    }

	/**
	 * The list state is held until onResume, which applies it to the list view.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}
	
	@Override
	protected void onResume() {
		
	    super.onResume();
	    
		// The state is applied once and then cleared, so later resumes do not apply it again.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleHelper.onResume(this);
		
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
        retainedConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

	/**
	 * Writes everything onCreate and onRestoreInstanceState read back. The dialog's scroll offset
	 * is captured only while the track info dialog is showing.
	 */
	@Override
    public void onSaveInstanceState(Bundle state) {
    	
        super.onSaveInstanceState(state);
        
        listState = getListView().onSaveInstanceState();
        state.putParcelable(LIST_STATE, listState);
        
        if (trackInfoItem != null) {
            state.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }
        state.putString(LAST_BAD_7_HTML, lastBad7Html);
        state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        
        state.putString(TRACK_INFO_TITLE, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        state.putBoolean(START_PROGRESS_WHEN_READY, startProgressWhenReady);
        state.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        state.putString(STATUS_TEXT, statusText);
        
    }

    /**
     * Refreshes the action bar theme and stream type, binds the audio service once, registers the
     * three receivers when absent, then brings the seek bar up to date.
     */
    @Override
    protected void onStart() {

    	super.onStart();
    	
		LifecycleHelper.onStart(this);

    	ActionBar bar = getSupportActionBar(); 
		ActionBarHelper.updateActionBar(bar, themeId);
    	
    	playbackType = PodcastPreferences.getStreamType(this);

        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                // The START intent used for binding carries player type 0.
                Intent audioIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
                audioIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                bindService(audioIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    	
    	if (audioServiceReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
            filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
    	}

        if (ringtoneReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
    	}

        if (playlistReceiver == null) {
    		IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
    	}

        updateSeekBar();
        
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * cache task, unbinds when bound and unregisters the receivers. The receivers are nulled so
     * onStart registers fresh ones.
     */
    @Override
    protected void onStop() {
    	
        super.onStop();
        
        if (playlistExpandable) {
        	boolean isSavingOrExpanding = Audio145692_PlaylistManager.isSavingOrExpanding(this);
        	if (!isSavingOrExpanding) {
        		savePlaylist();
        	}
        }
        
        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }
    	
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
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
    	if (playlistReceiver != null) {
    		unregisterReceiver(playlistReceiver);
    		playlistReceiver = null;
    	}
    	
    	// Cached views are dropped so later calls look them up again.
    	trackTitleView = null;
    	
    	seekBar = null;

        hideProgressIndicator();
    	
		LifecycleHelper.onStop(this);
    	
    }

}
