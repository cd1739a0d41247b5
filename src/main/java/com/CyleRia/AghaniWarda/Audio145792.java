/*
 * Shows a track list and controls an AudioService through start-service intents for play, pause,
 * stop, previous and next. The playlist comes either straight from resource arrays or from
 * Audio145792_PlaylistManager, whose broadcasts reach Audio145792$PlaylistManagerReceiver, which
 * calls back into the package-private methods here; Audio145792$AudioServiceReceiver feeds
 * playback state into the controls the same way. onStart binds the service and registers the
 * receivers; onStop saves the playlist, unbinds and unregisters them. Shuffle and repeat modes
 * live in shared preferences and are copied into both the activity's and the service's playlist.
 * Track details run from the context menu through a progress dialog, a background task and
 * deliverMetadata.
 */
package com.CyleRia.AghaniWarda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
 * The class uses managed dialogs (showDialog, onCreateDialog, onPrepareDialog),
 * Resources.getDrawable(int), setBackgroundDrawable and onRetainNonConfigurationInstance, all
 * deprecated platform APIs.
 */
@SuppressWarnings("deprecation")
public class Audio145792 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * The same connection object is passed to bindService in onStart and playTrackAt and to
	 * unbindService in onStop, since Android matches an unbind to its bind by connection instance.
	 */
	private ServiceConnection				playbackConnection						= new PrimaryAudioServiceConnection(this);
	private ServiceConnection				cacheConnection							= new SecondaryCacheServiceConnection(this);
	private Audio145792$AudioServiceReceiver	audioReceiver;
	private Audio145792$SetRingtoneReceiver	ringtoneReceiver;
	private Audio145792$PlaylistManagerReceiver playlistReceiver;
	private SecondaryCacheStateUpdateTask	cacheStateTask;
	/**
	 * Set when Playlist.isExpandable accepts the track resource arrays; it decides whether
	 * onCreate asks the manager to load, whether onRestart reloads and whether onStop saves, and
	 * is carried across recreation in the saved bundle.
	 */
	private boolean							playlistExpandable;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; saved across
	 * recreation.
	 */
	private boolean							refreshActionPending;
	/**
	 * List scroll state restored in onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable						listState;
	private ImageView						backgroundImage;
	private MenuItem						refreshMenuItem;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * replays the request once the item is found, and hideRefreshProgress clears it.
	 */
	private boolean							progressPending;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view cannot be found; the
	 * service receiver compares it with the no_track string, and it is saved across recreation.
	 */
	String					statusText;
	private ImageButton						playButton;
	private ImageButton						pauseButton;
	private TextView						titleView;
	SeekBar					seekBar;
	TextView				currentTimeView;
	private TextView						totalTimeView;
	/**
	 * Playlist shown in the list; the playlist receiver replaces it, and isPlayingPlaylist
	 * compares it with the service's playlist to decide whether the controls follow playback.
	 */
	Playlist							playlist;
	/**
	 * Bound playback service, null while unbound; onDestroy sets it back to null.
	 */
	AudioService			audioService;
	boolean					cacheServiceBound;
	AudioCacheService		cacheService;
	/**
	 * Posted on the seek bar one second after updatePlaybackUi finds the service playing.
	 */
	Runnable				progressUpdater							= new SecondaryProgressUpdateRunnable(this);
	private static boolean				startupFlag								= true;
	/**
	 * Static, so one instance serves every Audio145792; onCreate asks it whether the action bar
	 * shows home as up.
	 */
	private static ThemeHelper		homeUpChecker							= new ThemeHelper();
	/**
	 * Drives the blinking of the current time while paused; the service receiver starts it on
	 * Paused and stops it on Preparing, Playing and Stopped.
	 */
	ProgressTimer			progressTimer							= new ProgressTimer(new SecondaryBlinkRunnable(this));
	/** Blink phase of the current time while paused; SecondaryBlinkRunnable flips it. */
	boolean					blinkVisible;
	/**
	 * One-shot request consumed by refreshListAdapter, which may start track 0 and then clears it;
	 * onCreate also clears it.
	 */
	boolean					autoPlayPending;
	private int							listOffset;
	private boolean						retainingConfig;

	/**
	 * -1 until onCreate fills it from ActionBarHelper.getThemeId; it is then passed to the action
	 * bar theme, app name and update helpers.
	 */
	int	initialIndex = -1;
	private StreamType streamType = StreamType.STREAM;
	private Toast toast = null;
	
	/** Whether the playback service is currently bound. */
	boolean						serviceConnected = false;
	/**
	 * Set once a bind is requested, so onStart does not bind a second time before the connection
	 * completes; onStop clears it only together with serviceConnected.
	 */
	private boolean				serviceBindRequested = false;

	/**
	 * Feature switches read both when the context menu is built and when its choices are handled;
	 * shareMenuEnabled governs only the share item of the options menu.
	 */
	private boolean				ringtoneEnabled = true;
	private boolean				notificationEnabled = true;
	private boolean				alarmEnabled = true;
	private boolean				shareEnabled = true;
	private boolean				shareMenuEnabled = true;

	private View			trackInfoView;
	boolean					showingTrackInfo;
	int						trackInfoScrollY;
	String					trackInfoTitle;
	String					trackInfoAlbum;
	String					trackInfoArtist;
	String					trackInfoYear;
	String					trackInfoShoutcast;
	String					trackInfoDescription;
	/**
	 * Item whose details the track info dialog is fetching; saved under GettingTrackInfo, restored
	 * in onCreate and cleared once metadata is delivered.
	 */
	AudioItem		pendingItem;
	/**
	 * Running metadata task; onDestroy cancels it.
	 */
	InfoTask	infoTask;
	/**
	 * URI compared by differsFromLastHtml to skip a repeat request; volatile makes a write from a
	 * background thread visible to the UI thread. Saved under the LastBad7Html key.
	 */
	volatile String			lastBadHtml;
	boolean				infoLoadPending							= false;
	
	/**
	 * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int	ABOUT_DIALOG							= 0;
	private static final int	TRACK_INFO_DIALOG						= 2;
	private static final int	TRACK_INFO_PROGRESS						= 3;
	/**
	 * Created while the activity is constructed, so it posts to the main thread; background
	 * callbacks use it to reach the UI.
	 */
	private final Handler		handler									= new Handler();
	private int					rotation								= -1;
	
	/**
	 * Build a string indicating what is now playing, based on the audio title and metadata.
	 */
	private String buildNowPlayingText(AudioItem audioItem){
		String nowPlaying = "";
		if (audioItem != null){
			nowPlaying = audioItem.getTitle();
			
			// With no title the URI alone is used, and artist, album, year and the shared URI are
			// all skipped.
			if (nowPlaying == null || nowPlaying.length() <= 0){
				String audioTitle = audioItem.getUri();
				if (audioTitle != null && audioTitle.length() > 0){
					nowPlaying = audioItem.getUri();
				} else {
					nowPlaying = "";
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0) ? true : false;
				boolean haveAlbum  = (album  != null && album.length()  > 0) ? true : false;
				boolean haveYear   = (year != null && year.length() > 0)     ? true : false;
				
				// Example: title Song, artist Ann, no album, year 1970 gives "Song (Ann, 1970)";
				// only an album gives "Song (Album)"; none of the three adds no brackets.
				if (haveArtist || haveAlbum || haveYear){
					nowPlaying += " (";
					
					if (haveArtist){
						nowPlaying += artist;
						if (haveAlbum){
							nowPlaying += ", " + album;
						}
						if (haveYear){
							nowPlaying += ", " + year; 
						}
					} else 
					if (haveAlbum){
						nowPlaying += album;
						if (haveYear){
							nowPlaying += ", " + year; 
						}
					} else 
					if (haveYear){
						nowPlaying += year;
					}
					
					nowPlaying += ")";
				}			
				
				if (audioItem.shouldShareUri()){
					if (nowPlaying.length() > 0){
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		}
		
		// A null item still goes through listening_to, formatted with an empty string.
		nowPlaying = getString(R.string.listening_to, nowPlaying); 
		
		return nowPlaying;
	}
	
	/**
	 * Initiate a request to save the specified list item as a ringtone, notification or alarm sound.
	 */
	private void setAsRingtone(int index, int ringtoneType){
		// Saving a sound needs mounted external storage; each refusal is reported by a long toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			if (playlist != null){
				AudioItem audio = null;
				// find out which audio item should be used
				if (playlist.isValidIndex(index)){
					audio = playlist.getItem(index);
				}
				if (audio != null){
					// Live streams cannot become a sound, and the ringtone type is also refused
					// when isPhoneIdle returns false; notification and alarm skip that second
					// check.
					if (audio.getTrackType().isLiveStream()){
						String ringtoneName = ringtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneName), Toast.LENGTH_LONG).show();
					} else
					if (isPhoneIdle() == false && ringtoneType == RingtoneManager.TYPE_RINGTONE){
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The item, the playlist id as its folder and the sound type go to
						// SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts the ringtone
						// receiver listens for.
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audio);
						setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
						setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Ask the playlist manager to load the saved playlist if it is not older than the given age.
	 */
	private void requestPlaylistLoad(long maxAgeMillisecs){
		// The reply is handled by the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED;
		// onCreate passes 0 as the age to bypass the age check.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.action.LOAD", null, this, Audio145792_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145792_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);				
	}
	
	/**
	 * Update the adapter with new data, such as after an update to the playlist is complete. 
	 */
	void refreshListAdapter(ListView listView){
		// A null list view makes the whole call do nothing, including the auto-play check.
		if (listView != null){
			// The first call creates the adapter; later calls hand the existing one the current
			// playlist, so the list keeps a single adapter.
			if (getListAdapter() == null){
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145792);
				setListAdapter(adapter);
			} else {
				// update the adapter list
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null){
					adapter.setPlaylist(playlist);
				}
			}
			// Scroll position comes from the activity's own preferences written by
			// saveListPosition, not from the file holding the modes; the defaults 0 and 0 put the
			// list at the top.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
	        if (preferences != null){
	        	int lastListIndex = preferences.getInt("listIndex", 0);
	        	int lastListTop   = preferences.getInt("listTop", 0);
	        	ListView currentListView = getListView();
	        	currentListView.setSelectionFromTop(lastListIndex, lastListTop);
	        }
	        
	        // When autoPlayPending is set, this check runs once and then clears the flag.
	        if (autoPlayPending && playlist != null && audioService != null){
	        	boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
	        	// && binds tighter than ||. Play from track 0 when the service is stopped, or when
	        	// it is paused on a different playlist.
	        	if (audioService.isStopped() || audioService.isPaused() && !samePlaylist){
	        		playTrackAt(0);
	        	}
	        	autoPlayPending = false;
	        }
		}
	}

	/**
	 * Fill the track info fields from the specified audio and its stream metadata.
	 */
	void applyTrackMetadata(AudioItem item, TrackMetadata metadata){
		// The empty marker is recognised by reference, so only the instance TrackMetadata.empty
		// returns takes the else branch.
		if (metadata != null && metadata != TrackMetadata.empty()){
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0){
				// A non-empty song title goes below the track title after a blank line.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when getStatus is non-zero, otherwise offline, then current and
			// unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked on both branches, so onPrepareDialog hides those rows
		// for items filled here.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Hand the metadata for the specified audio to the UI thread.
	 */
	void deliverMetadata(AudioItem audio, TrackMetadata metadata){
		// Clearing the task and the item first means onSaveInstanceState no longer stores the
		// item; the runnable carrying item and metadata then runs on the handler's thread.
		infoTask = null;
		pendingItem = null;
		final Handler handler = this.handler;
		if (handler != null){
			handler.post(new PrimaryPlaybackStartRunnable(this, audio, metadata));
		}
	}
	
	/**
	 * Change the indicator to show the current shuffle mode.
	 */
	private void updateShuffleIndicator(ShuffleMode location){
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null){
			// Any mode other than SHUFFLE shows the off icon.
			switch (location){
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/**
	 * Turn the indicator on or off, and issue an optional toast message.
	 */
	private void setShuffleMode(ShuffleMode mode, String message){
		// The activity playlist is reshuffled on every switch to SHUFFLE, even when already
		// shuffled.
		if (playlist != null){
			playlist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE){
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null){
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null){
			serviceList.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE){
				// The service's playlist is shuffled only when its order differs from the
				// activity's, so a shared instance is not shuffled twice; with no activity
				// playlist it is always shuffled.
				boolean different = true;
				if (playlist != null){
					different = serviceList.hasSameOrder(playlist) ? false : true;
				}
				if (different != false){
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		
		// Stored under PLAYLIST_MODE; commit writes to disk before returning, and getShuffleMode
		// reads this key.
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (preferences != null){
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null){
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu selections pass null and show no toast; the indicator box passes a message.
		if (message != null && message.length() > 0){
			showToast(message);
		}
	}
	
	/**
	 * Change the indicator to show the current repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode location){
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null){
			switch (location){
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Turn the repeat icon indicator on or off, and issue an optional toast message.
	 */
	private void setRepeatMode(RepeatMode mode, String message){
		// Unlike shuffle, the mode is set on the service itself as well as on the activity
		// playlist, then stored under REPEAT_MODE.
		if (audioService != null){
			audioService.setRepeatMode(mode);
		}
		if (playlist != null){
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (preferences != null){
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null){
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0){
			showToast(message);
		}
	}
	
	/**
	 * Update the play/pause button state.
	 * <p>
	 * Consolidate the tests for setting up or modifying these buttons.
	 */
	void updatePlayPauseButtons(boolean playing){
		// The pause button shows only when the caller reports playing and the service plays this
		// playlist; otherwise play shows. Example: playing another playlist gives showing_playlist
		// false, so play is visible.
		boolean	showing_playlist = (playing && isPlayingPlaylist());
		
		// Views are looked up lazily and cached; a view that cannot be found leaves that button
		// alone.
		if (playButton == null){
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null){
			if (showing_playlist != false){
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null){
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null){
			if (showing_playlist != false){
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Compare the last known bad URL with this one.
	 */
	boolean differsFromLastHtml(String url){
		// A null URL counts as unchanged; with lastBadHtml null any non-null URL differs.
		boolean differs = false;
		
		if (url != null)
		{
			if (!url.equals(lastBadHtml)){
				differs = true;
			}
		}
		return differs;
	}

	/**
	 * Return whether the specified audio has a file in the cache.
	 */
	boolean isCached(String uri){
		// False when the cache service is not bound or the URI is empty; otherwise the file at the
		// cache service's path for the URI must exist.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Play the track at the specified index in the list.
	 */
	void playTrackAt(int trackIndex){
		if (playlist != null){
			// The index is set before the service gets the playlist, so the service sees the new
			// current track.
			playlist.setCurrentIndex(trackIndex);
		}

		// Requires the list adapter to be set; refreshListAdapter sets it.
		AudioItem audio = (AudioItem)getListAdapter().getItem(trackIndex);
		if (audio != null){	
			if (audioService != null){
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Auto-play is switched off before the explicit play intent carries the chosen
				// index.
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
				startService(intent);
				// Clearing the cached title view makes updatePlaybackUi look it up again and
				// reload the title from the service.
				titleView = null;
				if ((serviceConnected) != false){
					updatePlaybackUi();
				} else {
					// Not yet connected: bind with the play intent and set the flag so onStart
					// does not bind again.
					serviceBindRequested = true;
					bindService(intent, playbackConnection, BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Consolidate logic to display the toast.
	 */
	private void showToast(String message){
		if (message != null && message.length() > 0){
			// One Toast is reused, so a new message replaces the text of one still showing rather
			// than queueing behind it.
			if (toast == null){
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null){
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Load the total time text field and display the specified string.
	 */
	private void setTotalTimeText(String text){
		if (totalTimeView == null){
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null){
			totalTimeView.setText(text);
		}
	}

	/**
	 * Convert ringtone type to string
	 */
	private String ringtoneTypeName(int ringtoneType){
		String typeName = null;
		// Only the three RingtoneManager types are accepted; any other value throws
		// IllegalArgumentException.
		switch (ringtoneType){
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	/**
	 * Load the current time text field and display the specified string.
	 */
	final void setCurrentTimeText(String text){
		if (currentTimeView == null){
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null){
			currentTimeView.setText(text);
		}
	}
	
	/**
	 * Invoke the playlist manager to expand the playlist.
	 */
	final void expandPlaylist(){
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145792_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// The new playlist carries the stored modes and this class as owner, and is handed to the
		// manager as its current playlist before the service starts.
		Playlist newPlaylist = builder.setName("Audio145792/playlist_609341_499528_145792")
						.setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
		if (newPlaylist != null){
			Audio145792_PlaylistManager.setCurrentPlaylist(newPlaylist);
			
			// The manager receives the four resource arrays and the file name and is asked to save
			// after expanding; the playlist receiver handles the PLAYLIST_EXPANDED and ERROR
			// results.
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145792_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145792_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145792_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145792_track_types);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145792_playlist.json");
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			showRefreshProgress();
		} else {
			// If building fails, the static list is drawn and no spinner appears.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView()); // make sure list is drawn with static list
		}
	}
		
	/**
	 * Load the title text field and display the specified string.
	 */
	final void setTrackTitle(String text){
		// statusText is updated even when the view cannot be found, so the receivers and the saved
		// state still see the text.
		statusText = text;
		if (titleView == null){
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null){
			titleView.setText(text);
		}
	}
	
	/**
	 * Return the repeat mode.
	 */
	final RepeatMode getRepeatMode(){
		// The stored name wins, defaulting to OFF when none was stored; the playlist and service
		// are consulted only if the preferences object is null. A stored name that is not a
		// RepeatMode makes valueOf throw IllegalArgumentException.
		RepeatMode	result = null;
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (preferences != null){		
			String repeatModeName = preferences.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(repeatModeName);
		}
		if (result == null){
			result = RepeatMode.OFF;
			
			if (playlist != null){
				result = playlist.getRepeatMode();
			} else
			if (audioService != null){
				result = audioService.getRepeatMode();
			}
		}
		return result;
	}

	/**
	 * Return the shuffle mode.
	 */
	final ShuffleMode getShuffleMode(){
		// Same lookup as getRepeatMode, with key PLAYLIST_MODE and default SEQUENTIAL.
		ShuffleMode	result = null;
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (preferences != null){
			String shuffleModeName = preferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			result = ShuffleMode.valueOf(shuffleModeName);
		}
		
		if (result == null){
			result = ShuffleMode.SEQUENTIAL;
			
			if (playlist != null){
				result = playlist.getShuffleMode();
			} else
			if (audioService != null){
				result = audioService.getShuffleMode();
			}
		}
		return result;
	}
	
	/**
	 * Save the list scroll position and the playlist state.
	 */
	private void saveListPosition(){
		View v;
		// Example: first visible row 12 scrolled up 40 pixels stores 12 and -40, which
		// setSelectionFromTop(12, -40) in refreshListAdapter restores; an empty list stores top 0.
		int position = getListView().getFirstVisiblePosition();
		v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null){
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null){
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				
	        	if (playlist != null){
	        		editor.putString("playerState", playlist.getPlayerState().name());
	        		editor.putInt("currentTrack", playlist.getCurrentIndex());
	        	}
	        	
				editor.commit();
			}
		}
	}
	
	/**
	 * Return a flag to indicate whether the current playlist is the one the service plays.
	 */
	final boolean isPlayingPlaylist(){
		// False while unbound or without a playlist; sameness is decided by isSamePlaylist, not by
		// identity.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Return whether the device has phone capability (or its type cannot be determined).
	 */
	private boolean isPhoneIdle(){
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		// Returns false only when a telephony manager reports PHONE_TYPE_NONE; an absent manager
		// counts as true.
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prepare the share intent.
	 */
	private Intent buildShareIntent(){
		String nowPlaying = "";
		// With a service track, the text is listening_to plus the service's now-playing text
		// unless that is empty or the no_track text, followed by the URI when the item allows
		// sharing it.
		if (audioService != null && audioService.hasTrack() != false){
			String nowPlayingText = audioService.getNowPlayingText();
			if (nowPlayingText != null && nowPlayingText.length() > 0 		// audio title exists
				&& !nowPlayingText.equals(getString(R.string.no_track)) 	// not the dummy audio title
			){
				nowPlaying = getString(R.string.listening_to, nowPlayingText);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri() != false){
				if (nowPlaying.length() > 0){
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}	
		} else {
			// Without a service track, the activity playlist's current item is described, if an
			// index is set.
			if (playlist != null && playlist.getCurrentIndex() != -1){
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		
		// Fallback when nothing was found: listening_to with the app name for initialIndex.
		if (nowPlaying.length() == 0){
			String displayedArtist = ActionBarHelper.getAppName(this, initialIndex);
			nowPlaying = getString(R.string.listening_to, displayedArtist); 
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return intent;
	}

	/**
	 * Show the progress indicator immediately if possible, otherwise flag the request as pending.
	 */
	private void showRefreshProgress(){
		if (refreshMenuItem != null){
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Reset the seek bar and the current time text.
	 */
	void resetSeekBar(){
		if (seekBar == null){
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null){
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Dismiss the progress indicator immediately if possible, otherwise clear its "pending" status.
	 */
	final void hideRefreshProgress(){
		if (refreshMenuItem != null){
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared in both cases, so a later menu creation does not show the
		// spinner.
		progressPending = false;
	}
	
	/**
	 * Set controls to match the current audio state.
	 */
	final void updatePlaybackUi(){
		// The seek bar is looked up on every call because onStop drops the cached reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null){	
			// The bar is enabled only when the bound service plays this playlist; otherwise it is
			// disabled and the buttons are left unchanged.
			if (audioService != null && isPlayingPlaylist()){
				seekBar.setEnabled(true);
				if (audioService.hasTrack()){
					seekBar.setMax(audioService.getDuration());
					// The title is loaded only when no title view is cached; playTrackAt clears
					// the cache to force this.
					if (titleView == null){
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// -1 stands for an unknown position and shows 0:00; the duration below is
					// handled the same way.
					if (seekPosition != -1){
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1){
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()){
						// The first progress update comes one second later.
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new seek listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new PrimarySeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}  else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Invoke the playlist manager to save the current playlist.
	 */
	final void savePlaylistFile(){
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.action.SAVE", null, this, Audio145792_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145792_playlist.json");

		// The playlist goes to the manager through its static current slot; the intent carries
		// only the file name.
		Audio145792_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}

	/**
	 * Stop the progress timer and make the current time visible again.
	 */
	void stopProgressTimer(){
		// Needs the current time view to have been looked up; making it visible again keeps the
		// time from staying hidden in the off phase of the blink.
		if (progressTimer != null && currentTimeView != null){
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Start the progress timer.
	 */
	void startProgressTimer(){
		if (progressTimer != null){
			progressTimer.start();
		}
	}

	/**
	 * Show the stored shuffle and repeat modes on the indicators.
	 */
	void updateModeIndicators(){
		// Reads the stored preferences, so the icons follow the modes chosen last.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Give the playback service the specified playlist, keeping the service's current track where possible.
	 */
	void synchronizeServicePlaylist(Playlist newPlaylist){
		// Nothing happens when unbound or given no playlist.
		if (audioService != null && newPlaylist != null){
			Playlist servicePlaylist = audioService.getPlaylist();
			// With no service playlist the new one is handed over directly, with no state copied.
			if (servicePlaylist != null){
				// When the service holds the activity's own playlist object, index matching is
				// skipped. The receivers call this after replacing activity.playlist, so there the
				// check compares against the new list.
				if (servicePlaylist != playlist){
					if (servicePlaylist.isSamePlaylist(newPlaylist) == false){
						// Leave the service entirely alone.
						return;
					}
					// The index can shift in the new list, so look for the service's current track in it.
					int trackIndex = servicePlaylist.getCurrentIndex();
					// Example: the service is on index 3 playing X and X now sits at index 5; the
					// item at 3 differs, indexOf finds 5, so the new playlist's current index
					// becomes 5. If neither the item nor its URI is found, the current index is
					// left as it was.
					if (trackIndex == -1 || newPlaylist.isValidIndex(trackIndex) == false ||
						AudioItem.isSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem()) == false)
					{
						AudioItem serviceAudio = audioService.getCurrentItem();
						if (serviceAudio != null){
							trackIndex = newPlaylist.indexOf(serviceAudio);
							if (trackIndex == -1){
								trackIndex = newPlaylist.indexOfUri(serviceAudio.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(trackIndex)){
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes the service's player state before it replaces the
				// service's list.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed(){
		// The helper runs before the default handling finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handle a button click. Response depends on the button currently clicked.
	 * 
	 * @param v the button that was clicked
	 */
	@Override
	public void onClick(View v){
		Intent intent;

		if (v != null){
			int buttonId = v.getId();

			if (buttonId == R.id.play){
				// Play resends the activity playlist and its current index, 0 when there is no
				// playlist; it does nothing while unbound.
				if (audioService != null){
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = 0;
					if (playlist != null){
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else 
			if (buttonId == R.id.pause){
				if (audioService != null){
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else 
			if (buttonId == R.id.stop){
				if (audioService != null){
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else 
			if (buttonId == R.id.prev){
				// When the service is not on this playlist, previous and next only move the list's
				// current item and redraw the rows; no playback starts.
				if (isPlayingPlaylist() != false){
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null){
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else 
			if (buttonId == R.id.next){
				if (isPlayingPlaylist() != false){
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null){
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else 
			if (buttonId == R.id.indicator_shuffle_box){
				// Toggles between the two shuffle modes with a toast.
				ShuffleMode mode = getShuffleMode();
				if (mode == ShuffleMode.SEQUENTIAL){
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else 
			if (buttonId == R.id.indicator_repeat_box){
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();
				switch (mode){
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
	 * Process a selection made from the list's context menu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item){
		int itemId = item.getItemId();
		boolean handled;
		// The item id holds the list position set in onCreateContextMenu and the group id the
		// action; adding listOffset turns the position into a playlist index.
		if (itemId != -1){
			int index = listOffset + itemId;
			switch (item.getGroupId()){
			// Groups 1 to 3 save the track as ringtone, notification or alarm sound, each only
			// while its switch is on.
			case 1:
				if (ringtoneEnabled){
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled){
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled){
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Group 4 shares a description of the chosen item, falling back to the app name when
			// the description is empty.
			case 4:
				if (shareEnabled){
					Intent intent;
					if (playlist != null){
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null){
							String nowPlaying = buildNowPlayingText(audioItem);
							if (nowPlaying.length() == 0){
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, initialIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null){
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null){
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null){
						audioItem.getTrackType().isLiveStream();
						// Group 6 records the item and opens the progress dialog; onPrepareDialog
						// starts the fetch.
						pendingItem = audioItem;
						showDialog(TRACK_INFO_PROGRESS);
					}
				}
				break;
			case 11:
				if (playlist != null){
					AudioItem audioItem = playlist.getItem(index);
					// Only cacheable items that are not live streams are downloaded; a bound cache
					// service gets the request directly and the break skips the intent, which
					// otherwise carries the auto-play flag.
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()){
						if (cacheService != null){
							cacheService.requestDownload(audioItem.getUri(), false, true);
							break;
						}
						Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
						startService(intent);
					}
				}
				break;
			case 12:
				if (playlist != null){
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()){
						// Same as group 11 but without auto-play.
						if (cacheService != null){
							cacheService.requestDownload(audioItem.getUri(), false, false);
							break;
						}
						Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
						intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent route.
				if (playlist != null && cacheService != null){
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null){
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the chosen track.
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			case 16:
				// Pause and stop act only when the chosen row is the service's current track on
				// this playlist.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null){
					boolean changed;
					// Rewind seeks the playing track to 0 and clears its cached progress; for
					// other rows only the cached progress is cleared, which needs the cache
					// service. Rows are redrawn when anything changed.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)){
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null){
							cacheService.setProgress(playlist.getItemUri(index), 0);
						}
						changed = true;
					} else
					if (cacheService != null){
						cacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					} else {
						changed = false;
					}
					if (changed){
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null){
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null){
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null){
						// Deletion goes to the bound cache service directly, otherwise through a
						// DELETE intent.
						if (cacheService != null){
							cacheService.deleteCachedFile(audioItem.getUri());
							break;
						}
						Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			// An id of -1 goes to the superclass.
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.audio_list); 
		
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null){
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null){
				stub.setVisibility(View.GONE);
			} else {
				TextView artistTextView = (TextView)view.findViewById(R.id.track_title);
				if (artistTextView != null){
					try {
						// A parse failure leaves the layout's text color.
						artistTextView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e){
						// ignore color set error
					}
				}
			}
		}
		
		if (playButton == null){
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null){
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null){
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null){
			pauseButton.setOnClickListener(this);
		}
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null){
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if (button != null){
			button.setOnClickListener(this);
		}
		
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null){
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null){
			view.setOnClickListener(this);
		}
		
		// Resolved once per instance.
		if (initialIndex == -1){
			initialIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null){
			ActionBarHelper.configure(actionBar, true, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, initialIndex);

			if (actionBar != null){
				actionBar.setTitle(R.string.Audio145792_activity_title);
			}
		}		
				
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null){
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145792_background_image);
		}
		
		boolean trackInfoPending;

		// Restores the track info, status text and menu flags written by onSaveInstanceState.
		if (savedInstanceState != null){
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending item counts as track info in progress, like a showing dialog.
			trackInfoPending = (pendingItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null){
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}
		
		autoPlayPending = false;
	
		// When the manager is already loading or expanding, no request is sent here; flags are
		// recomputed only on a fresh start, and the spinner is shown while expanding.
		if (!Audio145792_PlaylistManager.isLoadingOrExpanding(this)){
			// Load or build the playlist only if the manager is not already working on it
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145792_track_types, R.array.Audio145792_track_files);
			
			if (playlistExpandable){
				refreshActionPending = true;
				long maxAgeMillisecs;
				// 86400000 ms is 24 hours; with track info showing or pending the age check is
				// bypassed.
				if (showingTrackInfo == false && trackInfoPending == false){ 
					maxAgeMillisecs = 86400000L;
				} else {
					// bypass the age check
					maxAgeMillisecs = 0L;
				}
				requestPlaylistLoad(maxAgeMillisecs);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays and
				// drawn at once.
				playlist = new PlaylistBuilder(this).setName("Audio145792/playlist_609341_499528_145792")
						.setTracks(this, R.array.Audio145792_track_files, R.array.Audio145792_track_titles, R.array.Audio145792_track_descriptions,
                				R.array.Audio145792_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null){
				// Only a fresh start recomputes the flags; a restored instance keeps the saved
				// ones.
				refreshActionPending = playlistExpandable = Playlist.isExpandable(this, R.array.Audio145792_track_types, R.array.Audio145792_track_files);
			}
			if (Audio145792_PlaylistManager.isExpanding(this)){
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // Make sure a hardware volume control changes music volume
		
		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		ActionBarHelper.init(this);
		
		WindowManager manager = (WindowManager)getSystemService(WINDOW_SERVICE);
		// The display rotation is recorded at creation.
		Display display = manager.getDefaultDisplay();
		if (display != null){
			rotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo absMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The item id carries the list position and the group id picks the action in
		// onContextItemSelected; nothing is added for an index outside the playlist.
		int index = absMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)){ // make sure index is valid
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null){
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, absMenuInfo.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled != false){
				// The ringtone entry appears only when isPhoneIdle returns true.
				if (isPhoneIdle() != false){
					menu.add(1, absMenuInfo.position, Menu.NONE, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationEnabled != false){
				menu.add(2, absMenuInfo.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled != false){
				menu.add(3, absMenuInfo.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled != false){
				menu.add(4, absMenuInfo.position, Menu.NONE, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog = null;
		switch (id){
		case ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new SecondaryDialogClickListener(this))
						.setOnCancelListener(new SecondaryDialogCancelListener(this));
			dialog = builder.create();
			break;
		case TRACK_INFO_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new SecondaryLoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Initialize the contents of the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater	inflater = getSupportMenuInflater();
		
	    inflater.inflate(R.menu.audio_list_options_menu, menu);
	    
	    // Set the ShareActionProvider
	    if (shareMenuEnabled != false){
			MenuItem share = menu.findItem(R.id.share);
			if (share != null){
				// The share intent is built once here, so it describes what was playing when the
				// menu was created.
				ShareActionProvider shareProvider = (ShareActionProvider)share.getActionProvider();
				if (shareProvider != null){
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
	    } else {
	        menu.removeItem(R.id.share);
	    }
		
		inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when refreshActionPending is set; a spinner requested
        // earlier is shown now that the item exists.
        if (refreshActionPending != false){
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (progressPending != false){
        		showRefreshProgress();
        	}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }        
	    
	    boolean result = super.onCreateOptionsMenu(menu);
	    return result;
	}
	
	@Override
	protected void onDestroy(){
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		
		// The running metadata task is cancelled with interruption allowed.
		if (infoTask != null){
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;
		
		audioService = null;
		
		// Releasing the background drawables lets the image be freed with the activity.
		if (backgroundImage != null){
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	          
	/**
	 * Respond to the user selecting a list item by playing the corresponding track.
	 * 
	 * @param l the list containing the list item
	 * @param view the view
	 * @param trackIndex the position of the selected list item
	 * @param id the row id of the selected list item
	 */
	@Override
	protected void onListItemClick(ListView l, View view, int trackIndex, long id){
		int index = trackIndex + listOffset;
		// Negative indexes are ignored.
		if (index >= 0){
			playTrackAt(index);
		}
		super.onListItemClick(l, view, trackIndex, id);
	}
	
	/**
	 * Process a selection made from the menu.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = false;
		
		switch (item.getItemId()){
		case R.id.stop:
			// Stop playback.
			Intent intent;
			if (audioService != null){
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The position is saved first so refreshListAdapter returns to it after expansion.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			// Shuffle items leave handled false, so the selection still reaches ActionBarHelper
			// and the superclass.
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null){
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null){
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null){
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		
		// Unhandled items go to ActionBarHelper first, then the superclass.
		if (handled == false){
			if (ActionBarHelper.handleOptionsItem(this, item) != false){
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
	@Override
	protected void onPause(){
		LifecycleHelper.onPause(this);
		super.onPause();
		
		// Saves the scroll position each time the activity leaves the foreground.
		saveListPosition();
		
		// Cleared here; onRetainNonConfigurationInstance sets it during a configuration change.
		retainingConfig = false;
	}

	/**
	 * Prepare the dialog before showing it.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog){
		super.onPrepareDialog(id, dialog);

		switch (id){
		case TRACK_INFO_DIALOG:
			// Each section's heading, divider and text show only when its text is non-empty; the
			// title falls back to track_has_no_title.
			if (showingTrackInfo != false && trackInfoView != null){
				TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null){
					if (trackInfoTitle != null && trackInfoTitle.length() > 0){
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View textHeader = trackInfoView.findViewById(R.id.artist_heading);
				View textLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0){
					if (textHeader != null){
						textHeader.setVisibility(View.VISIBLE);
					}
					if (textLine != null){
						textLine.setVisibility(View.VISIBLE);
					}
					if (textView != null){
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textHeader != null){
						textHeader.setVisibility(View.GONE);
					}
					if (textLine != null){
						textLine.setVisibility(View.GONE);
					}
					if (textView != null){
						textView.setVisibility(View.GONE);
					}
				}
				textHeader = trackInfoView.findViewById(R.id.album_heading);
				textLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0){
					if (textHeader != null){
						textHeader.setVisibility(View.VISIBLE);
					}
					if (textLine != null){
						textLine.setVisibility(View.VISIBLE);
					}
					if (textView != null){
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textHeader != null){
						textHeader.setVisibility(View.GONE);
					}
					if (textLine != null){
						textLine.setVisibility(View.GONE);
					}
					if (textView != null){
						textView.setVisibility(View.GONE);
					}
				}
				textHeader = trackInfoView.findViewById(R.id.year_heading);
				textLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0){
					if (textHeader != null){
						textHeader.setVisibility(View.VISIBLE);
					}
					if (textLine != null){
						textLine.setVisibility(View.VISIBLE);
					}
					if (textView != null){
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textHeader != null){
						textHeader.setVisibility(View.GONE);
					}
					if (textLine != null){				
						textLine.setVisibility(View.GONE);
					}
					if (textView != null){
						textView.setVisibility(View.GONE);
					}
				}
				textHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				textLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0){
					if (textHeader != null){
						textHeader.setVisibility(View.VISIBLE);
					}
					if (textLine != null){
						textLine.setVisibility(View.VISIBLE);
					}
					if (textView != null){
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (textHeader != null){
						textHeader.setVisibility(View.GONE);
					}
					if (textLine != null){
						textLine.setVisibility(View.GONE);
					}
					if (textView != null){
						textView.setVisibility(View.GONE);
					}
				}
				textHeader = trackInfoView.findViewById(R.id.description_heading);
				textLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);	
				if (trackInfoDescription != null && trackInfoDescription.length() > 0){
					if (textHeader != null){
						textHeader.setVisibility(View.VISIBLE);
					}
					if (textLine != null){
						textLine.setVisibility(View.VISIBLE);
					}
					if (textView != null){
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null){
							// Posted so scrolling happens after the new text is laid out.
							scrollView.post(new SecondaryScrollToBottomRunnable(this, scrollView));
						}
					}
				} else {
					if (textHeader != null){
						textHeader.setVisibility(View.GONE);
					}
					if (textLine != null){
						textLine.setVisibility(View.GONE);
					}
					if (textView != null){
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case TRACK_INFO_PROGRESS:
			// The fetch starts here rather than in onContextItemSelected, so it runs whenever the
			// progress dialog is prepared.
			final AudioItem item = pendingItem;
			if (item != null){
				// Live streams are queried unless the URI matches the last failed one, in which
				// case empty metadata is delivered at once.
				if (item.getTrackType().isLiveStream() != false){
					if (differsFromLastHtml(item.getUri()) != false){
						// Ask the server only if this is not the source of the last failed request.
						pendingItem = item;
						SecondaryLoadListener callback = new SecondaryLoadListener(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
						infoTask = fetchTask;
						fetchTask.execute(new String[]{item.getUri()});
					} else {
						deliverMetadata(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					SecondaryTrackInfoCallback callback = new SecondaryTrackInfoCallback(this, item);
					if (item.isAsset() != false){
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);
						infoTask = loadTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getId() : null;
							// Asset paths get the playlist id as folder: id x and URI a.mp3 open
							// x/a.mp3; an empty or null id opens the URI as is.
							if (folder != null && "".equals(folder) == false){
								fileName = folder + "/" + fileName;
							}
							loadTask.execute(new AssetFileDescriptor[]{getAssets().openFd(fileName)});
						} catch (IOException exception){
							// If the asset cannot be opened, the task and item are dropped and a
							// runnable for the item is posted.
							exception.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null){
								handler.post(new SecondaryApplyTrackRunnable(this, item));
							}
						}
					} else {
						// Items that are neither live streams nor assets are read through a stream
						// task.
						StreamFetchTask streamTask = new StreamFetchTask(callback);
						infoTask = streamTask;
				        streamTask.execute(new String[]{item.getUri()});
					}
				}
			} else {
				// Without a pending item, an error runnable is posted.
				if (handler != null){
					handler.post(new SecondaryTrackInfoErrorRunnable(this));
				}
			}
			
			break;
		default:
			break;
		}
	}
	
	/**
	 * Configure options menu immediately before it is presented.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Checks the radio item matching the stored shuffle and repeat modes each time the menu
		// opens; an unmatched repeat mode checks off.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null){
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null){
				MenuItem radioButton;
				ShuffleMode mode = getShuffleMode();
				if (mode == ShuffleMode.SEQUENTIAL){
					radioButton = subMenu.findItem(R.id.shuffle_mode_off);
				} else {
					radioButton = subMenu.findItem(R.id.shuffle_mode_on);
				}
				if (radioButton != null){
					radioButton.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		if (item != null){
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null){
				MenuItem radioButton;
				RepeatMode mode = getRepeatMode();
				switch (mode){
				case OFF:
					radioButton = subMenu.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					radioButton = subMenu.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					radioButton = subMenu.findItem(R.id.repeat_mode_all);
					break;
				default:
					radioButton = subMenu.findItem(R.id.repeat_mode_off);
					break;
				}
				if (radioButton != null){
					radioButton.setChecked(true);
				}
			}
		}
		
		boolean result= super.onPrepareOptionsMenu(menu);
		return result;
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// Only expandable playlists are refreshed: after EXPANDED a fresh expansion runs, after
		// SAVED the saved file is loaded if under 24 hours old, and other statuses do nothing.
		if (playlistExpandable){
			LifecycleHelper.onRestart();
			
			// Check to see if a new playlist is needed.
			PlaylistStatus status = Audio145792_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED){
				expandPlaylist();
			} else 
			if (status == PlaylistStatus.SAVED){
				long maxAgeMillisecs = 86400000L; // 24 hours
				requestPlaylistLoad(maxAgeMillisecs);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
		// Restored list state is applied once and dropped.
		if (listState != null){
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
	    LifecycleHelper.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance(){
		// Marks that a configuration change is keeping state; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);

		// The list state is also kept in the field, so a following onResume restores it.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
	    
	    if (pendingItem != null){
	    	savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
	    }
	    savedInstanceState.putString("LastBad7Html", lastBadHtml);
	    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
	    // The scroll position is written only while the dialog shows and its view exists.
	    if (showingTrackInfo != false){
	    	if (trackInfoView != null){
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null){
					trackInfoScrollY = view.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
	    }
	    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
	    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
	    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
	    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
	    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
	    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Menu flags go along so the refresh item and spinner reappear after recreation.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshActionPending);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		savedInstanceState.putString("StatusText", statusText);
	}
	
	/**
	 * Bind to the audio service and register the broadcast receivers.
	 */
	@Override
	protected void onStart(){
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), initialIndex);
		
		// The stream type preference is reread on each start.
		streamType = PodcastPreferences.getStreamType(this);

		// Binds only once: not while connected and not while a bind is already requested.
		if (!serviceConnected && !serviceBindRequested){
			// bind to service, and start if service not running
			serviceBindRequested = true;
			
			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, BIND_AUTO_CREATE);
		}
		
		// Receivers are created and registered once per start; onStop unregisters them and sets
		// them to null.
		if (audioReceiver == null){
	    	IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
	    	filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
	    	filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
	    	filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
	    	filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);	    	
	    	audioReceiver = new Audio145792$AudioServiceReceiver(this);
	    	if (audioReceiver != null){
				registerReceiver(audioReceiver, filter);
	    	}
		}
		
		if (ringtoneReceiver == null){
	    	IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
	    	filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
	    	filter.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new Audio145792$SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null){
	    		registerReceiver(ringtoneReceiver, filter);
	    	}
		}
		if (playlistReceiver == null){
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145792.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio145792$PlaylistManagerReceiver(this);
	    	if (playlistReceiver != null){
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// May run before the service is connected; in that case the seek bar is disabled.
		updatePlaybackUi();
	}
	
	@Override
	protected void onStop(){		
		super.onStop();
		
		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable != false && Audio145792_PlaylistManager.isSavingOrExpanding(this) == false){
			savePlaylistFile();
		}
		
		if (cacheStateTask != null){
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		
		// Unbinds only when connected; a bind requested but not yet connected keeps its flag.
		if ((serviceConnected) != false){
			unbindService(playbackConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}
		if (audioReceiver != null){
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null){
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null){
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped, so the next setTrackTitle and updatePlaybackUi look them up
		// again.
		titleView = null;
		seekBar = null;

		// Any spinner is removed and its pending flag cleared.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}
	
	@Override 
	protected void onUserLeaveHint() {
		// Intentionally does nothing.
	}
}
