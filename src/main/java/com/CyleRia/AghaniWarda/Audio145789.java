/*
 * Runs a list screen for one bundled playlist with play, pause, previous/next, seek, shuffle and
 * repeat controls. The list is built straight from resource arrays or, when expandable, through
 * the playlist manager service, whose broadcasts land in PlaylistManagerReceiver. Playback goes
 * through a bound AudioService that is driven by intents and reported back through
 * AudioServiceReceiver. Both receivers read and change this activity's package-visible fields
 * (playlist, seekBar, progressTicker, statusText) directly. Receivers and the service binding are
 * set up in onStart and torn down in onStop, which also clears the cached seek bar and title view
 * so they are looked up again.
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
import android.widget.ListAdapter;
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

public class Audio145789 extends SherlockListActivity implements View.OnClickListener {
	private static boolean sEnabled = true;
	/**
	 * The list shown here. It can be a different object from the service's list even when
	 * isSamePlaylist calls them equal, a case syncServicePlaylist reconciles.
	 */
	Playlist playlist;
	/**
	 * Running metadata task for the track-info dialog; postTrackInfo clears it and onDestroy
	 * cancels it.
	 */
	InfoTask metadataTask;
	AudioService audioService;
	private Audio145789$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService cacheService;
	
	/**
	 * Stays -1 until onCreate asks ActionBarHelper for a theme.
	 */
	int themeIndex = -1;

	/**
	 * Whether the tracks must be expanded by the playlist manager. It is saved across recreation
	 * and gates the reload in onRestart and the save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Added to list row positions to get playlist indices; this class never changes it from 0.
	 */
	private int listOffset;
	/**
	 * Set true in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean configurationChanging;
	/**
	 * Display rotation captured at the end of onCreate; stays -1 if no display is returned.
	 */
	private int rotation = -1;
	/**
	 * True only on a fresh start with no saved state. updateList consumes it once both a list and
	 * a service exist, and may then start track 0.
	 */
	boolean autoPlayPending;
	/**
	 * Remembers a spinner request made before the options menu existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressPending;
	/**
	 * Whether the refresh menu item is kept; it follows playlistExpandable.
	 */
	private boolean needRefreshAction;
    /**
     * Feature switches for the context-menu and share-menu entries; all start true and this class
     * never changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
	private ImageView backgroundImage;
	private StreamType playerType = StreamType.STREAM;
    boolean cacheConnected;

	/**
	 * Text for the track-info dialog, filled by setTrackInfo and saved in onSaveInstanceState so
	 * the dialog can be refilled after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Restored from saved state. When true at create, the playlist load is given a zero maximum
	 * age instead of the one-day limit.
	 */
	boolean showingTrackInfo;
	
	/**
	 * One Toast is reused, so each new message replaces the text of the same toast.
	 */
	private Toast toast = null;
	/**
	 * Last text given to setTrackTitle, recorded even when the title view is missing; the
	 * receivers compare it with the no-track string.
	 */
	String statusText;
	private Audio145789$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145789$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * URI that isNewStatus compares against to decide whether stream metadata is fetched; saved
	 * and restored under the LastBad7Html key.
	 */
	volatile String lastBadHtml;
	/**
	 * Created with the activity on the main thread, so runnables posted to it run there.
	 */
	private final Handler handler = new Handler();
	/**
	 * Track whose info is being fetched for dialog 3. It is saved as GettingTrackInfo so a
	 * recreated activity knows a fetch was under way.
	 */
	AudioItem pendingItem;
	/**
	 * onStop unbinds audioConnection only when this is true.
	 */
	boolean connected = false;
	boolean blinkVisible = false;
	/**
	 * Keeps onStart from binding again while an earlier bind is pending; reset together with
	 * connected in onStop.
	 */
	private boolean bindRequested = false;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheStateSyncTask cacheStateTask;
	private static ThemeHelper homeUpChecker = new ThemeHelper();
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume and then dropped.
	 */
	private Parcelable listState;
    private ImageButton playButton;
    private ImageButton pauseButton;
	private TextView timeTotal;
	TextView timeCurrent;
	SeekBar seekBar;
	private TextView trackTitleView;
	private MenuItem refreshItem;
	PlaylistLoader metadataLoader;
	/**
	 * Vertical scroll offset of the track-info dialog, saved in onSaveInstanceState and read back
	 * in onCreate.
	 */
	int scrollY;
	/**
	 * Content view of dialog 2, created in onCreateDialog and filled in onPrepareDialog.
	 */
	private View trackInfoView;
	
    /**
     * AudioServiceReceiver starts it in the Paused state and stops it in the other states.
     */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable2(this));

	/**
	 * updateSeekBar posts it on the seek bar one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	private ServiceConnection audioConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);

	/**
	 * Builds share text for an item: the title, then whichever of album, artist and year are
	 * present, comma-separated in parentheses, plus the URI when the item asks to share it. For
	 * example, title A with artist B and year C gives "A (B, C)". With no title the URI alone is
	 * used. The result always goes through the listening_to string, even when the text is empty.
	 */
	private String formatTitle(AudioItem item) {
		String temp = "";
		if (item != null) {
			temp = item.getTitle();
			if ((temp != null) && (temp.length() > 0)) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				if (hasAlbum || hasArtist || hasYear) {
					temp += " (";
					if (hasAlbum) {
						temp += album;
						if (hasArtist) {
							temp += ", ";
							temp += artist;
						}
						if (hasYear) {
							temp += ", ";
							temp += year;
						}
					} else if (hasArtist) {
						temp += artist;
						if (hasYear) {
							temp += ", ";
							temp += year;
						}
					} else if (hasYear) {
						temp += year;
					}
					temp += ")";
				}
				// The URI is appended only on the titled path; the untitled branch already uses
				// the URI as the whole text.
				if (item.shouldShareUri()) {
					if (temp.length() > 0) {
						temp += " ";
					}
					temp += item.getUri();
				}
			} else {
				temp = item.getUri();
				if ((temp == null) || (temp.length() <= 0)) {
					temp = "";
				} else {
					temp = item.getUri();
				}
			}
        } else {
			temp = "";
		}
		return getString(R.string.listening_to, temp);
	}

	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the position holds an
	 * item, the item is not a live stream and, for the phone ringtone type, that the device has a
	 * phone radio. The first failed check shows a toast. Only when all pass is SetRingtoneService
	 * started with the item, the playlist id as folder, and the type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// ringtoneTypeName throws for any type other than the three
						// RingtoneManager ones; every caller here passes one of those.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						boolean voiceCapable = isVoiceCapable();
						if (!voiceCapable && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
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
	 * Asks the playlist manager to load the saved JSON list, passing delay as the maximum file age
	 * in milliseconds.
	 */
	private void loadPlaylist(long delay) {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.action.LOAD", null,
				this, Audio145789_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145789_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", delay);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the scroll position saved by saveListPosition. On a fresh start with a bound service it
	 * plays track 0 when the service is stopped, or paused on a different list. autoPlayPending is
	 * cleared either way, so this check happens at most once.
	 */
	void updateList(ListView listView) {
		boolean shouldAutoPlay = false;
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145789);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter = ((PlaylistAdapter) adapter);
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Restores through getListView rather than the listView argument; with nothing
				// saved it selects row 0 at offset 0.
				getListView().setSelectionFromTop(index, top);
			}
			if (autoPlayPending && (playlist != null) && (audioService != null)) {
				Playlist p = audioService.getPlaylist();
				boolean playlistsMatch = playlist.isSamePlaylist(p);
				if (audioService.isStopped() || (audioService.isPaused() && ! playlistsMatch)) {
					shouldAutoPlay = true;
				}
				autoPlayPending = false;
			}
		}
		// playTrack runs only after the adapter is set, because it reads the item from the
		// adapter.
		if (shouldAutoPlay) {
			playTrack(0);
		}
	}

	/**
	 * Hands a freshly loaded playlist to the audio service, carrying over the
	 * track the service is currently on when both lists are the same.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service or a new list, nothing is handed over.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist current = audioService.getPlaylist();
			if (current != null) {
				// When the service already holds this activity's own list object, only the player
				// state is copied onto the new list.
				if (current != playlist) {
					// A different playlist leaves the service untouched: the method returns before
					// setPlaylist.
					if (! current.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's index only if the same item sits there in the new list;
					// otherwise it searches the new list for the service's current item, first as
					// an item, then by URI. For example, if index 4 now holds another track and
					// the playing track moved to 2, the index becomes 2.
					int newIndex = current.getCurrentIndex();
					if ((newIndex == -1) || ! newPlaylist.isValidIndex(newIndex) || ! AudioItem.isSame(newPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							newIndex = newPlaylist.indexOf(item);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// An index still at -1 or out of range leaves the new list's own current index
					// as it is.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				// Copies the service's player state onto the new list, including when the service
				// held this activity's own list.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Fills the dialog fields for an item. With real metadata the title gets the stream's song
	 * title two line breaks below it, and the shoutcast text gives online status, current and
	 * unique listeners, peak, maximum and bitrate on separate lines. With null or the object
	 * TrackMetadata.empty() returns, only the item title is used. Artist, album and year are
	 * always blanked, and the description comes from the item.
	 */
	final void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if ((metadata != null) && (metadata != TrackMetadata.empty())) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Any nonzero status counts as online.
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
	 * Called when a fetch finishes. It clears the task and pending item first, so
	 * onSaveInstanceState no longer records a fetch in progress, then posts the result so the
	 * dialog work runs on the main thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		metadataTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable(this, item, metadata));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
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
	 * Applies the mode to this activity's list and, separately, to the service's list, then
	 * updates the icon, stores the mode under PLAYLIST_MODE for getShuffleMode and toasts the
	 * message if there is one. The service's list is reshuffled only when there is no local list
	 * or its order differs from the freshly shuffled local list.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				if (playlist != null ? ! p.hasSameOrder(playlist) : true) {
					p.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}
	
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
	 * Unlike shuffle, repeat goes to the service itself rather than to its list, and also to the
	 * local list; it is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Shows pause while playing and play otherwise, but counts playback of a different list as not
	 * playing, so the buttons follow this screen's list only. Both buttons are found and cached on
	 * first use.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingCurrentPlaylist();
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

	/**
	 * True only with a cache service bound and a non-empty path whose cache file exists on disk.
	 */
	final boolean isCached(String path) {
		return (cacheService != null) && (path != null) && (path.length() > 0)
				&& new File(cacheService.getFilePath(path)).exists();
	}

	/**
	 * Returns true if the given value is non-null and differs from the last
	 * one recorded.
	 * @param s the new value
	 * @return true if s is non-null and different from the last recorded value
	 */
	private boolean isNewStatus(String s) {
		return ((s != null) && ! s.equals(lastBadHtml));
	}

	/**
	 * Marks the position current locally, pushes the whole list to the service and starts the
	 * service's play action for that index with auto-play off. If the activity is not bound yet,
	 * it also binds with the same intent; otherwise it refreshes the seek bar at once. The item is
	 * read from the adapter, and a null item or missing service leaves only the index change.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
			startService(intent);
			// Dropping the cached title view makes the next updateSeekBar set the title from the
			// service.
			trackTitleView = null;
			if (! connected) {
				bindRequested = true;
				// bindRequested stops onStart from issuing a second bind.
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(final String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(Audio145789.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String result = null;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				result = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				result = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				result = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	/**
	 * Found and cached on first use; if the layout lacks the view, the text is dropped.
	 */
	private void setTimeTotal(String text) {
        if (timeTotal == null) {
	        timeTotal = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotal != null) {
        	timeTotal.setText(text);
        }
	}
	
	/**
	 * The receivers call this to reset the elapsed time to 0:00; the view is found and cached on
	 * first use.
	 */
	final void setTimeCurrent(String text) {
        if (timeCurrent == null) {
	        timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
        	timeCurrent.setText(text);
        }
	}
	
	/**
	 * Registers a new automatic playlist with no tracks set (named, with the current shuffle and
	 * repeat modes and this class as owner) as the manager's current list. It then asks the
	 * manager to fill it from the four resource arrays and save it to the JSON file, with the
	 * refresh spinner showing. If the builder returns null, a toast is shown and the list is
	 * redrawn from the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio145789_PlaylistManager.class);
		// This local shadows the playlist field; the field is replaced by PlaylistManagerReceiver
		// when the expanded list is received.
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Audio145789/playlist_609341_499528_145789")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();
		if (playlist != null) {
			Audio145789_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145789_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145789_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145789_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145789_track_types);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145789_playlist.json");
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateList(listView);
		}
	}
	
	/**
	 * Records the text in statusText even when the view is missing, so it can be saved and
	 * compared later.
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
	 * Reads the stored mode and defaults to OFF when none is stored. valueOf throws rather than
	 * returning null for an unknown stored name, so the fallback to the playlist, then the
	 * service, then OFF runs only if getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			result = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}
	
	/**
	 * Same scheme as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the default.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode result = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			result = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			} else if (audioService != null) {
				result = audioService.getShuffleMode();
			} else {
				result = ShuffleMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top, 0 when no row is laid out;
	 * updateList reads both back. With a playlist it also stores the player state and current
	 * track.
	 */
	private void saveListPosition() {
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View t = listView.getChildAt(0);
		int top = (t == null) ? 0 : t.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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

	/**
	 * True when the service's list is the same playlist as this one by isSamePlaylist, whether or
	 * not it is the same object and whether or not anything is actually playing.
	 */
	final boolean isPlayingCurrentPlaylist() {
		boolean result = false;
		if ((audioService != null) && (playlist != null)) {
			Playlist p = audioService.getPlaylist();
			result = playlist.isSamePlaylist(p);
		}
		return result;
	}
	
	/**
	 * A device whose phone type is PHONE_TYPE_NONE counts as unable to ring; without a
	 * TelephonyManager it is assumed able.
	 */
	private boolean isVoiceCapable() {
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			result = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return result;
	}

	/**
	 * Prefers the service's now-playing text wrapped in listening_to, appending the URI when the
	 * current item asks to share it. Without a service track it formats the list's current item
	 * instead. If the text is still empty, it falls back to listening to the app name.
	 */
	private Intent buildShareIntent() {
		String title = "";
		if ((audioService != null) && (audioService.hasTrack())) {
			title = audioService.getNowPlayingText();
			// The no-track placeholder counts as having no title.
			if ((title == null) || (title.length() <= 0) ||
					title.equals(getString(R.string.no_track))) {
				title = "";
			} else {
				title = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.shouldShareUri()) {
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			title = formatTitle(playlist.getCurrentItem());
        }
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		return intent;
	}

	/**
	 * Replaces the refresh item with a spinner; if the menu has not been built yet, it sets
	 * progressPending so onCreateOptionsMenu does it later.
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
	 * Also clears progressPending, so a spinner requested before the menu existed is dropped.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

    /**
     * Looks the seek bar up again on each call and enables it only when the service holds this
     * list. With a track, it sets the maximum to the duration, the position and both time labels
     * (a -1 from the service shows 0:00), and schedules progressUpdater one second later while
     * playing. It then attaches a fresh seek listener and sets the play/pause buttons from the
     * service. Otherwise the bar is only disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
	        if ((audioService != null) && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
		        if (audioService.hasTrack()) {
		        	seekBar.setMax(audioService.getDuration());
		    		// The title is read from the service only when the cached title view was
		    		// dropped, by playTrack or onStop.
		    		if (trackTitleView == null) {
			    		String title = audioService.getNowPlayingText();
			    		setTrackTitle(title);
		    		}
	    			int position = audioService.getPosition();
	    			if (position != -1) {
			        	seekBar.setProgress(position);
			        	String text = TimeFormatter.format(position);
			        	setTimeCurrent(text);
	    			} else {
			        	seekBar.setProgress(0);
	    				setTimeCurrent("0:00");
	    			}
	    			int duration = audioService.getDuration();
	    			if (duration != -1) {
						String text = TimeFormatter.format(duration);
						setTimeTotal(text);
					} else {
	    				setTimeTotal("0:00");
					}
		        	if (audioService.isPlaying()) {
		        		// Each call queues one more update 1000 ms later on the bar's own message
		        		// queue.
		        		seekBar.postDelayed(progressUpdater, 1000);
					}
		        } else {
		        	seekBar.setProgress(0);
		        }
		        SeekBar.OnSeekBarChangeListener seekBarListener = new PlayerSeekBarListener(this);
		        seekBar.setOnSeekBarChangeListener(seekBarListener);

		        updatePlayPauseButtons(audioService.isPlaying());
			} else {
		    	seekBar.setEnabled(false);
			}
		}
	}

    /**
     * The list is handed to the manager through its static slot before SAVE starts, because the
     * intent carries only the file name.
     */
    final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.action.SAVE", null, this,
				Audio145789_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145789_playlist.json");
		Audio145789_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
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
	 * Handles the control buttons. Play sends the whole list to the service and starts the current
	 * index, or 0 without a list; pause and stop are forwarded to the service. Prev and next go to
	 * the service only when it holds this list; otherwise they move the local current index and
	 * redraw the rows. The shuffle box toggles, and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// isPlayingCurrentPlaylist is false without a service, so audioService is non-null
				// in this branch.
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
							  break;
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
									break;
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
									   break;
				}
			}
		}
	}
	
	/**
	 * The item id carries the row position and the group id the action, as set in
	 * onCreateContextMenu; listOffset turns the row into a playlist index. Every listed group
	 * returns true even when a feature flag or a missing list or service made it do nothing, so
	 * only other groups reach super. An id of -1 skips all handling.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
        int menuPosition = item.getItemId();
        if (menuPosition != -1) {
	        menuPosition += listOffset;
			AudioItem audioItem = null;
			switch (item.getGroupId()) {
				case 1: // ringtone
					if (ringtoneEnabled) {
						setRingtone(menuPosition, RingtoneManager.TYPE_RINGTONE);
					}
					result = true;
					break;
				case 2: // notification sound
					if (notificationEnabled) {
						setRingtone(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					result = true;
					break;
				case 3: // alarm sound
					if (alarmEnabled) {
	                    setRingtone(menuPosition, RingtoneManager.TYPE_ALARM);
					}
                    result = true;
                    break;
				case 4: // share
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
				        	audioItem = playlist.getItem(menuPosition);
				        	if (audioItem != null) {
								String title = formatTitle(audioItem);
								if (title.length() == 0) {
									title = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
				        	} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				        	}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					result = true;
					break;
				// Sets pendingItem and opens dialog 3, whose onPrepareDialog starts the metadata
				// fetch.
				case 6: // track info
					if (playlist != null) {
						audioItem = playlist.getItem(menuPosition);
			            if (audioItem != null) {
			            	audioItem.getTrackType().isLiveStream();
							pendingItem = audioItem;
							showDialog(3);
						}
					}
					result = true;
					break;
				// Skips live streams and non-cacheable items. The request goes to the bound cache
				// service when there is one, otherwise to an intent that starts it. Groups 11 and
				// 12 differ only in the last requestDownload argument and the AUTOPLAY extra,
				// which are true for 11.
				case 11: // download and play
					if (playlist != null) {
			            audioItem = playlist.getItem(menuPosition);
			            if ((audioItem != null) && audioItem.isCacheable() && ! audioItem.getTrackType().isLiveStream()) {
			            	if (cacheService != null) {
			            		cacheService.requestDownload(audioItem.getUri(), false, true);
							} else {
						        Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
					            intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
						        startService(intent);
							}
			            }
					}
					result = true;
					break;
				case 12: // download only
					if (playlist != null) {
			            audioItem = playlist.getItem(menuPosition);
			            if ((audioItem != null) && audioItem.isCacheable() && ! audioItem.getTrackType().isLiveStream()) {
			            	if (cacheService != null) {
			            		cacheService.requestDownload(audioItem.getUri(), false, false);
							} else {
						        Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
					            intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
						        startService(intent);
							}
			            }
					}
					result = true;
					break;
				case 13: // cancel download
					if ((playlist != null) && (cacheService != null)) {
						AudioItem item1 = playlist.getItem(menuPosition);
						if (item1 != null) {
							cacheService.cancelDownload(item1.getUri());
						}
					}
					result = true;
					break;
				// Groups 14 and 15 both play the track.
				case 14:
					playTrack(menuPosition);
					result = true;
					break;
				case 15:
					playTrack(menuPosition);
					result = true;
					break;
				// Pause, stop and reset act on the service only for the row that is current in a
				// list matching the service's.
				case 16: // pause
					if ((audioService != null) && (playlist != null)) {
						boolean doAction = playlist.isSamePlaylist(audioService.getPlaylist());
						if (doAction) {
							doAction = playlist.isCurrentIndex(menuPosition);
						}
						if (doAction) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					result = true;
					break;
				case 17: // stop
					if ((audioService != null) && (playlist != null)) {
						boolean doAction = playlist.isSamePlaylist(audioService.getPlaylist());
						if (doAction) {
							doAction = playlist.isCurrentIndex(menuPosition);
						}
						if (doAction) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
					result = true;
					break;
				// Seeks the service to 0 when this row is the current one; in both branches the
				// cache service's stored progress for the row's URI is set to 0, and the rows are
				// redrawn if anything changed.
				case 18: // reset position
					if ((audioService != null) && (playlist != null)) {
						boolean doAction = playlist.isSamePlaylist(audioService.getPlaylist());
						if (doAction) {
							doAction = playlist.isCurrentIndex(menuPosition);
						}
						if (doAction) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(menuPosition), 0);
							}
							doAction = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(menuPosition), 0);
								doAction = true;
							}
						}
						if (doAction) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					result = true;
					break;
				case 19: // delete cached file
					if (playlist != null) {
			            audioItem = playlist.getItem(menuPosition);
			            if (audioItem != null) {
			            	if (cacheService != null) {
			            		cacheService.deleteCachedFile(audioItem.getUri());
							} else {
						        Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
						        startService(intent);
							}
			            }
					}
					result = true;
					break;
			}
        }
        if (! result) {
	        result = super.onContextItemSelected(item);
        }
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.audio_list);

		// Inflates the controls into the stub. INVALID_POSITION equals View.NO_ID (-1), so the
		// inflated view keeps its own id. If inflation returns nothing, the stub is hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(AdapterView.INVALID_POSITION);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView t = (TextView)inflated.findViewById(R.id.track_title);
				if (t != null) {
					// If parsing fails, the layout's own text color stays.
					try {
						t.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

        // Cached here and also looked up on demand by updatePlayPauseButtons.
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
        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
	        prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
	        next.setOnClickListener(this);
        }
        View shuffleButton = (View)findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
	        shuffleButton.setOnClickListener(this);
        }
        View repeatButton = (View)findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
	        repeatButton.setOnClickListener(this);
        }
        if (themeIndex == -1) {
	        themeIndex = ActionBarHelper.getThemeId(this);
        }
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
	        ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

	    final ListView listView = getListView();
	    registerForContextMenu(listView);
    
	    backgroundImage = (ImageView)findViewById(R.id.background_image);
	    if (backgroundImage != null) {
	        ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145789_background_image);
	    }

	    // Restores dialog and title state; a non-null GettingTrackInfo item means a metadata fetch
	    // was under way.
	    boolean gettingTrackInfo = false;
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String s = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }
	    // Only a fresh start may auto-play, and only once updateList runs with a service bound.
	    autoPlayPending = (savedInstanceState == null);

	    boolean autoLoad;
	    
	    // If the manager is already loading or expanding, nothing is requested and the list waits
	    // for PlaylistManagerReceiver; the spinner is shown during an expansion.
	    if (! Audio145789_PlaylistManager.isLoadingOrExpanding(this)) {
	    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio145789_track_types, R.array.Audio145789_track_files);
	    	autoLoad = ! (showingTrackInfo || gettingTrackInfo);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// 86400000 ms is 24 hours: a normal start accepts a saved file up to a day old,
	    		// while a zero age is passed when a track-info dialog is open or being fetched.
	    		long delay = autoLoad ? 86400000L : 0;
	    		loadPlaylist(delay);
	    	} else {
	        	// Non-expandable lists are built directly from the resource arrays and shown at
	        	// once.
	        	PlaylistBuilder builder = new PlaylistBuilder(this)
	        		.setName("Audio145789/playlist_609341_499528_145789")
	        		.setTracks(this, R.array.Audio145789_track_files,
	        			R.array.Audio145789_track_titles, R.array.Audio145789_track_descriptions,
	        			R.array.Audio145789_track_types)
	        		.setSource(PlaylistSource.AUTOMATIC)
	        		.setShuffleMode(getShuffleMode())
	        		.setRepeatMode(getRepeatMode())
	        		.setOwner(this.getClass().getName());
	        	playlist = builder.build();
	        	updateList(listView);
	    	}
	    } else {
	    	// After recreation these flags come from saved state, so they are computed only on a
	    	// fresh start.
	    	if (savedInstanceState == null) {
		    	playlistExpandable = Playlist.isExpandable(this, R.array.Audio145789_track_types, R.array.Audio145789_track_files);
	    		needRefreshAction = playlistExpandable;
	    	}
	        if (Audio145789_PlaylistManager.isExpanding(this)) {
	        	showRefreshProgress();
	        }
	    }
	    // Volume keys on this screen adjust the music stream.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout contentsLayout = (LinearLayout)findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentsLayout);
        ActionBarHelper.init(this);
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();        		
        }
	}

	/**
	 * Adds entries only for a valid index. Each entry's id is the raw row position and its group
	 * is the action number read by onContextItemSelected. The ringtone entry also needs a phone
	 * radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int menuPosition = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(menuPosition)) {
        	AudioItem item = playlist.getItem(menuPosition);
        	if (item != null) {
		        menu.setHeaderTitle(item.getTitle());
        	    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	        if (ringtoneEnabled && isVoiceCapable()) {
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
	 * Dialog 2 shows track info in a view kept in trackInfoView for onPrepareDialog. Dialog 0 is
	 * the about box. Dialog 3 is an indeterminate progress dialog with a DownloadCancelListener
	 * for cancelling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 2: // track info
		        trackInfoView = LayoutInflater.from(this)
				.inflate(R.layout.audio_track_info, null);
		        dialog = new AlertDialog.Builder(this)
				    .setTitle(R.string.track_info_dialog_title)
				    .setView(trackInfoView)
				    .setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this))
				    .setOnCancelListener(new DialogCancelListener(this))
				    .create();
			break;
			case 0: // about
		        dialog = AboutDialogs.createAboutDialog(this);
			break;
			case 3: // progress
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DownloadCancelListener(this));
			break;
			default:
				dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the list menu and gives the share provider an intent built now, so it carries the
	 * track at menu creation, then adds the default menu. The refresh item is kept only when
	 * needRefreshAction is set, and a spinner requested before the menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
	    	MenuItem item = menu.findItem(R.id.share);
	        if (item != null) {
				ShareActionProvider shareActionProvider =(ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
			        shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = buildShareIntent();
			        shareActionProvider.setShareIntent(intent);
				}
	        }
    	} else {
	        menu.removeItem(R.id.share);
    	}
	    inflater.inflate(R.menu.default_options_menu, menu);
	    if (needRefreshAction) {
	        refreshItem = menu.findItem(R.id.refresh);
	        if (progressPending) {
	        	showRefreshProgress();
	        }
        } else {
	    	refreshItem = null;
	        menu.removeItem(R.id.refresh);
        }
        result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/**
	 * Cancels any running metadata fetch and drops the references to the service and the
	 * background drawable.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService thisAudioService = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingItem = null;
		audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}

	/**
	 * Negative indices are ignored; with listOffset at 0, the index equals the row position.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items leave result false, so ActionBarHelper and super still see them. Repeat items count
	 * as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				result = true;
			break;
			// The list position is saved first so updateList can restore it once the expanded list
			// arrives.
			case R.id.refresh:
	        	saveListPosition();
				expandPlaylist();
				result = true;
			break;
			case R.id.share:
				startActivity(buildShareIntent());
				result = true;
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
					result = true;
				}
			break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
				}
			break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
				}
			break;
			// Always shows the no-current-track toast.
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService thisAudioService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
			break;
		}
		if (! result) {
			if (! ActionBarHelper.handleOptionsItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			} else {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Saves the list position on every pause so updateList can restore it.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
    	configurationChanging = false;
	}

	/**
	 * For dialog 2, each optional section (artist, album, year, shoutcast, description) is shown
	 * with its heading and divider when its text is non-empty and hidden otherwise; the title
	 * falls back to a placeholder. For dialog 3, it starts the fetch for pendingItem: stream
	 * metadata for a live stream, an asset descriptor for bundled files, or a stream fetch
	 * otherwise, each reporting through a listener.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && (trackInfoView != null)) {
				
				TextView temp = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (temp != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						temp.setText(trackInfoTitle);
					} else {
						temp.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				temp = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (temp != null) {
						temp.setText(trackInfoArtist);						
						temp.setVisibility(View.VISIBLE);						
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (temp != null) {
						temp.setVisibility(View.GONE);						
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				temp = (TextView)trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (temp != null) {
						temp.setText(trackInfoAlbum);						
						temp.setVisibility(View.VISIBLE);						
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (temp != null) {
						temp.setVisibility(View.GONE);						
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				temp = (TextView)trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (temp != null) {
						temp.setText(trackInfoYear);						
						temp.setVisibility(View.VISIBLE);						
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (temp != null) {
						temp.setVisibility(View.GONE);						
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				temp = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (temp != null) {
						temp.setText(trackInfoShoutcast);						
						temp.setVisibility(View.VISIBLE);						
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (temp != null) {
						temp.setVisibility(View.GONE);						
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				temp = (TextView)trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (temp != null) {
						temp.setText(trackInfoDescription);
						temp.setVisibility(View.VISIBLE);
						// Posted to the scroll view so the offset is applied after the pending
						// layout pass.
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							scrollview.post(new ScrollRestoreRunnable(this, scrollview));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (temp != null) {
						temp.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				boolean isLiveStream = item.getTrackType().isLiveStream();
				if (isLiveStream) {
					boolean needCheckHtml;
					// Stream metadata is fetched only when the path differs from lastBadHtml.
					// Otherwise empty metadata is used and the dialog shows the plain title.
					needCheckHtml = isNewStatus(item.getUri());	
					if (needCheckHtml) {
						pendingItem = item;
						PlaybackEventListener listener = new PlaybackEventListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(listener);
						metadataTask = task;
						task.execute(item.getUri());
					} else {
						TrackMetadata metadata = TrackMetadata.empty();
						postTrackInfo(item, metadata);
					}
				} else {
					pendingItem = item;
					TrackLoadListener listener = new TrackLoadListener(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						metadataTask = task;
						try {
							String filename = item.getUri();
							String folder = (playlist != null) ? playlist.getId() : null;
							// Assets sit under a folder named by the playlist id; for example, id
							// X and URI a.mp3 open X/a.mp3.
							if ((folder != null) && ! ("".equals(folder))) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new TrackInfoSetRunnable(this, item));
							}
						}
					} else {
						StreamFetchTask task = new StreamFetchTask(listener);
						metadataTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new TrackInfoErrorToastRunnable(this));
				}
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu items matching the stored shuffle and repeat
	 * modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		MenuItem sendToMenuItem = menu.findItem(R.id.shuffle_mode);
		if (sendToMenuItem != null) {
			SubMenu subMenu = sendToMenuItem.getSubMenu();
			if (subMenu != null) {
				ShuffleMode shuffle = getShuffleMode();
				int itemId = (shuffle == ShuffleMode.SEQUENTIAL)
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on;
				MenuItem item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu subMenu = repeatMenuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF: itemId = R.id.repeat_mode_off; break;
				case ONE_TRACK: itemId = R.id.repeat_mode_single; break;
				case ALL_TRACKS: itemId = R.id.repeat_mode_all; break;
				}
				MenuItem item = subMenu.findItem(itemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * For expandable lists, reads the manager's last status: EXPANDED re-runs the expansion, SAVED
	 * reloads the file with the 24-hour age limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145789_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
		    	expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
		    	loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Keeps the list state until onResume, where the list view applies it.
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
	 * Sets configurationChanging before delegating.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Also keeps the list state in the listState field. The keys written here are exactly those
	 * read back in onCreate and onRestoreInstanceState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is measured and written only while the dialog is showing.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollview = trackInfoView.findViewById(R.id.scrollview);
				if (scrollview != null) {
					scrollY = scrollview.getScrollY();
					outState.putInt("TrackInfoScrollY", scrollY);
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
	 * Binds to AudioService once per start and registers the three receivers, each only when its
	 * field is null so none is registered twice. It then refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeIndex);

		playerType = PodcastPreferences.getStreamType(this);

		// bindRequested prevents a new bind while an earlier one from here or from playTrack is
		// pending.
		if ((! connected) && (! bindRequested)) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
        if (audioServiceReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
        	filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
        	filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
        	filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio145789$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
        	filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio145789$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
            	registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
        	IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	filter.addAction("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	filter.addAction("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	filter.addAction("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	filter.addAction("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.ERROR");
        	filter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Audio145789$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, filter);
            }
        }

		updateSeekBar();
	}

	/**
	 * Reverses onStart: saves an expandable list unless the manager is saving or expanding,
	 * cancels the cache-state task, unbinds, and unregisters all receivers. It also drops the
	 * cached title view and seek bar, which updateSeekBar and setTrackTitle look up again later.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (! Audio145789_PlaylistManager.isSavingOrExpanding(this)) {
		    	savePlaylist();
			}
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		if (connected) {
			unbindService(audioConnection);
			connected = false;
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
		AudioService thisAudioService = audioService;
	}
	
}
