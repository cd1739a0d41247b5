/*
 * Shows one fixed playlist as a list and controls an AudioService for it through start-service
 * intents and a bound connection. The playlist either comes straight from array resources or, when
 * expandable, is loaded or expanded by Audio145635_PlaylistManager and handed back through
 * PlaylistManagerReceiver. onStart binds the service and registers three receivers that push
 * player and playlist events in here, and onStop undoes both, so broadcast updates arrive only
 * while started. Repeat and shuffle modes live in shared preferences and are copied into the local
 * and the service's playlist.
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

public class Audio145635 extends SherlockListActivity implements
	View.OnClickListener {
	
	/**
	 * Playlist this screen shows. PlaylistManagerReceiver replaces it when a load or expansion
	 * finishes, and it can be null until then.
	 */
	Playlist playlist;
	/**
	 * Added to list positions to turn them into playlist indices in the click and context-menu
	 * handlers.
	 */
	private int listOffset;
	
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	private static boolean firstLaunch = true;
	/**
	 * -1 means not yet resolved. onCreate fills it from ActionBarHelper, and it is then used for
	 * theming and for the app name in share text.
	 */
	int themeId = -1;
	private ImageView backgroundImage;
	private static ThemeHelper homeUpChecker = new ThemeHelper();
	/**
	 * Refresh item of the options menu, whose action view is swapped for a progress spinner. It is
	 * null until onCreateOptionsMenu runs, and also when the menu drops the refresh item.
	 */
	private MenuItem refreshItem;
	/**
	 * Decides whether the options menu keeps the refresh item. It is set for expandable playlists
	 * and saved across recreation.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set when progress was requested before refreshItem existed. onCreateOptionsMenu shows the
	 * progress then, and hideRefreshProgress clears the flag.
	 */
	private boolean progressPending;
	/**
	 * Read from preferences on each onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean configChanging;
	private Toast toast = null;
	private boolean shareMenuEnabled = true;
	/**
	 * Bound player service. It is null when not connected and after onDestroy, so callers test it
	 * before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * Together with serviceBindRequested, keeps onStart from binding twice: a bind is sent only
	 * when both flags are false, and onStop clears both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Looked up lazily by setTimeCurrent; stopProgressBlink does nothing while it is null.
	 */
	TextView timeCurrent;
	private TextView timeTotal;
	/**
	 * True only when the activity is created without saved state. The first updateListView that
	 * has both a playlist and a service may start track 0 and then clears the flag.
	 */
	boolean initialLoad;
	/**
	 * Track-info dialog text and scroll offset, kept in the instance state so a recreated dialog
	 * shows the same content.
	 */
	int trackInfoScrollY;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * Tells onPrepareDialog whether to fill the views of dialog 2.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Item whose info is being fetched for dialog 3. It is saved in the instance state, and a
	 * restored item makes onCreate load an expandable playlist with a zero max age.
	 */
	AudioItem pendingItem;
	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and
	 * onCreate restores it.
	 */
	String statusText;
	private TextView trackTitleView;
	/**
	 * A live-stream URI equal to this value skips the status fetch (see hasNewHtml). It survives
	 * recreation under the key LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * Running metadata task for dialog 3. postTrackInfo clears it, and onDestroy cancels it.
	 */
	InfoTask metadataTask;
	/** Blink phase of the current time while paused (BlinkAltRunnable). */
	boolean blinkVisible = false;
	/** Set while the cache service is connected (CacheServiceAltConnection). */
	boolean cacheServiceBound;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateSyncTask2 cacheStateTask;
	/**
	 * Created together with the activity, so runnables posted to it run on the UI thread.
	 */
	private final Handler handler = new Handler();
	private int rotation = -1;
	
	/*
	 * Connection to the AudioService
	 */
	private ServiceConnection audioConnection = new AudioServiceAltConnection(this);
	
	/*
	 * Connection to the AudioCacheService
	 */
	private ServiceConnection cacheConnection = new CacheServiceAltConnection(this);
	/**
	 * Each receiver is null while unregistered. onStart creates and registers it, and onStop
	 * unregisters and clears it.
	 */
	private Audio145635$SetRingtoneReceiver ringtoneReceiver;
	private Audio145635$PlaylistManagerReceiver playlistReceiver;
	private Audio145635$AudioServiceReceiver audioReceiver;
	/**
	 * updateSeekBar looks it up again on every call, and onStop clears it.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily and cached; updatePlayButtons shows exactly one of the pair once both are
	 * found.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Timer for the current time display
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkAltRunnable(this));

	/**
	 * Runnable posted to update the progress indicator and time display
	 */
	Runnable progressUpdater = new ProgressUpdateAltRunnable(this);
	PlaylistLoader expandTask;
	
	/**
	 * Helper method to format and display track information
	 * @param item The AudioItem to display
	 * @return Formatted representation of the track's information
	 */
	private String formatNowPlaying(AudioItem item) {
		String nowPlaying = "";
		boolean hasAlbum;
		boolean hasArtist;
		boolean hasYear;
		
		// A null item leaves nowPlaying empty, so the result is the listening_to string around an
		// empty value.
		if (item != null) {
			String title = item.getTitle();
			
			if (title != null && title.length() > 0) {
				nowPlaying = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				if (album != null && album.length() > 0) {
					hasAlbum = true;
				}
				else {
					hasAlbum = false;
				}
				if (artist != null && artist.length() > 0) {
					hasArtist = true;
				}
				else {
					hasArtist = false;
				}
				if (year != null && year.length() > 0) {
					hasYear = true;
				}
				else {
					hasYear = false;
				}
				// Present parts are joined by commas inside one pair of brackets, and missing ones
				// are skipped. For example, title Song, no album, artist A and year 1970 give Song
				// (A, 1970).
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
					}
					else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// A shareable item also gets its URI appended after a space.
				if (item.shouldShareUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
			else {
				// No title, so use the location
				String location = item.getUri();
				
				if (location != null && location.length() > 0) {
					nowPlaying = item.getUri();
				}
			}
		}
		// The built text becomes the format argument of the listening_to resource.
		return getString(R.string.listening_to, nowPlaying);
	}
	
	/**
	 * True only for a non-null value that differs from lastBadHtml. Null always counts as not new.
	 */
	private boolean hasNewHtml(String newHtml) {
		boolean hasNewHtml;
		
		if (newHtml != null) {
			if (!newHtml.equals(lastBadHtml)) {
				hasNewHtml = true;
			}
			else {
				hasNewHtml = false;
			}
		}
		else {
			hasNewHtml = false;
		}
		return hasNewHtml;
	}
	
	/**
	 * Returns whether a cached copy of the given location exists
	 * @param location Location of the track
	 * @return whether the cached file exists
	 */
	boolean isCached(String location) {
		// Short-circuits: no cache service or an empty location gives false without touching the
		// file system. Otherwise the cache service maps the location to a path, and that file must
		// exist.
		return cacheService != null && location != null && location.length() > 0
				&& new File(cacheService.getFilePath(location)).exists();
	}
	
	private void loadPlaylist(long maxAgeMilliseconds) {
		// Asks Audio145635_PlaylistManager to load the saved JSON playlist if it is no older than
		// the given age. PlaylistManagerReceiver applies a PLAYLIST_LOADED result and answers
		// PLAYLIST_NOT_LOADED with an expansion.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.action.LOAD", 
				null, this, Audio145635_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145635_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
		
	}
	
	/**
	 * Sets the requested ringtone type using the selected track
	 * @param position Position in the playlist of the selected track
	 * @param sound Type of ringtone to set
	 */
	private void setRingtone(int position, int sound) {
		// Checks run in this order, and each failure ends in a long toast: external storage
		// mounted, playlist present, valid position, not a live stream, then the type check.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (audioItem != null) {
					if (!audioItem.getTrackType().isLiveStream()) {
						// Type 1, the ringtone, needs a phone radio; types 2 and 4 pass on any
						// device.
						if (hasCellularRadio() || sound != 1) {
							Intent intent = new Intent(this, 
									SetRingtoneService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", 
									playlist.getId());
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", sound);
							startService(intent);
						}
						else {
							int toastId;
							toastId = R.string.unable_to_set_ringtone_on_wifi;
							Toast.makeText(this, toastId, Toast.LENGTH_LONG).
							show();
						}
					}
					else {
						// getTypeLabel accepts only 1, 2 and 4, which are the types
						// onContextItemSelected passes.
						String message = getString(R.string.unable_to_set_live_stream, 
								getTypeLabel(sound));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, 
						Toast.LENGTH_LONG).show();
			}
		}
		else {
			String message = getString(R.string.unable_to_set_no_external_storage, 
					getTypeLabel(sound));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Updates the ListView content and restores the
	 * saved scroll position.
	 * On the first load it may start playback of the first track.
	 * @param list ListView to update
	 */
	void updateListView(ListView list) {
		if (list != null) {
			// The first call creates the adapter; later calls hand the current playlist to the
			// existing adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, 
						R.layout.audio_list_row_audio145635));
			}
			else {
				PlaylistAdapter playlistAdapter = 
					(PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				// Use the saved list index
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				// Restores the position saveListState wrote: the first visible row and its top
				// offset in pixels.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (initialLoad && playlist != null && audioService != null) {
				// Start at the first track when the player is stopped
				// or paused on another playlist
				boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so playback starts when the player is stopped, or when
				// it is paused on a different playlist. In every other case, including playback of
				// another playlist, nothing starts.
				if (audioService.isStopped() || 
					audioService.isPaused() && !thisPlaylist) {
					playTrack(0);
				}
				// Cleared only inside this branch, so a call made before the playlist or service
				// exists still gets its chance later.
				initialLoad = false;
			}
		}
		
	}
	
	/**
	 * Fills the track info fields from the given item and its stream metadata
	 * @param item The AudioItem to describe
	 * @param metadata Stream metadata, or the empty metadata
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Compared by identity with TrackMetadata.empty(), the value passed when no stream status
		// was fetched.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The title, a blank line, then the stream's song title.
				infoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				infoTitle = item.getTitle();
			}
			// Builds one line each for status (online when getStatus() is nonzero), current and
			// unique listeners, peak, maximum and bitrate.
			infoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		// Album, artist and year are always blank here, so onPrepareDialog hides those sections.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}
	
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Ends a fetch: the task and pending item are cleared first, then LoadTrackAltRunnable is
		// posted so the result is applied on the UI thread.
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new LoadTrackAltRunnable(this, item, metadata));
		}
	}
		
	private void updateShuffleIcon(ShuffleMode mode) {
		ImageView indicatorButton = (ImageView) 
			this.findViewById(R.id.indicator_shuffle);
		if (indicatorButton != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (mode) {
			case SEQUENTIAL:
				indicatorButton.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicatorButton.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicatorButton.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the shuffle mode in the memory Playlist instance,
	 * the audio player's playlist and the activity UI,
	 * and saves the state in SharedPreferences.
	 * @param mode
	 * @param message
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
			// Only switching to SHUFFLE reorders; going back to SEQUENTIAL changes just the mode.
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				// When the service plays this same playlist, it is not shuffled a second time. A
				// different playlist, or any playlist when none is loaded here, is shuffled on its
				// own.
				if (playlist != null ? !audioPlaylist.isSamePlaylist(playlist) : true) {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(mode);
		// Stored under PLAYLIST_MODE, which getShuffleMode reads back; commit writes
		// synchronously.
		SharedPreferences settings = 
			getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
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
	
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView indicatorButton = (ImageView) 
			this.findViewById(R.id.indicator_repeat);
		if (indicatorButton != null) {
			// Any mode outside the three listed shows the off icon.
			switch (mode) {
			case OFF:
				indicatorButton.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicatorButton.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicatorButton.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicatorButton.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Updates both mode indicators from the saved settings
	 */
	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	/**
	 * Sets the repeat mode in the memory Playlist instance,
	 * the audio player service, and in the activity UI,
	 * and saves the state in SharedPreferences.
	 * @param mode
	 * @param message
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			// The service takes the repeat mode directly, while shuffle goes only to the service's
			// playlist.
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIcon(mode);
		SharedPreferences settings = 
			getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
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
		
	void updatePlayButtons(boolean buffering) {
		// Pause shows only when the argument is true and this screen's playlist is the service's;
		// otherwise play shows.
		boolean playing = buffering && isPlayingThisPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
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
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Stops the blinking of the current time and shows it
	 */
	void stopProgressBlink() {
		// Acts only once timeCurrent is known. Making it visible undoes a blink phase that hid it.
		if (progressTimer != null && timeCurrent != null) {
			progressTimer.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts the blinking of the current time
	 */
	void startProgressBlink() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}
	
	/**
	 * Moves the seek bar and the current time back to the start
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}
	
	/**
	 * Starts playback of the track indicated by position
	 * @param position Position in the list of the track to start playing
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			// The index is set before the service gets the playlist, so the playlist and the
			// TRACK_INDEX extra agree on the track.
			playlist.setCurrentIndex(position);
		}
		// Reads through the list adapter, so updateListView must have set one first.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(),
							null, Audio145635.this, audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
			startService(intent);
			// Cleared so that updateSeekBar looks the title view up again and sets the title from
			// the service.
			trackTitleView = null;
			// When not yet bound, binds with the same intent; when bound, refreshes the seek bar
			// right away.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}
	
	void syncPlayerPlaylist(Playlist playlist) {
		
		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// When the service already holds this same object, matching is skipped and only
				// the state is copied.
				if (audioPlaylist != this.playlist) {
					// A different object for a different playlist returns early and leaves the
					// service's playlist untouched.
					if (audioPlaylist.isSamePlaylist(playlist)) {
						// Select the track the player is on in the new playlist
						int index = audioPlaylist.getCurrentIndex();
						// The service's index is kept only if it is valid here and points at the
						// item the service is on. Otherwise the item is searched for by equality,
						// then by URI. Example: the service is on index 5, but that item sits at 2
						// in the new list, so 2 is chosen. If nothing is found, the old index
						// stays.
						if (index == -1 || !playlist.isValidIndex(index) ||
								!AudioItem.isSame(playlist.getItem(index), audioService.getCurrentItem())) {
							AudioItem item = audioService.getCurrentItem();
							index = -1;
							if (item != null) {
								index = playlist.indexOf(item);
								if (index == -1) {
									index = playlist.indexOfUri(item.getUri());
								}
							}
						}
						if (playlist.isValidIndex(index)) {
							playlist.setCurrentIndex(index);
						}
					}
					else {
						return;
					}
				}
				
				// The playlist takes the service's player state before it replaces the service's
				// playlist.
				playlist.setPlayerState(audioService.getState());
			}
			// Also reached when the service has no playlist, and the service then simply adopts
			// this one.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}
	
	private void showToast(String text) {
		// One Toast is kept and only its text is replaced on each message.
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
	
	private String getTypeLabel(int type) {
		String label;
		
		// Maps 1 to ringtone, 2 to notification and 4 to alarm; any other type throws
		// IllegalArgumentException.
		switch (type) {
		case 1:
			label = getString(R.string.ringtone);
			break;
		case 2:
			label = getString(R.string.notification_sound);
			break;
		case 4:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}
	
	private void setTimeTotal(String duration) {
		// Finds the view once and caches it for later calls.
		if (timeTotal == null) {
			timeTotal = 
				(TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(duration);
		}
	}
	
	final void setTimeCurrent(String duration) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(duration);
		}
	}
	
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), 
				Audio145635_PlaylistManager.class);
		// An empty named playlist with the current modes is registered as the manager's current
		// playlist. The EXPAND intent carries the resource ids of the track arrays and the JSON
		// file name, and asks for saving after expansion.
		Playlist newPlaylist = 
			new PlaylistBuilder(this).
				setName("Audio145635/playlist_609341_499528_145635").
			setSource(PlaylistSource.AUTOMATIC).setShuffleMode(
				getShuffleMode()).setRepeatMode(getRepeatMode()).
				setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Audio145635_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio145635_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio145635_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio145635_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio145635_track_types);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145635_playlist.json");
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The progress stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
			// ERROR_EXPANDING status.
			showRefreshProgress();
		}
		else {
			// Without a playlist to expand, the list is redrawn from the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
			
		}
	}
	
	final void setTrackTitle(String title) {
		// statusText keeps the text for the receivers' comparisons and for the saved instance
		// state.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences settings = 
			getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// Preferences decide. A missing entry gives OFF, and valueOf throws on a stored name
			// that is not a RepeatMode. The playlist, service and OFF fallbacks below apply only
			// when no preferences object is returned.
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;
		SharedPreferences settings = 
			getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// Same lookup as getRepeatMode, but using PLAYLIST_MODE with a SEQUENTIAL default.
			mode = ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", 
					ShuffleMode.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				mode = audioService.getShuffleMode(); 
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	private void saveListState() {
		// Stores the first visible row and the first child's top pixel offset. That offset is 0
		// with no children and negative when the row is partly scrolled off. The playlist's player
		// state and current index are stored too.
		int index = getListView().getFirstVisiblePosition();
		
		int top;
		View headerView = getListView().getChildAt(0);
		top = (headerView == null) ? 0 : headerView.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Store the first visible item
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", 
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", 
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Returns whether the UI instance refers to the currently playing playlist
	 * @return whether the UI instance refers to the current playlist
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	private boolean hasCellularRadio() {
		TelephonyManager telephonyManager = 
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a radio; only PHONE_TYPE_NONE means there is
		// none.
		return telephonyManager == null || telephonyManager.getPhoneType() != 
			TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private Intent createShareIntent() {
		Intent shareIntent;
		String nowPlaying = "";
		// Text sources in order: first the service's now-playing text when it has a track,
		// skipping the no-track string and appending a shareable URI. Then the local playlist's
		// current item. Finally listening_to with the app name.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, 
						trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.shouldShareUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = formatNowPlaying(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Without the refresh item, remember to show progress once it is ready
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Also drops any pending request, so a menu built later shows no progress.
		progressPending = false;
	}
	
	final void updateSeekBar() {
		// Looked up on every call, because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist; otherwise it is
			// disabled and its progress left as it was.
			if (audioService != null && 
					isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The bar uses the service's position units, so its maximum is the duration
					// and its progress the position.
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					
					// A position of -1 means unknown and shows 0:00; a duration of -1 is handled
					// the same way.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setTimeCurrent(TimeFormatter.format(currentPosition));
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
					
					if (audioService.isPlaying()) {
						// Update the playback progress display in 1 second intervals
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A fresh SeekBarAltListener is set on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarAltListener(this));
				// The buttons follow whether the service is playing now.
				updatePlayButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.action.SAVE", 
				null, this, Audio145635_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", 
				"Audio145635_playlist.json");
		// The SAVE intent carries only the file name, so the playlist travels through the
		// manager's static current playlist, which is set before the request.
		Audio145635_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the superclass finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play hands this playlist to the service and asks for its current index, or 0
					// when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
									null, Audio145635.this, audioService.getClass());
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(),
							null, Audio145635.this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(),
							null, Audio145635.this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Prev and next go to the service when it plays this playlist. Otherwise only the
				// local current index moves, and the adapter redraws to show it.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, Audio145635.this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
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
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(),
							null, Audio145635.this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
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
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggle: SEQUENTIAL turns shuffle on, and any other mode turns it off.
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
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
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
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item2) {
		
		boolean handled = true;
		// Item ids are the list positions set in onCreateContextMenu, and the group picks the
		// action; an id of -1 goes straight to the superclass.
		int itemId = item2.getItemId();
		
		if (itemId != -1) {
			// listOffset turns the list position into a playlist index.
			int position = itemId + listOffset;
			int groupId = item2.getGroupId();
			switch (groupId) {
			// Groups 1 to 3 set the ringtone, notification and alarm sounds as types 1, 2 and 4.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, 1);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, 2);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, 4);
				}
				break;
			case 4:
				// Shares the formatted text of the chosen item, not of the playing one.
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String nowPlaying = formatNowPlaying(item);

							// Use default string if empty
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, 
										ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Track info: the item is stored and dialog 3 is shown, and onPrepareDialog starts the
			// fetch from pendingItem.
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			// Groups 11 and 12 request a download of a cacheable, non-live item, with autoplay on
			// and off. Without a bound cache service, the request goes out as a DOWNLOAD intent
			// instead.
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.requestDownload(audioItem.getUri(), 
									false, true);
						}
						else {
							Intent intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.requestDownload(audioItem.getUri(), 
									false, false);
						}
						else {
							Intent intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// Pause and stop (16 and 17) act only when the item is the current track of the
			// playlist the service plays.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), 
								null, Audio145635.this, audioService.getClass()));
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), 
								null, Audio145635.this, audioService.getClass()));
					}
				}
				break;
			// Rewind: if the item is the current track of the service's playlist, the player seeks
			// to 0. Otherwise only the cached progress is reset, and only when a cache service
			// exists. The adapter redraws when anything changed.
			case 18:
				if (audioService != null && playlist != null) {
					boolean rebindPlaylist = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
						}
						rebindPlaylist = true;
					}
					else {
						if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
							rebindPlaylist = true;
						}
					}
					if (rebindPlaylist) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy through the bound service, or through a DELETE intent when
			// no cache service is bound.
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						}
						else {
							Intent intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Unknown groups go to the superclass.
				handled = super.onContextItemSelected(item2);
				break;
			}
		}
		else {
			handled = super.onContextItemSelected(item2);
		}
		return handled;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The controls stub is inflated with music_controls; if inflation returns null, the stub
		// is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View layout = stub.inflate();
			if (layout != null) {
				TextView title = (TextView) layout.findViewById(R.id.track_title);
				if (title != null) {
					// ColorParser can throw IllegalArgumentException, in which case the title
					// keeps its default color.
					try {
						title.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Invalid color
					}
				}
			}
			else {
				stub.setVisibility(View.GONE);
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
		
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		
		// Get theme
		if (themeId == -1) {
			// Resolved once per instance.
			themeId = ActionBarHelper.getThemeId(this);
		}
		
		ActionBar bar = this.getSupportActionBar();
		if (bar != null) {
			// The shared ThemeHelper decides home-as-up for the list screen.
			ActionBarHelper.configure(bar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
		
		ListView list = getListView();
		// The list gets the context menu that onCreateContextMenu builds.
		registerForContextMenu(list);
		
		backgroundImage = 
			(ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), 
					R.drawable.audio145635_background_image);
		}

		boolean savedShowingTrackInfo = false;
		// Restores what onSaveInstanceState wrote, under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = 
				savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String message = new StringBuilder().append("got mLastBad7Html: ").append(lastBadHtml).toString();
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch still pending at save time counts as showing info, which makes an expandable
			// playlist load with a zero max age below.
			if (pendingItem != null) {
				savedShowingTrackInfo = true;
			}
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start may auto-play track 0 (see updateListView).
		initialLoad = savedInstanceState == null;
		
		// With no manager load or expansion running, this screen starts one or builds the playlist
		// itself. With one running, no request is sent, and the result is left to
		// PlaylistManagerReceiver, which onStart registers.
		if (!Audio145635_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio145635_track_types, R.array.Audio145635_track_files);
				
			if (playlistExpandable) {
				needRefreshAction = true;

				// While track info is showing, accept no saved playlist;
				// otherwise one up to a day old
				long maxAge = showingTrackInfo || savedShowingTrackInfo ?
						0L : 86400000L;
				loadPlaylist(maxAge);
			}
			else {
				// A non-expandable playlist is built directly from the four track arrays and shown
				// right away.
				playlist = new PlaylistBuilder(this).
					setName("Audio145635/playlist_609341_499528_145635").
					setTracks(this, R.array.Audio145635_track_files, 
							R.array.Audio145635_track_titles, 
							R.array.Audio145635_track_descriptions,
							R.array.Audio145635_track_types).
					setSource(PlaylistSource.AUTOMATIC).setShuffleMode(
					getShuffleMode()).setRepeatMode(getRepeatMode()).
					setOwner(this.getClass().getName()).build();
				updateListView(list);
			}
		}
		else {
			if (savedInstanceState == null) {
				// On recreation the flags come from the saved state, so they are recomputed only
				// on a fresh start.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio145635_track_types, R.array.Audio145635_track_files);
			}
			if (Audio145635_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);
		
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null) {
			rotation = display.getRotation();
		}
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, 
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The context menu is registered only on the list view, so menuInfo is an
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo adapter = 
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		AudioItem item;
		// Items get the raw list position as their id, and onContextItemSelected adds listOffset
		// to it.
		int position = adapter.position + listOffset;
				
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					// Track info appears only for a non-null item. Only groups 1, 2, 3, 4 and 6
					// are added here.
					menu.add(6, adapter.position, Menu.NONE, R.string.audio_context_menu_track_info);
				}
				else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// A ringtone is only offered on devices with a phone radio
				if (ringtoneEnabled && hasCellularRadio()) {
					menu.add(1, adapter.position, Menu.NONE, R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(2, adapter.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(3, adapter.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(4, adapter.position, Menu.NONE, R.string.audio_context_menu_share);
				}
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// These are managed dialogs, created once per id and then reused, with onPrepareDialog
		// refreshing them before each show. Dialog 2 keeps its inflated view in trackInfoView for
		// that step. Dialog 3 is the progress shown while the fetch started in onPrepareDialog
		// runs.
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = 
				new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new LoadingDismissListener(this)).
				setOnCancelListener(new LoadingCancelListener2(this)).
				create();
			break;
		case 3:
			ProgressDialog dialog2 = new ProgressDialog(this);
			dialog2.setMessage(getString(R.string.getting_track_info));
			dialog2.setIndeterminate(true);
			dialog2.setOnCancelListener(new TaskCancelListener2(this));
			dialog = dialog2;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			
			if (shareMenuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) 
				shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once here, so its text reflects the track at the
					// time the menu is created.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set, and any progress requested
		// earlier is shown now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {

		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		// Cancels a running metadata fetch, then drops the pending item and the service reference.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
		// Clears both drawables of the background view before dropping the reference to it.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int positionInAlbum = listOffset + position;
		// A tap plays the tapped track; negative indices are ignored.
		if (positionInAlbum >= 0) {
			playTrack(positionInAlbum);
		}
		
		super.onListItemClick(list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		
		if (itemId == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, Audio145635.this, audioService.getClass()));
			}
		}
		else if (itemId == R.id.refresh) {
			// Refresh saves the scroll position first, then rebuilds the playlist through an
			// expansion.
			saveListState();
			expandPlaylist();
		}
		else if (itemId == R.id.share) {
			Intent intent = createShareIntent();
			startActivity(intent);
		}
		else if (itemId == R.id.shuffle_mode_on) {
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			// Shuffle menu items apply the mode but report unhandled, so ActionBarHelper and the
			// superclass still see them.
			handled = false;
		}
		else if (itemId == R.id.shuffle_mode_off) {
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			handled = false;
		}
		else if (itemId == R.id.repeat_mode_off) {
			// Repeat items need a loaded playlist; without one they pass on unhandled.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			}
			else {
				handled = false;
			}
		}
		else if (itemId == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else {
				handled = false;
			}
		}
		else if (itemId == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else {
				handled = false;
			}
		}
		else if (itemId == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		}
		else {
			handled = false;
		}
		// Short-circuits: ActionBarHelper, then the superclass, are consulted only for items not
		// handled above.
		if (handled || ActionBarHelper.handleOptionsItem(this, item) || 
				super.onOptionsItemSelected(item)) {
			handled = true;
		}
		return handled;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// Saves the list position on every pause, so updateListView can restore it.
		saveListState();
		// Cleared here; onRetainNonConfigurationInstance sets it again during a configuration
		// change.
		configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView textView;
		View viewSpacer;
		if (id == 2) {
			// The views are filled only while showingTrackInfo is set.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					textView = (TextView) 
						trackInfoView.findViewById(R.id.title_text);
					if (textView != null) {
						// An empty title shows the no-title text, while the other sections are
						// hidden entirely when empty.
						if (infoTitle != null && infoTitle.length() > 0) {
							textView.setText(infoTitle);
						}
						else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}
					{	
						// Each block shows its heading, divider and text together when the text is
						// non-empty, and hides all three otherwise.
						viewSpacer = trackInfoView.
							findViewById(R.id.artist_heading);
						View viewLine = trackInfoView.findViewById(R.id.artist_line);
						textView = (TextView) trackInfoView.
							findViewById(R.id.artist_text);
						if (infoArtist != null && infoArtist.length() > 0) {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.VISIBLE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoArtist);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.GONE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
					}
					{
						viewSpacer = trackInfoView.
							findViewById(R.id.album_heading);
						View viewLine = trackInfoView.findViewById(R.id.album_line);
						textView = (TextView) trackInfoView.
							findViewById(R.id.album_text);
						if (infoAlbum != null && infoAlbum.length() > 0) {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.VISIBLE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoAlbum);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.GONE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
					}
					{
						viewSpacer = trackInfoView.findViewById(R.id.year_heading);
						View viewLine = trackInfoView.findViewById(R.id.year_line);
						textView = (TextView) trackInfoView.
							findViewById(R.id.year_text);
						if (infoYear != null && infoYear.length() > 0) {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.VISIBLE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoYear);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.GONE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
					}
					{
						viewSpacer = trackInfoView.
							findViewById(R.id.shoutcast_heading);
						View viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
						textView = (TextView) trackInfoView.
							findViewById(R.id.shoutcast_text);
						if (infoShoutcast != null && infoShoutcast.length() > 0) {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.VISIBLE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoShoutcast);
								textView.setVisibility(View.VISIBLE);
							}
						}
						else {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.GONE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
					}
					{
						viewSpacer = trackInfoView.
							findViewById(R.id.description_heading);
						View viewLine = trackInfoView.findViewById(R.id.description_line);
						textView = (TextView) trackInfoView.
							findViewById(R.id.description_text);
						if (infoDescription != null && infoDescription.length() > 0) {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.VISIBLE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.VISIBLE);
							}
							if (textView != null) {
								textView.setText(infoDescription);
								textView.setVisibility(View.VISIBLE);
								ScrollView scrollView = 
									(ScrollView) trackInfoView.
										findViewById(R.id.scrollview);
								if (scrollView != null) {
									// Posted so that it runs after the dialog's layout pass.
									scrollView.post(new ScrollToPositionRunnable7(this, 
											scrollView));
								}
							}
						}
						else {
							if (viewSpacer != null) {
								viewSpacer.setVisibility(View.GONE);
							}
							if (viewLine != null) {
								viewLine.setVisibility(View.GONE);
							}
							if (textView != null) {
								textView.setVisibility(View.GONE);
							}
						}
					}
				}
			}
		}
		else if (id == 3) {
			
			// Dialog 3 starts the fetch for pendingItem. Live streams get a status fetch, assets
			// get a metadata load from the asset file, and other items get a stream fetch.
			AudioItem item = pendingItem;
			
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A live stream whose location equals lastBadHtml skips the status request and
					// shows empty metadata.
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						TrackCallbackAltListener listener = 
							new TrackCallbackAltListener(this, item);
						MetadataFetchTask statusTask = new MetadataFetchTask(listener);
						metadataTask = statusTask;
						statusTask.execute(item.getUri());
					}
					else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				}
				else {
					// pendingItem stays set until postTrackInfo or an error clears it, so a
					// recreated activity can fetch again.
					pendingItem = item;
					TrackInfoLoadCallback callback = new TrackInfoLoadCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask loadTask = 
							new MetadataLoadTask(callback);
						metadataTask = loadTask;
						try {
							String fileName = item.getUri();
							String folder = (playlist != null) ? playlist.getId() : null;
							// An asset sits in a folder named by the playlist id when that id is
							// non-empty. For example, id x and URI a.mp3 open x/a.mp3.
							fileName = folder != null && !"".equals(folder) ? 
								folder + "/" + fileName : fileName;
							loadTask.execute(getAssets().openFd(fileName));
						}
						catch (IOException e) {
							// If the asset cannot be opened, the fetch state is cleared and
							// TrackInfoUpdater is posted instead.
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoUpdater(this, item));
							}
						}
					}
					else {
						StreamFetchTask fetchTask = 
							new StreamFetchTask(callback);
						metadataTask = fetchTask;
						fetchTask.execute(item.getUri());
					}
				}
			}
			else {
				if (handler != null) {
					// With no item to fetch, an error toast is posted.
					handler.post(new TrackInfoErrorToast(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is shown, the submenu items matching the stored shuffle and repeat
		// modes are checked.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu shuffleMenu = menuItem.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem shuffleMenuItem = 
					getShuffleMode() == ShuffleMode.SEQUENTIAL ?
							shuffleMenu.findItem(R.id.shuffle_mode_off) :
								shuffleMenu.findItem(R.id.shuffle_mode_on);
				if (shuffleMenuItem != null) {
					shuffleMenuItem.setChecked(true);
				}
			}
		}
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu repeatMenu = menuItem.getSubMenu();
			if (repeatMenu != null) {
				int repeatMenuItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					repeatMenuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatMenuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatMenuItemId = R.id.repeat_mode_all;
					break;
				default:
					repeatMenuItemId = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatMenuItem = repeatMenu.findItem(repeatMenuItemId);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// After a stop, an expandable playlist is refreshed from the manager's stored status.
		// EXPANDED expands again, SAVED reloads a saved file under a day old, and any other status
		// does nothing.
		if (playlistExpandable) {

			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio145635_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it once.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			// Cleared so that a later resume does not jump back to this position.
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		
		// Marks the configuration change; onPause clears the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys must match those read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the info dialog shows; otherwise onCreate falls
		// back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		ActionBar bar = getSupportActionBar();
		ActionBarHelper.updateActionBar(bar, themeId);
		
		playerType = PodcastPreferences.getStreamType(this);
		
		// Binds once per start. BIND_AUTO_CREATE creates AudioService if it is not already
		// running.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		// Receivers exist only between onStart and onStop, and the null checks keep each from
		// being registered twice.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio145635$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = 
				new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio145635$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145635.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio145635$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Runs last to set the seek bar and buttons. If the service is not connected yet, this
		// disables the bar.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio145635_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		if (serviceConnected) {
			// Unbinds only a live connection, and resets both bind flags so the next onStart binds
			// again.
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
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

		// The view references are dropped and looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		
		// Removes any refresh progress along with its pending request.
		hideRefreshProgress();
		
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
}
