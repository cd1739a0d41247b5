/*
 * Shows a fixed set of tracks from resource arrays as a list with transport buttons, a seek bar
 * and shuffle and repeat indicators, and drives playback through a bound AudioService. onStart
 * binds the service and registers three broadcast receivers, and onStop undoes both, so service
 * updates reach the screen only while it is started. The list is either built at once from the
 * arrays or, when expandable, loaded or expanded by Audio145779_PlaylistManager, which returns it
 * through a static slot and a broadcast. Shuffle and repeat choices live in shared preferences,
 * which getPlaylistMode and getRepeatMode read first.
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

import java.io.File;
import java.io.IOException;

public class Audio145779 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * This is the only dialog id given a name; the track-info dialog uses id 2 and its loading
	 * progress dialog uses id 3, both as literals in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	
	private static boolean firstLaunch = true;
	/**
	 * Static, so one instance serves every Audio145779 in the process; onCreate passes its
	 * shouldUseHomeAsUp answer for the "list" screen to ActionBarHelper.configure.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();

	private Audio145779$PlaylistManagerReceiver playlistReceiver;
	private CacheRefreshTask145779 cacheStateTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info dialog's scroll view. It is captured in
	 * onSaveInstanceState only while that dialog is showing, and is restored in onCreate with a
	 * default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Text for the rows of track-info dialog 2. setTrackInfo writes these, onPrepareDialog reads
	 * them, and the saved-state bundle carries them across recreation. An empty or null value
	 * hides its row.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
			trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	/**
	 * Item whose track info is being fetched. The context menu sets it, onPrepareDialog reads it
	 * for dialog 3, and loadTrackInfo, a failed asset open and onDestroy clear it. It is saved in
	 * the bundle, and finding it again on recreation makes onCreate load the playlist with a max
	 * age of 0.
	 */
	AudioItem pendingItem;
	/**
	 * The running fetch started by onPrepareDialog. onDestroy calls cancel(true) on it, and
	 * loadTrackInfo drops the reference when results are delivered.
	 */
	InfoTask trackInfoTask;
	/**
	 * isNewHtml compares this against a live item's URI, and a match skips the metadata fetch. It
	 * is volatile, so a write made on one thread is seen by others, and it is persisted under the
	 * key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track resource arrays must go through the playlist manager. It chooses loading
	 * over building in onCreate, and it gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only on a fresh start with no saved state. refreshList consumes it, and may start track
	 * 0 once both a playlist and a bound service exist.
	 */
	boolean autoPlayPending;
	private boolean retainingConfig;
	/**
	 * Carries the list view's saved state from onRestoreInstanceState to onResume, where it is
	 * applied once and cleared.
	 */
	private Parcelable listState;
	/**
	 * Refresh action item. It exists only after onCreateOptionsMenu has run with needRefreshAction
	 * set, and is null otherwise.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a request to show the refresh spinner that was made before refreshItem existed.
	 * onCreateOptionsMenu replays the request, and the flag survives recreation through the
	 * bundle.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps its refresh item. onCreate derives it from
	 * playlistExpandable, and it is restored from the bundle on recreation.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices in the click and context-menu handlers.
	 * onCreateContextMenu stores the raw position as the menu item id, and onContextItemSelected
	 * adds this offset back.
	 */
	private int listOffset;
	Playlist playlist;
	PlaylistLoader playlistLoader;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last title passed to setTrackTitle. The receivers compare it with the no_track string, and
	 * it is restored from the bundle.
	 */
	String statusText;
	/**
	 * Reference to the playback service. onDestroy sets it to null, and the code here checks it
	 * for null before calling it.
	 */
	AudioService audioService;
	private Audio145779$AudioServiceReceiver audioServiceReceiver;
	/**
	 * With no cache service, the cache actions fall back to starting AudioCacheService with an
	 * intent, and isCached returns false.
	 */
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private Audio145779$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * A value of -1 means the theme has not been resolved yet; onCreate fills it from
	 * ActionBarHelper.getThemeId.
	 */
	int themeId = -1;
	private StreamType playbackSource = StreamType.STREAM;
	/**
	 * One Toast that showToast reuses, so a new message replaces the text of the toast already
	 * created.
	 */
	private Toast toast = null;
	/**
	 * serviceBound is cleared in onStop after unbinding. bindRequested stops onStart and playTrack
	 * from calling bindService again while a bind is outstanding. It is reset only in onStop, and
	 * only when serviceBound was true.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate the long-press entries for ringtone, notification sound, alarm sound and
	 * share, and shareMenuEnabled gates the share action in the options menu. All start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's queue.
	 * Track-info results and errors are delivered there.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate; it is -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Each of these helpers is built with this activity, so its callbacks can reach the activity's
	 * fields and methods.
	 */
	private ServiceConnection audioConnection = new PlaylistServiceConnection(this);
	private ServiceConnection cacheConnection = new PlaylistCacheConnection(this);
	/**
	 * Timer behind the blinking current time while paused. The Paused broadcast starts it and
	 * stopTimeBlink stops it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new PlaylistBlinkRunnable(this));
	/**
	 * updateSeekBar posts this with a one-second delay while the service is playing.
	 */
	Runnable progressUpdater = new PlaylistProgressRunnable(this);

	/* Appends album, artist and year to the item title */
	private String getListeningToText(AudioItem item) {
		// For title "Rain", no album, artist "Ann" and year "1990", the text becomes "Rain (Ann,
		// 1990)". With only a year it is "Rain (1990)", and with no album, artist or year it is
		// just "Rain". A null item yields an empty title, and the result is always wrapped in the
		// listening_to string.
		StringBuilder text = new StringBuilder();
		String itemTitle = "";
		if (item != null) {
			itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = album != null && album.length() > 0 ? true : false;
				boolean haveArtist = artist != null && artist.length() > 0 ? true : false;
				boolean haveYear = year != null && year.length() > 0 ? true : false;
				if (haveAlbum || haveArtist || haveYear) {
					text.append(itemTitle);
					text.append(" (");
					if (haveAlbum) {
						text.append(album);
						if (haveArtist) {
							text.append(", ");
							text.append(artist);
						}

						if (haveYear) {
							text.append(", ");
							text.append(year);
						}
					}
					else if (haveArtist) {
						text.append(artist);
						if (haveYear) {
							text.append(", ");
							text.append(year);
						}
					}
					else if (haveYear) {
						text.append(year);
					}
					text.append(")");
					itemTitle = text.toString();
				}
				else {
					text.append(itemTitle);
					itemTitle = text.toString();
				}
				
				// When the item asks for its URI to be shared, the URI follows the title after one
				// space. text still holds the title built above, so the URI is appended to it.
				if (item.shouldShareUri()) {
					if (itemTitle.length() > 0) {
						text.append(" ");
					}
					text.append(item.getUri());
					itemTitle = text.toString();
				}
			}
			else if (item.getUri() != null && item.getUri().length() > 0) {
				// An item with no title falls back to its URI alone, without the share check; with
				// no URI either, the title is empty.
				itemTitle = item.getUri();
			}
			else {
				itemTitle = "";
			}
		}
		return getString(R.string.listening_to, itemTitle);
	}
	
	/**
	 * The checks run in this order: external storage is mounted, a playlist exists, the position
	 * is a valid index, the item is not a live stream, and, for the ringtone type only, the device
	 * has telephony. Each failure shows a long toast. On success, SetRingtoneService is started
	 * with the item, the playlist id as folder, and the type, and the result is broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
        	if ((playlist != null)) {
				AudioItem selItem = null;
				if (playlist.isValidIndex(position)) {
					selItem = playlist.getItem(position);
				}
				
				if (selItem != null) {
					if (selItem.getTrackType().isLiveStream()) {
						String messageText = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
					}
					else {
						if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else {
							/* Set the ringtone */
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", selItem);
							setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setRingtoneIntent);
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
        	else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
        }
        else {
        	String messageText = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType));
        	Toast.makeText(this, messageText, Toast.LENGTH_LONG).show();
        }
	}
	
	/**
	 * Asks the playlist manager service to load the saved list file, passing maxAge in
	 * milliseconds. The answer comes back to playlistReceiver as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast, so nothing changes here synchronously.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadPlaylistIntent = new Intent("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.action.LOAD", null, this, Audio145779_PlaylistManager.class);
		loadPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145779_playlist.json");
		loadPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(loadPlaylistIntent);
	}
	
	/**
	 * A null listView makes the whole call a no-op, including the auto-play check. The first call
	 * creates the adapter over the current playlist, and later calls hand the existing adapter the
	 * new playlist object.
	 */
	void refreshList(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {            		
    			PlaylistAdapter listAdapter = 
    					new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145779);
    			setListAdapter(listAdapter);
            }
        	else {
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}
        	
            // Restores the scroll position that saveListPosition wrote, applying it to
            // getListView() rather than the argument. For saved values 12 and -30, the row at
            // index 12 is placed 30 pixels above the list top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int savedFirstVisibleItem = prefs.getInt("listIndex", 0);
                int savedScrollY = prefs.getInt("listTop", 0);
                final ListView lastListView = getListView(); 
                lastListView.setSelectionFromTop (savedFirstVisibleItem, savedScrollY);
            }
            
    		/* If the updated list would have moved to the next track, play the first track */
	    	if (autoPlayPending && (playlist != null) && (audioService != null)) {
	    		boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
	    		// A stopped service, or a paused service holding a different list, starts again
	    		// at track 0. autoPlayPending is cleared only once this check has run with a bound
	    		// service and a playlist.
	    		if (audioService.isStopped() || (audioService.isPaused() && !isCurrentList)) {
	    			playTrack(0);		    			
	    		}
	    		autoPlayPending = false;
	    	}
        }
	}
		
	/**
	 * item must be non-null, since its title and description are read on every path. The empty
	 * check compares by reference with the TrackMetadata.empty() instance. With metadata and a
	 * song title, the title becomes the item title, a blank line and the song title. Artist, album
	 * and year are always reset to empty, so onPrepareDialog hides those rows.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metaData) {
		if ((metaData != null) && (metaData != TrackMetadata.empty())) {
			/* If there's a currently-playing track, append it to the title */
	        String newline = System.getProperty("line.separator");
	        if (metaData.getSongTitle().length() > 0) {
		        trackInfoTitle = item.getTitle() + newline +
		        		newline +
		        		metaData.getSongTitle();
	        }
	        else {
		        trackInfoTitle = item.getTitle();
	        }
	        // Five lines: online or offline, chosen by a non-zero status; current and unique
	        // listeners; peak; maximum; and bitrate.
	        trackInfoShoutcast = (metaData.getStatus() != 0 ? getString(R.string.metadata_status_online) :
	        		getString(R.string.metadata_status_offline)) +
	        		newline +
	        		getString(R.string.metadata_current_listeners, metaData.getCurrentListeners(), metaData.getUniqueListeners()) + newline +
	        		getString(R.string.metadata_peak_listeners, metaData.getPeakListeners()) + newline +
	        		getString(R.string.metadata_max_listeners, metaData.getMaxListeners()) + newline +
	        		getString(R.string.metadata_bitrate, metaData.getBitrate());
		}
		else {
	        trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clears the task and the pending item first, so a later onSaveInstanceState no longer records
	 * a fetch in progress. Then the result is posted to the main thread rather than applied in
	 * this call.
	 */
	void loadTrackInfo(AudioItem item, TrackMetadata metaData) {
		trackInfoTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlaylistTrackLoadedRunnable(this, item, metaData));
		}
	}
	
	/**
	 * Sets the state of the shuffle control.
	 * @param mode The new state.
	 */
	void updateShuffleIcon(ShuffleMode mode) {
		// Any mode other than SHUFFLE shows the off icon; nothing happens if the indicator is not
		// in the layout.
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			switch(mode) {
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
	
	/**
	 * The activity's list is shuffled whenever SHUFFLE is chosen. The service's own list gets the
	 * mode too, but is shuffled only when there is no activity list or hasSameOrder reports a
	 * different order. So when the two orders already match, the service list is not shuffled a
	 * second time.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
	    		servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIcon(shuffleMode);
		
		// getPlaylistMode reads this saved name first, so the preference, not the playlist object,
		// decides the mode on the next toggle, menu check and start.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * Sets the state of the repeat control.
	 * @param mode The new state.
	 */
	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);		

		if (repeatIndicator != null) { 
	        switch(mode) {
	        case OFF:
	        	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	        	break;
	        case ONE_TRACK:
        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        		break;
	        case ALL_TRACKS:
        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        		break;
	        default:
        		repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	        	break;
	        }
		}
	}
	
	/**
	 * Sets the repeat mode of the AudioService and the playlist.
	 * @param repeatMode The repeat mode: OFF, ONE_TRACK or ALL_TRACKS.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		// Unlike shuffle, repeat is set on the service itself rather than on the service's
		// playlist, and then on the activity's list.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIcon(repeatMode);
		
		// Stored as the enum name under REPEAT_MODE. getRepeatMode reads it back with valueOf, so
		// the saved value must stay a RepeatMode constant name.
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/**
	 * When both buttons exist, exactly one of them is visible afterwards. Pause shows only when
	 * playing is true and the service holds this activity's list, so playback of another list
	 * shows the play button.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);				
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * cache service maps that URI to.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
		
	/**
	 * Null is never new. Any other value is new when it differs from lastBadHtml.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(lastBadHtml);
	}
	
	/**
	 * The adapter must already be set, since getListAdapter() is dereferenced, and a null item at
	 * that position starts nothing. The service gets this playlist and has auto-play turned off
	 * before the play intent names the track index.
	 */
	void playTrack(int trackPosition) {
		/* Set the playlist's index */
		if (playlist != null) {
	    	playlist.setCurrentIndex(trackPosition);
		}
		
		if((AudioItem)getListAdapter().getItem(trackPosition) != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio145779.this, audioService.getClass());
        		playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackPosition);
        		startService(playIntent);
        		
            	// Cleared so the next updateSeekBar takes the title from the service. If no bind
            	// exists yet, the play intent is also used to bind, and updateSeekBar runs here
            	// only when the service is already bound.
            	trackTitleView = null;
	            
	            if (!serviceBound) {
	            	bindRequested = true;
	            	bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
	            }
	            else {
		    		updateSeekBar();
	            }
			}
		}
	}
	
	/**
	 * this.playlist is the field as it stands at call time. The receivers assign the field before
	 * calling, so in their calls the check below compares the service list with the new list
	 * object.
	 */
	void setPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
	    		/* If the service plays the same list, carry its current track over to the new playlist */
				// If the service holds a list other than this activity's old list, and that list
				// is not the same as the new one, the service keeps its own list untouched.
				if (servicePlaylist != this.playlist) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}

					// Index recovery keeps the service's index when it is valid in the new list
					// and points at the same item. Otherwise it searches for the service's current
					// item, first as an item and then by URI. For example, if the service is on
					// index 5 and the new list has one extra track before it, the item check
					// fails, indexOf finds the item at 6, and the new list's current index becomes
					// 6. If nothing matches, the index stays -1 and the new list's index is left
					// unchanged.
					int servicePlaylistIndex = servicePlaylist.getCurrentIndex();
					if (servicePlaylistIndex == -1 || !playlist.isValidIndex(servicePlaylistIndex)
							|| !AudioItem.isSame(playlist.getItem(servicePlaylistIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						servicePlaylistIndex = -1;
						if (currentItem != null) {
							servicePlaylistIndex = playlist.indexOf(currentItem);
							if (servicePlaylistIndex == -1) {
								String currentItemFilename = currentItem.getUri();
								servicePlaylistIndex  = playlist.indexOfUri(currentItemFilename);
							}
						}
					}
					
					if (playlist.isValidIndex(servicePlaylistIndex)) {
						playlist.setCurrentIndex(servicePlaylistIndex);
					}
				}
				
				// The service's player state is copied onto the new list whenever the service has
				// a list and the early return above was not taken.
				playlist.setPlayerState(audioService.getState());
			}
			
			// The service takes the new list in every case that reaches here, including when it
			// had no list before.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}
	
	/**
	 * Null or empty messages are ignored; otherwise the one cached toast gets the new text and is
	 * shown.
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
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException, and setRingtone does not catch it.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		
		switch(ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return typeName;
	}
	
	/**
	 * Looks the view up once and keeps it; if the layout has no such view, the text is dropped.
	 */
	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}
	
	/* Stops the paused-time blinking and shows the current time */
	final void stopTimeBlink() {
		// Acts only when both the timer and the cached time view exist, and then forces the time
		// view visible.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
		
	/**
	 * Builds a list without tracks, named like the automatic playlist and carrying the persisted
	 * modes, and parks it in the manager's static slot. It then asks the manager to fill the list
	 * from the four resource arrays and save the result to the list file. The slot must be set
	 * before startService so the manager finds the list. The outcome arrives as PLAYLIST_EXPANDED
	 * or an ERROR broadcast, and the spinner shows until then.
	 */
	final void expandPlaylist() {
		Intent expandPlaylistIntent = new Intent("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145779_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(Audio145779.this).
				setName("Audio145779/playlist_609341_499528_145779").
				setSource(PlaylistSource.AUTOMATIC).
				setShuffleMode(getPlaylistMode()).
				setRepeatMode(getRepeatMode()).
				setOwner(getClass().getName()).
				build();
		if (playlist != null) {
			/* Set the contents of the static playlist */
	    	Audio145779_PlaylistManager.setPlaylist(playlist);
			expandPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145779_track_files);
			expandPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145779_track_titles);
			expandPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145779_track_descriptions);
			expandPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145779_track_types);
			expandPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145779_playlist.json");
			expandPlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);
			showRefreshProgress();
		}
		else {
			// If the builder returns null, the current list is shown again unchanged.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * statusText is stored even when the title view is missing, so onSaveInstanceState and the
	 * receivers still see the latest title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	/**
	 * The preference wins. With no stored value the default name OFF is used, and valueOf either
	 * returns a constant or throws, so the playlist and service fallbacks run only when
	 * getSharedPreferences returns null. A stored name that is not a RepeatMode constant throws
	 * IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeName);
		}
		
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		
		return repeatMode;
	}
	
	/**
	 * Reads its sources in the same order as getRepeatMode, with SEQUENTIAL as the default name
	 * and the same valueOf rule.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode playlistMode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			playlistMode = ShuffleMode.valueOf(modeName);
		}
		
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				playlistMode = audioService.getShuffleMode();
			}
			else {
				playlistMode = ShuffleMode.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	
	/**
	 * The offset is the top of the first attached child, or 0 when the list has no children. For a
	 * first visible row 12 whose top sits 30 pixels above the list, it stores 12 and -30. The
	 * playlist's player state and current index are written only when a playlist exists.
	 */
	private void saveListPosition() {
        // Save the list's scroll position and the playlist state
        int savedFirstVisibleItem = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int savedScrollY = (view == null ? 0 : view.getTop());
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null) {
		        editor.putInt("listIndex", savedFirstVisibleItem);
		        editor.putInt("listTop", savedScrollY);
		        if (playlist != null) {
		        	editor.putString("playerState", playlist.getPlayerState().name());
		        	editor.putInt("currentTrack", playlist.getCurrentIndex());
		        }
		        editor.commit();
	        }
        }
	}
		
	/**
	 * Gates all of AudioServiceReceiver's updates and the service path of prev and next. It is
	 * true only when both objects exist and the service's list is the same playlist as this one.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as telephony present; only a phone type of NONE makes this
	 * false.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = false;
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			hasTelephony = true;
		}
		
		return hasTelephony;
	}
	
	/**
	 * Creates a Share intent with current playback information.
	 * @return The Share intent.
	 */
	private Intent createShareIntent() {
		// Text sources are tried in order. First comes the service's now-playing text, unless it
		// is empty or the no_track placeholder, plus the item's URI when it should be shared. Next
		// comes the activity list's current item through getListeningToText. If the text is still
		// empty, listening_to with the app name is used.
		String textToShare = "";
				
		/* Compose share string */
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
			textToShare = text;
			
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			text = getListeningToText(item);
			textToShare = text;
		}
		
		if (text.length() == 0) {
			String playerName = ActionBarHelper.getAppName(this, themeId);
			text = getString(R.string.listening_to, playerName);
			textToShare = text;
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, textToShare);

		return intent;
	}
	
	/**
	 * Before the menu item exists, only the request is remembered, and onCreateOptionsMenu calls
	 * back here once refreshItem is set.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else {
			refreshPending = true;
		}
	}
	
	/**
	 * Always clears the pending request, so a spinner requested before the menu existed is dropped
	 * as well.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Finds the seek bar again on every call, since onStop nulls it. With another list playing,
	 * the bar is only disabled, and its progress and times are left as they were.
	 */
	final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
            	seekBar.setEnabled(true);
            	// The maximum is the duration. A position of -1 shows 0 and 0:00, and a duration
            	// of -1 shows a total of 0:00. Without a track, only the progress is reset.
            	if (audioService.hasTrack()) {
            		seekBar.setMax(audioService.getDuration());
            		// trackTitleView is null before its first lookup and after playTrack or
            		// onStop; only then is the title refreshed from the service here.
            		if (trackTitleView == null) {
            			setTrackTitle(audioService.getNowPlayingText());
            		}
                    int position = audioService.getPosition();
                    if (position != -1) {
                    	seekBar.setProgress(position);
                    	setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                    	seekBar.setProgress(0);
                    	setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                    	setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                    	setTotalTime("0:00");
                    }

                    /* Update progress */
                    if (audioService.isPlaying()) {
                    	// A paused or stopped service gets no scheduled update.
                    	seekBar.postDelayed(progressUpdater, 1000);
                    }
            	}
            	else {
        			seekBar.setProgress(0);
            	}

            	// A new listener is attached on each call and replaces the previous one.
            	seekBar.setOnSeekBarChangeListener(new PlaylistSeekListener(this));
            	updatePlayPauseButtons(audioService.isPlaying());
            	
            }
            else {
            	seekBar.setEnabled(false);
            }
        }
	}

	/**
	 * The list goes into the manager's static slot before the service starts, so the SAVE request
	 * finds it. Success comes back as PLAYLIST_SAVED, which playlistReceiver ignores.
	 */
	final void savePlaylist() {
		Intent savePlaylistIntent = new Intent("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.action.SAVE", null, this, Audio145779_PlaylistManager.class);
		savePlaylistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145779_playlist.json");
		Audio145779_PlaylistManager.setPlaylist(playlist);
		startService(savePlaylistIntent);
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

    @Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio145779.this, audioService.getClass());
            		// Plays the list's current index, or index 0 when there is no list, after
            		// giving the service this list.
            		playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
            		playIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			}
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio145779.this, audioService.getClass());
					startService(pauseIntent);
				}
			}
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio145779.this, audioService.getClass());
					startService(stopIntent);
				}
			}
			else if (viewId == R.id.prev) {
				// When the service is not on this list, prev and next only move the list's current
				// index and redraw the rows; no audio starts.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, Audio145779.this, audioService.getClass());
					startService(prevIntent);
				}
				else {
	    			if (playlist != null) {
	    				playlist.previous();
	    				
	    				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	    				if (listAdapter != null) {
	    					listAdapter.notifyDataSetChanged();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
				}				
			}
			else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, Audio145779.this, audioService.getClass());
					startService(nextIntent);
				}
				else {
	    			if (playlist != null) {
	    				playlist.next(AdvanceReason.MANUAL);
	    				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	    				if (listAdapter != null) {
	    					listAdapter.notifyDataSetChanged();
	    				}
	    			}
	    			else {
	    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}
				}
			}
			else if (viewId == R.id.indicator_shuffle_box) {
				/* If the mode is sequential, switch it to shuffle */
				if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				/* Otherwise, set it to sequential */
				else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}				
			}
			else if (viewId == R.id.indicator_repeat_box) {
				/* Cycle to the next repeat mode: OFF to ONE_TRACK to ALL_TRACKS to ... */
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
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

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        
        // The menu item id carries the raw list position and the group id selects the action; an
        // id of -1 goes straight to the superclass.
        int position = item.getItemId();
        if (position != -1) {
	        position += listOffset;
	    	
    		int menuId = item.getGroupId();
            switch (menuId) {
            // Groups 1 to 3 map to the three ringtone types, each still gated by its flag even
            // though onCreateContextMenu already checked it.
            case 1:
                /* Ringtone */
            	if (ringtoneEnabled) {
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
            	}
                break;
            case 2:
                /* Notification sound */
            	if (notificationEnabled) {
            		setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            	}
                break;
            case 3:
                /* Alarm sound */
            	if (alarmEnabled) {
                	setRingtone(position, RingtoneManager.TYPE_ALARM);
            	}
                break;
            case 4:
            	// Sharing from this menu uses the long-pressed item, not the playing one. An empty
            	// text falls back to listening_to with the app name.
            	if (shareEnabled) {
                	/* Share; Compose share string */
                	Intent shareIntent = null;
                	
        			if (playlist != null) {
        				AudioItem item2 = playlist.getItem(position);
        				if (item2 != null) {
        					String text = getListeningToText(item2);
        					String shareText = text.length() == 0
        							? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId))
        							: text;
        					shareIntent = new Intent(Intent.ACTION_SEND);
        					shareIntent.setType("text/plain");
        					shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        				}
        				else {
        					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        				}
            		}
        			else {
        				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        			}
	        		
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
                }
            	break;
            case 6:
        		/* Track info */
        		if (playlist != null) {
        			AudioItem item2 = playlist.getItem(position);
        			if (item2 != null) {
        				item2.getTrackType().isLiveStream();
        				pendingItem = item2;
        				// Dialog 3 is the progress dialog. onPrepareDialog starts the fetch for
        				// pendingItem.
        				showDialog(3);
        			}
            	}
        		break;
            // Groups 11 and 12 download a cacheable, non-live item, with auto-play on and off
            // respectively. With no bound cache service, the request goes to AudioCacheService as
            // a DOWNLOAD intent instead.
            case 11:
                if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(position);
                	if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                		if (cacheService != null) {
                    		cacheService.requestDownload(audioItem.getUri(), false, true);
                		}
                		else {
                			Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                			downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                			downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                			startService(downloadIntent);
                		}
                	}
                }
            	break;
            case 12:
                if (playlist != null) {
                	AudioItem audioItem = playlist.getItem(position);
                	if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                		if (cacheService != null) {
                    		cacheService.requestDownload(audioItem.getUri(), false, false);
                		}
                		else {
                			Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                			downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                			downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                			startService(downloadIntent);
                		}
                	}
                }
            	break;
            // Cancelling needs the bound cache service; without it, nothing happens.
            case 13:
        		if (playlist != null) {
        			AudioCacheService service = cacheService;
        			if (service != null) {
        				AudioItem audioItem  = playlist.getItem(position);
        				if (audioItem != null) {
        					cacheService.cancelDownload(audioItem.getUri());
        				}
        			}
        		}
            	break;
            // Groups 14 and 15 both start the chosen track through playTrack.
            case 14: 
                playTrack(position);
            	break;
            case 15:
            	playTrack(position);
            	break;
            // Groups 16 to 18 act on the service only when the long-pressed row is the current
            // item of the list the service is playing.
            case 16:
                /* Pause */
            	if (audioService != null && playlist != null) {
            		boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
            		boolean isCurrentAudioItem = isCurrentList && playlist.isCurrentIndex(position);
            		if (isCurrentList && isCurrentAudioItem) {
                    	audioService.refresh();
                		audioService.setAutoPlay(false);
            			Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio145779.this, audioService.getClass());
                		startService(pauseIntent);
            		}
            	}
                break;
            case 17:
                /* Stop */
            	if (audioService != null && playlist != null) {
            		boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
            		boolean isCurrentAudioItem = isCurrentList && playlist.isCurrentIndex(position);
            		if (isCurrentList && isCurrentAudioItem) {
                    	audioService.refresh();
                    	audioService.setAutoPlay(false);
            			Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio145779.this, audioService.getClass());
                		startService(stopIntent);
            		}
            	}
            	break;
            // Stop and unbuffer: for the current item, it seeks the service to 0 and resets the
            // cached progress. For any other row with a cache service, only the progress is reset.
            // The rows redraw only when something changed.
            case 18:
            	/* Stop and unbuffer */
            	if (audioService != null && playlist != null) {
            		boolean changed = false;
            		boolean isCurrentList = playlist.isSamePlaylist(audioService.getPlaylist());
            		boolean isCurrentAudioItem = isCurrentList && playlist.isCurrentIndex(position);
            		if (isCurrentList && isCurrentAudioItem) {
                    	audioService.refresh();
                    	audioService.setAutoPlay(false);
                    	audioService.seekTo(0);
                		if (cacheService != null) {
                			cacheService.setProgress(playlist.getItemUri(position), 0);
                		}                    	
                		changed = true;
            		}
            		else if (cacheService != null) {
            			cacheService.setProgress(playlist.getItemUri(position), 0);
            			changed = true;
            		}
            		
            		if (changed) {
                		BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                		if (listAdapter != null) {
                			listAdapter.notifyDataSetChanged();
                		}
            		}
    	        }
            	break;
            // Deletion runs in the bound cache service when there is one, and otherwise goes to
            // AudioCacheService as a DELETE intent.
            case 19:
            	/* Uncache */
        		if (playlist != null) {
        			AudioItem audioItem = playlist.getItem(position);
        			if (audioItem != null) {
        				if (cacheService != null) {
        		    		cacheService.deleteCachedFile(audioItem.getUri());
        				}
        				else {
                			Intent purgeIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                			purgeIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                			startService(purgeIntent);
        				}
        			}
        		}
            	break;
    		// Unknown groups return the superclass result directly, without reaching the handled
    		// flag.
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

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
        
		/* Inflate music portion of layout */
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// An inflated id of -1 lets the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated != null) {
				TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						int viewColor = ColorParser.parse("#bebebe");
						trackTitle.setTextColor(viewColor);
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
			else {
				// If inflation yields nothing, the stub is hidden so it takes no layout space.
				stub.setVisibility(View.GONE);
			}
		}
		
		/* Set click listeners on play/pause/prev controls */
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
		
		/* Set click listeners on next control */
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		/* Set click listeners on shuffle and repeat controls */
		View shuffleButton = (View)findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = (View)findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		
		/* Customize the ActionBar */
		if (themeId == -1) {
			// Resolved only once; a theme id that is already set is kept.
			themeId = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));			
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		
		// A long press on a row now opens onCreateContextMenu.
		registerForContextMenu(listView);
		
		backgroundView = (ImageView)findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.load(backgroundView, getResources(), R.drawable.audio145779_background_image);
		}

		/* These values persist; use them if they've been saved; otherwise, use defaults */
		boolean wasShowingTrackInfo = false;
		// Restores the values that onSaveInstanceState wrote, under the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String log;
			log = "got mLastBad7Html: " + lastBadHtml;
			// A saved pending item means a track-info fetch was under way; wasShowingTrackInfo
			// then forces a max age of 0 for the load below.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				wasShowingTrackInfo = true;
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
        		// The restored title is pushed to the view right away, so the title is in place
        		// before any service update arrives.
        		setTrackTitle(statusText);
        	}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		/* Sync with the service's playlist on a fresh start */
        if (savedInstanceState == null) {
        	autoPlayPending = true;
        }
        
        // A new request is sent only when the manager is idle. If it is already loading or
        // expanding, its broadcast reaches the receiver that onStart registers.
        if (!Audio145779_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio145779_track_types,
        			R.array.Audio145779_track_files);        	
        	if (playlistExpandable) {
        		this.needRefreshAction = true;
        		/* Reuse a saved playlist for up to a day, unless track info is being shown */
        		long maxAge = 0;
        		if (showingTrackInfo || wasShowingTrackInfo) {
        			maxAge = 0;
        		}
        		else {
        			// 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
        			maxAge = 24 * 60 * 60 * 1000;
        		}
        		loadPlaylist(maxAge);
        	}
        	else {
        		// Tracks that need no expansion are built straight from the four resource arrays
        		// with the persisted modes, and are shown at once.
        		playlist = new PlaylistBuilder(this).setName("Audio145779/playlist_609341_499528_145779").
        				setTracks(this, R.array.Audio145779_track_files,
        						R.array.Audio145779_track_titles,
        						R.array.Audio145779_track_descriptions,
        						R.array.Audio145779_track_types).
        				setSource(PlaylistSource.AUTOMATIC).
        				setShuffleMode(getPlaylistMode()).
        				setRepeatMode(getRepeatMode()).
        				setOwner(getClass().getName()).
        				build();

    			refreshList(listView);
        	}
        }
        else {
        	// On a recreation, the restored flags are kept; on a fresh start, they are computed
        	// here. The spinner is shown while an expansion is still running.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio145779_track_types,
        				R.array.Audio145779_track_files);
        		this.needRefreshAction = playlistExpandable;
        	}
        	if (Audio145779_PlaylistManager.isExpanding(this)) {
        		showRefreshProgress();
        	}
        }
        
		// The hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ActionBarHelper.init(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			int rotation = display.getRotation();
			displayRotation = rotation;
		}
	}

    /**
     * Menu items carry the raw list position as their id, and onContextItemSelected adds
     * listOffset back. The track-info entry appears only for a non-null item, and the ringtone
     * entry only with telephony. Nothing is added for positions outside the playlist.
     */
    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu,  v,  menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			String title = "";
			if (item != null) {
				title = item.getTitle();

				menu.setHeaderTitle(title);
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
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
     * Dialog 2 keeps its inflated view in trackInfoView so onPrepareDialog can fill it. Dialog 3
     * is an indeterminate progress dialog whose cancel listener is built with this activity.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			AlertDialog.Builder trackInfoDialogBuilder = new AlertDialog.Builder(this).
					setTitle(R.string.track_info_dialog_title).
					setView(trackInfoView).
					setPositiveButton(android.R.string.ok, new PlayerDialogClickListener(this)).
					setOnCancelListener(new PlayerCancelListener(this));
			AlertDialog trackInfoDialog = trackInfoDialogBuilder.create();
			dialog = trackInfoDialog;
			break;
		case 3:
	    	ProgressDialog second = new ProgressDialog(this);
			dialog = second;
	    	second.setMessage(getString(R.string.getting_track_info));
			second.setIndeterminate(true);
			second.setOnCancelListener(new CancelLoadListener145779(this));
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
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share provider receives the intent built from the playback state at the
					// moment the menu is created.
					Intent shareIntent = createShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		/* Add the default options */
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set, and a spinner request saved
		// earlier is shown now that the item exists. Otherwise the item is removed and refreshItem
		// is cleared.
		if (this.needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * After the superclass call, the running fetch is cancelled, the pending item and the service
	 * reference are dropped, and the background image is released.
	 */
	@Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService mediaAudioService = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		pendingItem = null;

		audioService = null;
		
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;		
		}
	}

    @Override
	protected void onListItemClick(ListView list, View view, int position, long id) {        
		// Taps map to playlist indices through listOffset; a negative result starts nothing, but
		// the superclass is still called.
		int trackPosition = listOffset + position;
		if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
		super.onListItemClick(list, view, position, id);
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		/* Handle ActionBar clicks first */
		boolean handled = false;

		// Items that leave handled false, including the two shuffle items, are offered to
		// ActionBarHelper and then to the superclass.
		switch(item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        		startService(stopIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first, so refreshList can restore it once the expanded
			// list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();			
			startActivity(shareIntent);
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
				AudioService mediaAudioService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}
		
		if (!handled && ActionBarHelper.handleOptionsItem(this, item)) {
			handled = true;
		}
		
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

    @Override
	protected void onPause() {        
        LifecycleHelper.onPause(this);
		super.onPause();
		// Saving on every pause gives refreshList a position to restore on the next list update.
		saveListPosition();
		retainingConfig = false;
	}

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Filling needs showingTrackInfo set and the view inflated by onCreateDialog. Each
		// optional section shows its heading, line and text when its value is non-empty, and is
		// hidden otherwise; the title falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {				
				TextView trackInfoText = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (trackInfoText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfoText.setText(trackInfoTitle);
					}
					else {
						trackInfoText.setText(getString(R.string.track_has_no_title));
					}
				}
				
	            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	            View artistLine = trackInfoView.findViewById(R.id.artist_line);
	            trackInfoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
	            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	                if (artistHeading != null) {
	                	artistHeading.setVisibility(View.VISIBLE);
	                }
	                if (artistLine != null) {
	                	artistLine.setVisibility(View.VISIBLE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setText(trackInfoArtist);
	                	trackInfoText.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (artistHeading != null) {
	                	artistHeading.setVisibility(View.GONE);
	                }
	                if (artistLine != null) {
	                	artistLine.setVisibility(View.GONE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setVisibility(View.GONE);
	                }
	            }           
	
	            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	            View albumLine = trackInfoView.findViewById(R.id.album_line);
	            trackInfoText = (TextView)trackInfoView.findViewById(R.id.album_text);
	            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	                if (albumHeading != null) {
	                	albumHeading.setVisibility(View.VISIBLE);
	                }
	                if (albumLine != null) {
	                	albumLine.setVisibility(View.VISIBLE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setText(trackInfoAlbum);
	                	trackInfoText.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (albumHeading != null) {
	                	albumHeading.setVisibility(View.GONE);
	                }
	                if (albumLine != null) {
	                	albumLine.setVisibility(View.GONE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setVisibility(View.GONE);
	                }
	            }
	            
	            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	            View yearLine = trackInfoView.findViewById(R.id.year_line);
	            trackInfoText = (TextView)trackInfoView.findViewById(R.id.year_text);
	            if (trackInfoYear != null && trackInfoYear.length() > 0) {
	                if (yearHeading != null) {
	                	yearHeading.setVisibility(View.VISIBLE);
	                }
	                if (yearLine != null) {
	                	yearLine.setVisibility(View.VISIBLE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setText(trackInfoYear);
	                	trackInfoText.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (yearHeading != null) {
	                	yearHeading.setVisibility(View.GONE);
	                }
	                if (yearLine != null) {
	                	yearLine.setVisibility(View.GONE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setVisibility(View.GONE);
	                }
	            }
	            
	            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	            trackInfoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	                if (shoutcastHeading != null) {
	                	shoutcastHeading.setVisibility(View.VISIBLE);
	                }
	                if (shoutcastLine != null) {
	                	shoutcastLine.setVisibility(View.VISIBLE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setText(trackInfoShoutcast);
	                	trackInfoText.setVisibility(View.VISIBLE);
	                }
	            }
	            else {
	                if (shoutcastHeading != null) {
	                	shoutcastHeading.setVisibility(View.GONE);
	                }
	                if (shoutcastLine != null) {
	                	shoutcastLine.setVisibility(View.GONE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setVisibility(View.GONE);
	                }
	            }
            
	            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	            trackInfoText = (TextView)trackInfoView.findViewById(R.id.description_text);
	            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	                if (descriptionHeading != null) {
	                	descriptionHeading.setVisibility(View.VISIBLE);
	                }
	                if (descriptionLine != null) {
	                	descriptionLine.setVisibility(View.VISIBLE);
	                }
	                if (trackInfoText != null) {
	                	trackInfoText.setText(trackInfoDescription);
	                	trackInfoText.setVisibility(View.VISIBLE);
	                	ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	                	if (scrollView != null) {
	                		// Posted so the scroll runs on a later pass of the UI queue, after the
	                		// description text has been set.
	                		scrollView.post(new ScrollRunnable4(this, scrollView));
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
	                if (trackInfoText != null) {
	                	trackInfoText.setVisibility(View.GONE);
	                }
	            }
			}
		}
		else if (id == 3) {
			// Starts the fetch for pendingItem. Live items use MetadataFetchTask, assets use
			// MetadataLoadTask on an asset file descriptor, and other items use StreamFetchTask.
			// Each listener is built with this activity and the item.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
		            // A live item is fetched only when its URI differs from lastBadHtml. Otherwise
		            // the dialog gets empty metadata.
		            if (isNewHtml(item.getUri())) {
						pendingItem = item;
						TrackLoadListener145779 taskListener = new TrackLoadListener145779(this, item);
						MetadataFetchTask shoutcastTask = new MetadataFetchTask(taskListener);
						this.trackInfoTask = shoutcastTask;
						shoutcastTask.execute(new String[] { item.getUri() });   
		            }
		            else {
		            	loadTrackInfo(item, TrackMetadata.empty());
		            }
				}
				/* Otherwise, no live track metadata is available */
				else {
					pendingItem = item;
					TrackInfoListener145779 taskListener = new TrackInfoListener145779(this, item);
					if (item.isAsset()) {
						MetadataLoadTask loadingTask = new MetadataLoadTask(taskListener);
						this.trackInfoTask = loadingTask;

						try {
							String uriString = item.getUri();
							// Asset path example: playlist id "tracks" and URI "a.mp3" give
							// "tracks/a.mp3"; a null or empty id uses the URI alone.
							String folderString = playlist != null ? playlist.getId() : null;
							String fileName = uriString;
							if (folderString != null && !"".equals(folderString)) {
								fileName = folderString + "/" + uriString;								
							}
							loadingTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler.post(new PlayTrackRunnable145779(this, item));
							}
						}
					}
					else {
						StreamFetchTask opensInBrowserTask = new StreamFetchTask(taskListener);
						this.trackInfoTask = opensInBrowserTask;
						opensInBrowserTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// When dialog 3 is shown with no pending item, TrackInfoErrorRunnable145779 is
				// posted instead.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable145779(this));
				}
			}
		}		
	}

    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries so they match the persisted modes. Any mode other than
		// SEQUENTIAL checks shuffle on, and an unexpected repeat mode checks off.
		MenuItem shuffleModeMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenuItem != null) {
			SubMenu shuffleModeSubMenu = shuffleModeMenuItem.getSubMenu();
			if (shuffleModeSubMenu != null) {
				int modeResId = getPlaylistMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem submenuItem = shuffleModeSubMenu.findItem(modeResId);
				if (submenuItem != null) {
					submenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenuItem != null) {
			SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				int modeResId = R.id.repeat_mode_off;
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
				case OFF:
					modeResId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeResId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeResId = R.id.repeat_mode_all;
					break;
				default:
					modeResId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem submenuItem = repeatModeSubMenu.findItem(modeResId);
				if (submenuItem != null) {
					submenuItem.setChecked(true);				
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable lists react. A status of EXPANDED triggers a new expansion and SAVED
		// triggers a load with a one-day max age; other statuses do nothing.
		if (playlistExpandable) {
	        LifecycleHelper.onRestart();
	        PlaylistStatus state = Audio145779_PlaylistManager.readStatus(this);
			if (state == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (state == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is kept and applied in onResume rather than here.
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

	/* Note that the activity is being recreated for a configuration change */
    @Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
        
        // The list state is also kept in the field; onResume applies it and clears it.
        listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// The pending item is written only when set, so its presence tells onCreate that a fetch
		// was running.
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The scroll offset is refreshed only while track info is showing. If it is absent,
		// onCreate reads 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
	            final View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
				if (trackInfoScrollView != null) {
	        		trackInfoScrollY = trackInfoScrollView.getScrollY();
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
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

    @Override
	protected void onStart() {
		super.onStart();
        LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
		playbackSource = PodcastPreferences.getStreamType(this);
		
		// Binds with a START action intent only when there is neither a binding nor a pending
		// bind; playTrack may already have requested one.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered once per start. onStop unregisters and nulls it,
		// so these null checks prevent a second registration.
		if (audioServiceReceiver == null) {
			IntentFilter audioBroadcastIntentFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			audioBroadcastIntentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioBroadcastIntentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			audioBroadcastIntentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			audioBroadcastIntentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			audioBroadcastIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio145779$AudioServiceReceiver(Audio145779.this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioBroadcastIntentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneIntentFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			setRingtoneIntentFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio145779$SetRingtoneReceiver(Audio145779.this);
			
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio145779$PlaylistManagerReceiver(Audio145779.this);
			
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistManagerFilter);
			}
		}
		// Brings the seek bar, times and buttons up to date; with no service yet, the bar is
		// disabled.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// An expandable list is saved on stop unless the manager is already saving or expanding,
		// so a second write to the list file is not started alongside it.
		if (playlistExpandable && !Audio145779_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbinding clears both flags, which lets onStart bind again.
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Nulled so that updateSeekBar and setTrackTitle look the views up again after the next
		// start.
		trackTitleView = null;
		seekBar = null;
		
		// The spinner is hidden because the receivers that would end it have just been
		// unregistered.
		hideRefreshProgress();
				
		LifecycleHelper.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService mediaAudioService = audioService;
	}
}
