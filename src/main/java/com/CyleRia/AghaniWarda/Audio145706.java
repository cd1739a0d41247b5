/*
 * List activity that shows a fixed track playlist, drives the AudioService it binds to through
 * start-service intents, and mirrors the player in play/pause buttons, a seek bar, a title and
 * time labels. onCreate either builds the playlist from resource arrays or, when it is expandable,
 * asks Audio145706_PlaylistManager to load a saved copy. The manager's broadcasts then install
 * that copy through restoreListState and syncServicePlaylist. onStart binds the service and
 * registers three receivers, and onStop unbinds and unregisters them, so service-driven updates
 * only arrive between those calls. Shuffle and repeat modes are stored in a shared preferences
 * file and pushed to both the local and the service playlist on every change.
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

public class Audio145706 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Scroll state of the list view. It is captured in onSaveInstanceState, read back in
	 * onRestoreInstanceState, and applied then cleared in onResume, so it is used once.
	 */
	private Parcelable listState;
	private boolean retainingConfig;
	private static ThemeHelper homeUpChecker = new ThemeHelper();	
	/**
	 * -1 until onCreate reads the default display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * Null unless onCreateOptionsMenu kept the refresh item, which happens only when
	 * needRefreshAction is set; the refresh spinner methods test this field.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Whether the options menu keeps its refresh item; it is set when the playlist is expandable
	 * and saved across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * True only for an onCreate without saved state; restoreListState uses it once, when the
	 * service is bound, to decide whether to auto-start track 0.
	 */
	boolean firstStart;
	boolean blinkVisible = false;
	/**
	 * Remembers a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it, and it survives recreation under StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	
	/**
	 * -1 means not read yet; onCreate fills it from ActionBarHelper.getThemeId, and it is then
	 * passed to the action bar theme and app-name helpers.
	 */
	int lastSelectedIndex = -1;	
	
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * A single toast reused by showToast, so a new message replaces the text of the current one
	 * instead of queueing a second toast.
	 */
	private Toast toast = null;
	private static boolean keepPlaylistState = true;
	/**
	 * True while the track-info dialog is meant to be shown. onPrepareDialog fills dialog 2 only
	 * then, and a restored true value forces a fresh playlist load with max age 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;    
	/**
	 * Vertical scroll offset of the track-info text, read from the dialog's scroll view and saved
	 * under TrackInfoScrollY.
	 */
	int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * isNewTrack compares a live stream's URI with this value; when they are equal, the metadata
     * fetch is skipped. It is saved under the LastBad7Html key.
     */
    volatile String lastBadHtml;
    /**
     * The item whose details dialog 3 is loading. showLoadedTrack and onDestroy clear it, and when
     * it is restored from saved state it forces the playlist to reload with max age 0.
     */
    AudioItem gettingTrackItem;
    /**
     * The fetch task started in onPrepareDialog; onDestroy cancels it.
     */
    InfoTask infoTask;	
	
	/* playlist */	
	Playlist playlist;
	android.os.AsyncTask playlistTask;
	/**
	 * Added to list positions to form playlist indices. It is private and never assigned in this
	 * class, so it stays 0 and a position equals its index.
	 */
	private int playlistOffset;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private SecondaryCacheStatusTask cacheStateTask;
	/**
	 * True when the resource track list needs expanding by the playlist manager; such playlists
	 * are loaded from and saved to Audio145706_playlist.json instead of being built in onCreate.
	 */
	private boolean playlistExpandable;
	/**
	 * 86,400,000 ms is 24 hours, the max age passed with every LOAD request except the forced
	 * reloads in onCreate.
	 */
	private static final int PLAYLIST_EXPAND_AFTER_MILLIS = 86400000; 
	
	/* service connections and broadcast receivers */
	AudioService audioService;	// Reference to the service
	boolean cacheServiceConnected;
	/**
	 * When this is null, the context menu's download and delete actions fall back to start-service
	 * intents to AudioCacheService, and cancel does nothing.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * serviceConnected and serviceBinding together keep onStart from binding twice; onStop unbinds
	 * only when connected and then resets both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;
	/**
	 * Each receiver field is null while unregistered. onStart creates and registers any null one,
	 * and onStop unregisters and nulls it, so none is registered twice.
	 */
	private Audio145706$AudioServiceReceiver audioServiceReceiver;
	private Audio145706$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio145706$SetRingtoneReceiver setRingtoneReceiver;

	/* user interface */
	String statusText;
	/**
	 * Cached title view. playTrack and onStop null it, which also makes the next updateSeekBar
	 * rewrite the title from the service.
	 */
	private TextView trackTitleView;
	/**
	 * Found lazily by setCurrentTime; the receivers only stop the progress timer once it has been
	 * found.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Looked up again on every updateSeekBar call and nulled in onStop.
	 */
	SeekBar seekBar;
	
	/**
	 * These five switches are private and true, so every context menu entry and action they gate
	 * is enabled; the ringtone entry also needs a phone radio.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareTrackEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Bound to the thread that constructs the activity, and used to post result and error
	 * runnables back to it.
	 */
	private final Handler handler = new Handler();
	
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection7(this);
	private ServiceConnection setRingtoneServiceConnection = new CacheServiceConnection15(this);

	/**
	 * Runs BlinkRunnable12 for this activity. The service receivers start and stop it when the
	 * player state changes.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable12(this));
	/**
	 * Posted with a one-second delay by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdateRunnable13(this);
	
	
	/* methods */
	private String buildListeningText(AudioItem item) {
		// Builds the share text for one item: its title, with any artist, album and year in
		// parentheses, then the URI when shouldShareUri is set. With no title it uses the URI, or
		// the empty string if there is none. For title Song, artist Band and year 1999 the text is
		// Song (Band, 1999), and the result is always wrapped in the listening_to string.
		String text;
		
		if (item != null) {
			text = item.getTitle();
			
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					
					// Details are joined with commas in artist, album, year order, and missing
					// ones are skipped; with only an album and a year the text is (Album, 1999).
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				
				if (item.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				String name = item.getUri();
				
				if (name != null && name.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		
		return getString(R.string.listening_to, text);
	}
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Converts the list position to a playlist index; a negative result is not played, but the
		// click still reaches the superclass.
		int itemIndex = position + playlistOffset;
		
		if (itemIndex >= 0) {
			playTrack(itemIndex);
		}
		
    	super.onListItemClick(l, v, position, id);
	}
	
	
	void restoreListState(ListView listView) {
		if (listView != null) {
			// The adapter is created the first time and afterwards only given the new playlist, so
			// the list keeps its adapter across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145706));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position that saveListState wrote to this activity's private
			// preferences; with nothing saved, it scrolls to row 0 at offset 0.
			SharedPreferences preferences = getPreferences(0);
			
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}
			
			// Runs once per fresh start and only once the service is bound. While the service is
			// not yet connected, firstStart stays true, so a later call can still auto-play.
			if (firstStart && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean matches = playlist.isSamePlaylist(servicePlaylist);
				
				// Starts track 0 when the service is stopped, or when it is paused on a different
				// playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !matches)) {
					playTrack(0);
				}
				firstStart = false;
			}
		}
	}
	
	
	/**
	 * item must not be null, because every path reads it. metadata is compared by identity with
	 * the TrackMetadata.empty() sentinel.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// With metadata, the song title is appended after a blank line: item Radio and song Tune
		// give Radio, two line separators, then Tune.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			// Builds a five-line stats block: online when the status is non-zero and offline
			// otherwise, then current and unique listeners, peak listeners, maximum listeners and
			// bitrate, each on its own line.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline)).append(separator)
				.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(metadata.getCurrentListeners()),
						Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
				.append(getString(R.string.metadata_peak_listeners,
						Integer.valueOf(metadata.getPeakListeners()))).append(separator)
				.append(getString(R.string.metadata_max_listeners,
						Integer.valueOf(metadata.getMaxListeners()))).append(separator)
				.append(getString(R.string.metadata_bitrate,
						Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared, so onPrepareDialog hides those rows for every
		// item shown through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	
	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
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

	
	void showLoadedTrack(AudioItem item, TrackMetadata metadata) {
		// The in-flight task and item are cleared before posting, so a later info request starts
		// fresh; the display update itself runs later as a handler message.
		infoTask = null;
		gettingTrackItem = null;
		
		if (handler != null) {
			handler.post(new ShowLoadedTrackRunnable(this, item, metadata));
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Play hands the whole playlist to the service and asks it to play the current index, or 0
		// with no playlist. Prev and next go through the service only while it holds this
		// playlist; otherwise they move the local cursor and redraw the list.
		if (v != null) {
			switch (v.getId()) {
				case R.id.play:
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
						
						Intent intent = new Intent(audioService.getPlayAction(), null,
								Audio145706.this, audioService.getClass());
						intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
						intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
						startService(intent);						
					}
					break;
		
				case R.id.pause:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getPauseAction(), null,
								Audio145706.this, audioService.getClass());
						startService(intent);								
					}
					break;
					
				case R.id.stop:
					if (audioService != null) {
						Intent intent = new Intent(audioService.getStopAction(), null,
								Audio145706.this, audioService.getClass());
						startService(intent);						
					}
					
					break;
	
				case R.id.prev:
					if (isPlaylistPlaying()) {
						Intent intent = new Intent(audioService.getPreviousAction(), null,
								Audio145706.this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.previous();
						
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
	
				case R.id.next:
					if (isPlaylistPlaying()) {
						Intent intent = new Intent(audioService.getNextAction(), null,
								Audio145706.this, audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
	
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					break;
	
				case R.id.indicator_shuffle_box:
					{
						// Toggles shuffle; any mode other than SEQUENTIAL counts as on and is
						// switched off.
						final ShuffleMode mode = getPlaylistMode();
						if (mode == ShuffleMode.SEQUENTIAL) {
							setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
						} else {
							setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
						}					
					}
					break;
	
				case R.id.indicator_repeat_box:
					{
						// Repeat cycles through OFF, ONE_TRACK and ALL_TRACKS and back to OFF,
						// toasting the new mode.
						final RepeatMode repeatMode = getRepeatMode();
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
							default:
								break;
						}						
					}
					break;
				}
			}
	}
	
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
    	// Menu items carry the list position as item id and the action as group id: 1 to 3 set a
    	// ringtone, notification or alarm sound, 4 shares, 6 opens track info, and 11 to 19 drive
    	// downloads and playback. Handled groups return true; anything else defers to the
    	// superclass.
    	boolean retval = true;
		int index = menuItem.getItemId();
		
		// Workaround FC if index is -1
		if (index != -1) {
			index += playlistOffset;
	    		
			switch (menuItem.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareTrackEnabled) {
						Intent shareIntent = null;
						
						if (playlist != null) {
							AudioItem item = playlist.getItem(index);
							
							if (item != null) {
								String listeningText = buildListeningText(item);
								
								// An empty listening text falls back to one that names the app.
								if (listeningText.length() == 0) {
									listeningText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, lastSelectedIndex));									
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, listeningText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
					
						if (item != null) {
							boolean isLiveStream = item.getTrackType().isLiveStream();
							// The item is stored for onPrepareDialog, which starts the fetch when
							// dialog 3 is shown.
							gettingTrackItem = item;
							showDialog(3);
						}						
					}
					break;
				case 11:	// Download and play
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);

						// Only cacheable, non-live items download. The bound cache service is
						// called directly; otherwise a DOWNLOAD intent starts the service with
						// AUTOPLAY true.
						if (item != null && item.isCacheable() &&
								!item.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(item.getUri(), false, true);
							} else {								
								Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
								startService(downloadIntent);																
							}							
						}
					}
					break;
				case 12:	// Download only
					// Same as group 11, but with autoplay off in both paths.
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						
						if (item != null && item.isCacheable() &&
								!item.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(item.getUri(), false, false);
							} else {
								// Download to cache
								Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);								
								downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item.getUri());
								downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
								startService(downloadIntent);								
							}
						}
					}
					break;
				case 13:	// Cancel download
					// Cancelling needs the bound cache service; without it, nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem item = playlist.getItem(index);
						
						if (item != null) {
							audioCacheService.cancelDownload(item.getUri());
						}						
					}
					break;
				// Groups 14 and 15 both just play the chosen track.
				case 14: 	// Play and loop
					playTrack(index);
					break;
				case 15: 	// Play and cycle
					playTrack(index);
					break;
				case 16:	// Pause after current track 
					// Acts only when the service holds this playlist and the chosen row is its
					// current track: auto-play is turned off and then a pause intent is sent.
					// Group 17 does the same with stop.
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						
						if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null,
									Audio145706.this, audioService.getClass());
							startService(intent);									
						}
					}
					break;
				case 17:	// Stop after current track
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						
						if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null,
									Audio145706.this, audioService.getClass());
							startService(intent);		
						}
					}
					break;
				case 18:	// Reset track
					// For the current track of the active playlist, the player seeks to 0 and the
					// cached progress is zeroed. For any other row, only the cached progress is
					// zeroed, and only if the cache service is bound. The list redraws when either
					// happened.
					if (audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						boolean resetList = false;
						
						if (playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							resetList = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							resetList = true;
						}

						if (resetList) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}							
						}
						
					}
					break;
				case 19: 	// Delete
					// Deletes the cached copy, either directly through the bound service or
					// through a DELETE intent.
					if (playlist != null) {
						AudioItem item = playlist.getItem(index);
						
						if (item != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item.getUri());
							} else {
								Intent deleteIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,										
										getApplicationContext(), AudioCacheService.class);								
								deleteIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item.getUri());
								startService(deleteIntent);								
							}
						}
					}						
					break;
				default:
					retval = super.onContextItemSelected(menuItem);
					break;
			}
		} else {
			retval = super.onContextItemSelected(menuItem);
		}
    	
		return retval;
	}	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The controls stub is inflated into the layout; a null result hides the stub, and
		// otherwise the title text gets a grey colour.
		ViewStub music = (ViewStub) findViewById(R.id.music_controls);
		
		if (music != null) {
			music.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
			music.setInflatedId(-1);
			
			View view = music.inflate();
			TextView text;
			if (view == null) {
				music.setVisibility(View.GONE);
			} else {
				text = (TextView) view.findViewById(R.id.track_title);
				if (text != null) {
					// A parse failure leaves the layout's default title colour.
					try {
						text.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}								
			}
		}

		// All the control buttons route to onClick; any that the layout lacks are skipped.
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

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		final View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		
		if (lastSelectedIndex == -1) {
			lastSelectedIndex = ActionBarHelper.getThemeId((Context) this);
		}		
		
		final ActionBar actionBar = getSupportActionBar();
		
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, lastSelectedIndex);
		}
		final ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145706_background_image);
		}
		
		// Set when a track-info fetch was in progress at save time. Like a showing info dialog, it
		// forces the saved playlist to be reloaded with max age 0.
		boolean enqueueCache = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			final String infoLastBadHtml = "got mLastBad7Html: " + lastBadHtml;
		    gettingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
		    if (gettingTrackItem != null) {
		    	enqueueCache = true;
		    }
		    trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
		    trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
		    trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
		    trackInfoYear = savedInstanceState.getString("TrackInfoYear");
		    trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
		    trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
		    trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
		    statusText = savedInstanceState.getString("StatusText");
		    // The restored title is shown straight away, before any service broadcast arrives.
		    if (statusText != null) {
		    	setTrackTitle(statusText);
		    }
	    	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		firstStart = savedInstanceState == null;

		// When the manager is idle, an expandable playlist is requested from the saved file;
		// otherwise it is built from the resource arrays and shown at once. When the manager is
		// busy, its broadcast will deliver the playlist, and the expandable flag is recomputed
		// only on a fresh start, since saved state already holds it.
		if (!Audio145706_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145706_track_types, R.array.Audio145706_track_files);			
			if (playlistExpandable) {
				needRefreshAction = true;
				// After recreation with the info dialog open, for example, max age 0 is passed; a
				// normal start accepts a saved copy up to 24 hours old.
				long maxAge = (showingTrackInfo || enqueueCache) ? 0 : PLAYLIST_EXPAND_AFTER_MILLIS;
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
					.setName("Audio145706/playlist_609341_499528_145706")
					.setTracks(this,
						R.array.Audio145706_track_files, R.array.Audio145706_track_titles,
						R.array.Audio145706_track_descriptions, R.array.Audio145706_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setShuffleMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
	
				restoreListState(listView);				
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145706_track_types,
						R.array.Audio145706_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// If the menu is not built yet, this only sets progressPending.
			if (Audio145706_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();	
			}
		}
					
		// Have the volume control keys affect music volume always
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		final LinearLayout content = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, content);
		ActionBarHelper.init(this);
		
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		
		if (display != null) {
			displayRotation = display.getRotation();			
		}
	}
	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    // Each entry's item id is the row's list position, and its group id is the action code
	    // read by onContextItemSelected. Only groups 1, 2, 3, 4 and 6 are offered here, group 6
	    // only for a non-null item, and nothing is added for an invalid index.
	    super.onCreateContextMenu(menu, view, menuInfo);
	    
	    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    final int index = info.position + playlistOffset;
	    
		if (playlist != null && playlist.isValidIndex(index)) {
		    final AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
			    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);	    	    
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

		    if (ringtoneEnabled) {
			    // Check for phone availability
				if (hasTelephony()) {
				    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
		    }
		    
			if (notificationEnabled) {
			    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			if (alarmEnabled) {
			    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
		    
			if (shareTrackEnabled) {
			    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the about box, 2 the track-info box and 3 the progress shown while info
		// loads. Dialog 2's view is kept in trackInfoView because onPrepareDialog fills it and
		// onSaveInstanceState reads its scroll offset.
		Dialog dialog = null;
		
		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case 2:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new SecondaryClearPlayingOnClick(this))
					.setOnCancelListener(new SecondaryClearPlayingOnCancel(this));
				dialog = builder.create();
				break;

			case 3:
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new SecondaryCancelTaskOnCancel(this));
				dialog = pd;
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider receives an intent built now, so its text reflects the track at menu
		// creation. The refresh item survives only when needRefreshAction is set, and a spinner
		// requested earlier is applied once the item exists.
		boolean retVal;
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");                
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
	    
		inflater.inflate(R.menu.default_options_menu, menu);
		
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		retVal = super.onCreateOptionsMenu(menu);
	
		return retVal;
	}
	
	
	@Override
	protected void onDestroy() {
		// Cancels any info fetch, allowing interruption, and drops the references to the service,
		// the pending item and the background drawables.
		LifecycleHelper.onDestroy(this);
		
		super.onDestroy();
		
		final AudioService audioService = this.audioService;
		
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		gettingTrackItem = null;
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		// Shuffle items set the mode but report unhandled, so they still reach ActionBarHelper and
		// the superclass; repeat items count as handled only when a playlist exists.
		boolean alreadyHandled = true;
		
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							Audio145706.this, audioService.getClass());
					startService(intent);						
				}
				break;

			case R.id.refresh:
				// The list position is saved first, so restoreListState returns to it after the
				// expanded playlist arrives.
				saveListState();
				expandPlaylist();
				break;
	
			case R.id.share:
				Intent shareIntent = buildShareIntent();
				startActivity(shareIntent);
				break;
	
			case R.id.shuffle_mode_on:
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				alreadyHandled = false;
				break;
	
			case R.id.shuffle_mode_off:
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				alreadyHandled = false;
				break;
	
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					alreadyHandled = false;
				}
				break;
	
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					alreadyHandled = false;
				}
				break;
	
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					alreadyHandled = false;
				}
				break;
	
			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService currentService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;

			default:
				alreadyHandled = false;
				break;
		}
		
		if (!alreadyHandled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				alreadyHandled = true;
			}				
		}
		retVal = alreadyHandled ? true : super.onOptionsItemSelected(item);
		
		return retVal;
	}
	
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// Saves the scroll position that restoreListState later reapplies.
		saveListState();
		retainingConfig = false;
	}
	
	
	/**
	 * Called just before showing the specified dialog.
	 * Additional work can be done here. 
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {	
		super.onPrepareDialog(id, dialog);
		
		// For dialog 2, each optional field shows its heading, separator line and text only when
		// it is non-empty, and otherwise hides all three; the title falls back to a no-title
		// string.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);						
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);						
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);						
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);						
					}
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);						
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);						
					}
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);						
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);						
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);						
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);						
					}
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);						
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);						
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);						
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);						
					}
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);						
					}
				
					if (line != null) {
						line.setVisibility(View.VISIBLE);						
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);						
						
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						
						if (scrollView != null) {
							scrollView.post(new SecondaryScrollToPositionRunnable(this, scrollView));
						}
					}					
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);						
					}
				}				
			}			
		} else if (id == 3) {
			// Dialog 3 starts the fetch for gettingTrackItem. Live streams use MetadataFetchTask
			// unless isNewTrack rejects the URI, in which case empty metadata is shown at once.
			// Assets are read through an AssetFileDescriptor, and other items through
			// StreamFetchTask by URI.
			AudioItem item = gettingTrackItem;
			
			if (item != null) {
				boolean isLiveStream = item.getTrackType().isLiveStream();
				
				if (isLiveStream) {
	            	if (isNewTrack(item.getUri())) {
	            		gettingTrackItem = item;
						final TrackLoadListener5 listener = new TrackLoadListener5(this, item);
						final MetadataFetchTask task = new MetadataFetchTask(listener);
						
						infoTask = task;
						task.execute(item.getUri());
	            	} else {
	            		showLoadedTrack(item, TrackMetadata.empty());
	            	}
				} else {
					gettingTrackItem = item;
					final SecondaryTrackInfoListener listener = new SecondaryTrackInfoListener(this, item);
					
					if (item.isAsset()) {
						final MetadataLoadTask task = new MetadataLoadTask(listener);
						infoTask = task;
						
						try {
							final String fileName = item.getUri();
							final String folder = playlist != null ? playlist.getId() : null;
							final String assetPath;
							// The asset path is the playlist id as a folder plus the file name, so
							// folder music and file a.mp3 give music/a.mp3; a null or empty id
							// uses the file name alone.
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + fileName;
							} else {
								assetPath = fileName;
							}							
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							task.execute(afd);
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and
							// SecondaryPlayTrackRunnable is posted for the item.
							e.printStackTrace();
							
				        	infoTask = null;
			            	gettingTrackItem = null;
			            	if (handler != null) {
			            		handler.post(new SecondaryPlayTrackRunnable(this, item));
			            	}
						}						
					} else {
						final StreamFetchTask task = new StreamFetchTask(listener);
						
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// With no pending item, an error toast is posted instead.
				if (handler != null) {
					handler.post(new SecondaryTrackInfoErrorToast(this));
				}                	
			}
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean retVal;
	    
	    // Set radio states
	    // Shuffle
	    MenuItem item = menu.findItem(R.id.shuffle_mode);
		// Checks the radio item that matches the stored modes; any repeat mode other than the
		// three known ones checks off.
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				final ShuffleMode mode = getPlaylistMode();
				
				item = subMenu.findItem(mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		// Repeat
	    item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int id;
				final RepeatMode repeatMode = getRepeatMode();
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
	    
		retVal = super.onPrepareOptionsMenu(menu);
		
		return retVal;
	}
	
	
	void playTrack(int index) {
		// Moves the playlist cursor, then reads the item from the list adapter at the same index,
		// so an adapter must already be set. With a bound service it hands over the playlist with
		// auto-play off and sends a play intent with the index. It then binds if not yet
		// connected, and otherwise refreshes the seek bar at once.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null,
					Audio145706.this, audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
			startService(intent);
			// Nulled so that the next updateSeekBar rewrites the title from the service.
			trackTitleView = null;
			
			if (!serviceConnected) {
				serviceBinding = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();								
			}
		}
	}
	
	
	boolean isNewTrack(String uri) {
		// False for a null URI; otherwise true unless it equals lastBadHtml, so while lastBadHtml
		// is null every URI is new.
		boolean isNew = false;
		
		if (uri != null) {
			String testUri = uri;
			isNew = !testUri.equals(lastBadHtml);			
		}
		
		return isNew;
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable playlists react. An EXPANDED status triggers a fresh expansion, a SAVED
		// status reloads the file with the 24-hour max age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus status = Audio145706_PlaylistManager.getStatus(this);
			
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) { 
				loadPlaylist(PLAYLIST_EXPAND_AFTER_MILLIS);
			}
		}
	}
	
	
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
	
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		
	    return super.onRetainNonConfigurationInstance();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Also stored in listState, which onResume applies and then clears.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);			

		if (gettingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing; otherwise the last
		// stored value is saved.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart() {
		// Binds to the service and registers the three receivers, skipping any that are already
		// bound or registered, then refreshes the seek bar; onStop reverses these steps.
		super.onStart();
		
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), lastSelectedIndex);
		playerType = PodcastPreferences.getStreamType(this);
		
		// Connect to the music playback service
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			// The bind intent names AudioService explicitly and carries player type 0, as the play
			// intents do.
			final Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio145706$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio145706$SetRingtoneReceiver(this);
			
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, broadcastFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastFilter.addAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145706$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, broadcastFilter);
			}
		}
		
		updateSeekBar();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			// Save the playlist
			if (!Audio145706_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		
		if (serviceConnected) {
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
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
		
		// The views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		LifecycleHelper.onStop(this); 
	}
	
	
	@Override
	protected void onUserLeaveHint() {
	    AudioService audioService = this.audioService;
	}
	
	
	final RepeatMode getRepeatMode() {
		// The stored name wins: getString returns the OFF default when nothing is saved, so the
		// playlist, service and OFF fallbacks are reached only if the preferences object is null.
		// An unrecognised stored name makes valueOf throw.
		RepeatMode repeatMode = null;
		String mode;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		
		if (prefs != null) {
			mode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(mode);
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					repeatMode = audioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}				
			}
		}
		
		return repeatMode;
	}	
	
	
	final ShuffleMode getPlaylistMode() {
		// Same lookup order as getRepeatMode, with SEQUENTIAL as the stored default and the final
		// fallback.
		ShuffleMode shuffleMode = null;
		String mode;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		
		if (prefs != null) {
			mode = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			shuffleMode = ShuffleMode.valueOf(mode);
		}
		
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else {
				if (audioService != null) {
					shuffleMode = audioService.getShuffleMode();
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
				}				
			}
		}
		
		return shuffleMode;
	}
	
	
	private void setRepeatMode(RepeatMode mode, String message) {
		// Applies the mode to the service and the local playlist, updates the indicator, and
		// stores it synchronously with commit, so getRepeatMode reads it back at once; a null or
		// empty message shows no toast.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);				
		}

		updateRepeatIndicator(mode);
	    
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	
	private void setPlaylistMode(ShuffleMode mode, String message) {
		// Sets the mode on the local playlist and, for SHUFFLE, reshuffles it. The service
		// playlist gets the mode too, but is shuffled only when there is no local playlist or
		// isSamePlaylist says it differs from the local one.
		Playlist servicePlaylist;
		
		if (playlist != null) {
			playlist.setShuffleMode(mode);
			
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
			
			if (mode == ShuffleMode.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
	    
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}
	
	
	void updateShuffleIndicator(ShuffleMode mode) {
		// Shows the on icon only for SHUFFLE; any other mode shows the off icon.
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleIndicator != null) {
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
	
	
	void updateRepeatIndicator(RepeatMode mode) {
		// Maps each repeat mode to its icon; any other value shows the off icon.
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		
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
	
	
	void updatePlayPauseButtons(boolean mode) {
		// Pause shows and play hides only when mode is true and the service holds this playlist;
		// otherwise the reverse, so exactly one of the two buttons that are found is visible.
		boolean playing = mode && isPlaylistPlaying();
	    
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	private boolean hasTelephony() {
		// Assumes a phone radio when the telephony service is unavailable; only PHONE_TYPE_NONE
		// reports false.
		boolean hasTelephony = true;
		final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}				
		
		return hasTelephony;
	}
	
	
	final boolean isPlaylistPlaying() {
		// Compares playlists only; it does not check whether the player is actually playing.
		boolean isPlaylistPlaying = false;
		
		if (audioService != null && playlist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			isPlaylistPlaying = playlist.isSamePlaylist(servicePlaylist);
		}
		
		return isPlaylistPlaying;
	}	
	
	
	void syncServicePlaylist(Playlist newPlaylist) {
		// If the service holds an unrelated playlist, the method returns without touching it. For
		// an equivalent but distinct object, the service's index is kept when the new list has the
		// same item there, and is otherwise found by item and then by URI: service index 4 with
		// the current item now at 2 becomes 2. The player state is copied, then the service takes
		// the new playlist; a service with no playlist just receives it.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null) {
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					
					int serviceIndex = servicePlaylist.getCurrentIndex();
					
					// -1 means the service has no current index; that, an out-of-range index or a
					// different item at that index triggers the search below.
					if (serviceIndex == -1 || !newPlaylist.isValidIndex(serviceIndex) || !AudioItem.isSame(newPlaylist.getItem(serviceIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						
						if (item != null) {
							serviceIndex = newPlaylist.indexOf(item);
							
							if (serviceIndex == -1) {
								// Fall back to matching by name
								serviceIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							serviceIndex = -1;
						}
					}
					
					if (newPlaylist.isValidIndex(serviceIndex)) {
						newPlaylist.setCurrentIndex(serviceIndex);
					}
				}
				
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	

	final void expandPlaylist() {
		// The playlist handed to the manager has only a name, modes and owner; the track resource
		// array ids travel in the intent, and the manager is asked to save the result to
		// Audio145706_playlist.json. The spinner stays until the expanded or error broadcast
		// arrives.
		final Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145706_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Audio145706/playlist_609341_499528_145706")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();

		if (newPlaylist != null) {
			Audio145706_PlaylistManager.setPlaylist(newPlaylist);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145706_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145706_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145706_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145706_track_types);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145706_playlist.json");
			// Save the playlist to file
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());							
		}
	}	
	
	
	private void saveListState() {
		// Saves the first visible row and its top pixel offset, so row 5 scrolled 20 px off screen
		// saves 5 and -20, together with the playlist's player state and current index.
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(0);
		
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	
	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, skipping the no-track string, plus the URI when
		// the item allows sharing. Without a service track it uses the current playlist item, and
		// if the text is still empty it falls back to a line naming the app.
		String description = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			
			AudioItem item = audioService.getCurrentItem(); 
			
			if (item != null && item.shouldShareUri()) {
				if (description.length() > 0) {
					description = description + " ";
				}				
				description = description + item.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {		
				description = buildListeningText(playlist.getCurrentItem());				
			}
		}
		
		// Prepare the intent
		if (description.length() == 0) {
			description = getString(R.string.listening_to, ActionBarHelper.getAppName(this, lastSelectedIndex));
		}
		
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		
		return intent;
	}	
	
	
	final void updateSeekBar() {
		// The seek bar is enabled only while the service holds this playlist. Its maximum is the
		// track duration, and a position or duration of -1 shows 0:00. While playing,
		// seekUpdateRunnable is posted once per call, one second later, and a new seek listener is
		// attached each time.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlaylistPlaying()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdateRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekBarListener11(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	
	final void setTrackTitle(String text) {
		// statusText is updated even when no title view is found, so saved state and the receivers
		// still see the latest title.
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);			
		}		
	}	

	
	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);			
		}		
	}
	
	
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);			
		}		
	}
	
	
	/**
	 * If the menu item does not exist yet, the request is remembered in progressPending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	
	final void hideRefreshProgress() {
		// Also clears any pending request, so a menu built later does not show the spinner.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		
		progressPending = false;
	}
	
	
	private String ringtoneTypeName(int type) {
		// Only the three RingtoneManager types have names; any other type throws, and the context
		// menu passes only those three.
		int id = -1;
		
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				id = R.string.ringtone;
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				id = R.string.notification_sound;
				break;
			case RingtoneManager.TYPE_ALARM:
				id = R.string.alarm_sound;
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return getString(id);		
	}	
	
	
	final void savePlaylist() {
		// The playlist is placed in the manager before the SAVE request is sent with the file
		// name.
		final Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.action.SAVE", null, this,
				Audio145706_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145706_playlist.json");
		Audio145706_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	
	private void loadPlaylist(long maxAgeMillis) {
		// The manager's answer arrives as the loaded or not-loaded broadcast handled by the
		// playlist receiver.
		final Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.action.LOAD", null,
				this, Audio145706_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145706_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
	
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
	
	
	private void setAsRingtone(final int index, int type) {
		// Checks in order that external storage is mounted, a playlist exists, the index is valid,
		// the track is not live, and, for the ringtone type, that there is a phone radio; each
		// failure shows its own toast. Otherwise SetRingtoneService gets the item, the playlist id
		// as its folder, and the type.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				final AudioItem item;
				
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				} else {
					item = null;
				}
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
						ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
						ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
}
