/*
 * Shows a fixed set of tracks, defined in resource arrays, as a list, and drives playback through
 * a bound AudioService using a ViewStub of music controls. The list's Playlist comes from one of
 * two places: Audio145690_PlaylistManager, which loads, expands and saves it in the background and
 * answers with broadcasts that PlaylistManagerReceiver handles, or a PlaylistBuilder that builds
 * it straight from the resources when it cannot be expanded. Player broadcasts reach
 * AudioServiceReceiver, which updates the seek bar, the play/pause buttons and the title, but only
 * while the service holds this activity's playlist. Shuffle and repeat modes live in a shared
 * preferences file and are copied into both the local playlist and the service's playlist. onStart
 * binds the service and registers every receiver, and onStop undoes each of these steps, so the
 * service fields and receivers exist only between those two calls.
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
 * A ListActivity that also serves as the click listener for each music control button that
 * setupMusicControls wires up; onClick tells the buttons apart by view id.
 */
public class Audio145690 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Context menu group ids. onCreateContextMenu uses the group to pick the action and uses the
	 * row's adapter position as the item id, and onContextItemSelected switches on the group.
	 */
	static final int GROUP_CONTEXT_RINGTONE = 1;
	static final int GROUP_CONTEXT_NOTIFICATION = 2;
	static final int GROUP_CONTEXT_ALARM = 3;
	static final int GROUP_CONTEXT_SHARE = 4;
	static final int GROUP_CONTEXT_TRACK_INFO = 6;
	static final int GROUP_CONTEXT_DOWNLOAD_AND_PLAY = 11;
	static final int GROUP_CONTEXT_DOWNLOAD = 12;
	static final int GROUP_CONTEXT_CANCEL_DOWNLOAD = 13;
	static final int GROUP_CONTEXT_PLAY_NO_LOAD = 14;
	static final int GROUP_CONTEXT_PLAY_LOAD = 15;
	static final int GROUP_CONTEXT_PAUSE = 16;
	static final int GROUP_CONTEXT_STOP = 17;
	static final int GROUP_CONTEXT_REWIND = 18;
	static final int GROUP_CONTEXT_DELETE = 19;

	private static boolean firstRun = true;

	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
	 * the "list" screen.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();

	private View trackInfoView;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper, and
	 * the action bar and share label use it after that.
	 */
	int themeStyle = -1;

	/**
	 * Null until the player service is connected and again after onDestroy; nearly every control
	 * path checks it before use.
	 */
	AudioService audioService;

	private ImageView backgroundImage;

	private AudioServiceReceiver audioServiceReceiver;

	private SetRingtoneReceiver setRingtoneReceiver;

	private Audio145690CacheStateTask cacheStateTask;

	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private StreamType listType = StreamType.STREAM;

	/**
	 * Track info dialog state. showTrackInfo fills these, onSaveInstanceState and onCreate carry
	 * them across recreation, and onPrepareDialog copies them into trackInfoView.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	AudioCacheService audioCacheService;

	boolean cacheServiceBound;

	/**
	 * One Toast is reused so that quick repeated messages replace the text instead of queuing
	 * several toasts.
	 */
	private Toast toast = null;

	/**
	 * Cleared in onStop after unbinding; onStart and playTrack read it to decide whether
	 * bindService is still needed.
	 */
	boolean isServiceBound = false;

	/**
	 * Set as soon as bindService is called, so a second onStart before the connection arrives does
	 * not bind twice; onStop resets it together with isServiceBound.
	 */
	private boolean bindRequested = false;

	/**
	 * These flags start true and this class never assigns them again; they gate the matching
	 * context menu entries and their handlers.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	/**
	 * Chooses between wiring up the ShareActionProvider and removing the share item in
	 * onCreateOptionsMenu.
	 */
	private boolean shareMenuEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Non-null only while the options menu has a refresh item; showProgress and hideProgress put a
	 * spinner on it or take it off.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Whether the options menu keeps the refresh item. It is true when the playlist can be
	 * expanded, and it is saved in the instance state.
	 */
	private boolean needRefreshAction;

	/**
	 * Remembers a showProgress call made before the menu existed, so onCreateOptionsMenu can start
	 * the spinner once refreshMenuItem is found.
	 */
	private boolean progressWhenReady;

	/**
	 * Result of Playlist.isExpandable for the track arrays. It decides whether the playlist goes
	 * through the manager (load, restart reload, save in onStop) or is built directly.
	 */
	private boolean playlistExpandable;

	/**
	 * Created when the activity is constructed, so posted runnables run on that thread's looper;
	 * track info results are posted through it.
	 */
	private final Handler handler = new Handler();

	private ServiceConnection playerConnection = new PlayerServiceConnection4(
			this);

	private ServiceConnection playlistConnection = new Audio145690CacheConnection(
			this);

	/**
	 * The item whose track info is being fetched. It is saved as a parcelable so a fetch can be
	 * restarted after recreation, and postTrackInfo clears it.
	 */
	AudioItem gettingTrackItem;

	/**
	 * The running track info fetch; onDestroy cancels it with interruption, and postTrackInfo
	 * clears the reference.
	 */
	InfoTask metadataTask;

	/**
	 * Marked volatile so a value written off the UI thread is seen by the UI thread; it is saved
	 * under the key "LastBad7Html" and compared against item URIs before a live stream fetch.
	 */
	volatile String lastBadHtml;

	/**
	 * Starts when the player is paused so the current time view blinks; stopProgressTimer stops it
	 * and makes the view visible again.
	 */
	ProgressTimer progressTimer = new ProgressTimer(
			new Audio145690BlinkRunnable(this));

	android.os.AsyncTask listUpdateTask;

	SeekBar seekBar;
	Playlist playlist;

	/**
	 * Builds the share text for an item. With a title it appends whichever of artist, album and
	 * year exist in parentheses, then the URI when the item allows it; without a title it uses
	 * only the URI. Example: title "Song", artist "A", no album, year "2000", URI not shared gives
	 * "Song (A, 2000)". The label is always passed through R.string.listening_to, even when it is
	 * empty.
	 */
	private String getTrackLabel(AudioItem item) {
		String label = "";

		if (item != null) {
			label = item.getTitle();
			// A missing or empty title skips the artist, album and year part completely, even when
			// those fields are set.
			if (label == null || label.length() <= 0) {
				String uri = item.getUri();

				if (uri == null || uri.length() <= 0) {
					label = "";
				} else {
					label = item.getUri();
				}
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					label += " (";
					if (hasArtist) {
						label += artist;
						if (hasAlbum) {
							label += ", " + album;
						}
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasAlbum) {
						label += album;
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasYear) {
						label += year;
					}
					label += ")";
				}

				// The URI is appended after the parentheses with one separating space, so "Song
				// (A)" becomes "Song (A) <uri>".
				if (item.shouldShareUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, label);
	}

	private int displayRotation = -1;

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the track is not a live stream, and a telephone is present when the type is TYPE_RINGTONE.
     * Each failed check shows a long toast and stops. When every check passes, SetRingtoneService
     * is started with the item, the playlist id as the folder, and the ringtone type, and its
     * answer comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int ringtoneType) {
        String status = Environment.getExternalStorageState();
        
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    // A live stream has no fixed file that could become a ringtone, so the request
                    // is refused and the toast names the requested sound type.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG).show();
                    } else {
                        // Only the phone ringtone needs telephony; notification and alarm sounds
                        // are still allowed on devices without a phone.
                        if (!hasTelephony() &&
                                ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this,
                                    SetRingtoneService.class);

                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM",
                                    item);
                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getId());
                            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
                                    ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
	}

	/**
	 * Asks the playlist manager service to read the saved JSON playlist, passing on the maximum
	 * age it accepts. The answer comes as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent loadIntent = new Intent(
				"com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.action.LOAD",
				null, this, Audio145690_PlaylistManager.class);

		loadIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145690_playlist.json");
		loadIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);

		startService(loadIntent);
	}

	/**
	 * Creates the PlaylistAdapter the first time and after that only swaps in the current
	 * playlist, so the ListView keeps its adapter. It then restores the scroll position that
	 * saveListPosition stored in the activity's own preferences.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist,
						R.layout.audio_list_row_audio145690);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(0);

			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);

				// The index and pixel offset come from the "listIndex" and "listTop" keys written
				// by saveListPosition, and both default to 0 (top of the list).
				this.getListView().setSelectionFromTop(index, top);
			}

			// On a fresh launch, start the first track when the service is
			// active, or paused on another playlist.
			if (freshLaunch && playlist != null && audioService != null) {
				boolean matches = playlist.isSamePlaylist(audioService.getPlaylist());

				// && binds tighter than ||, so this reads "stopped, or paused on a different
				// playlist". A service paused on this same playlist is left alone; a stopped
				// service starts track 0 whichever playlist it holds.
				if (audioService.isStopped() || audioService.isPaused()
						&& !matches) {
					playTrack(0);
				}
				// Cleared only when both the playlist and the service are present, so the
				// auto-start check runs once, on whichever call first has both.
				freshLaunch = false;
			}
		}
	}

	/**
	 * True when onCreate ran without saved state; updateListAdapter reads and clears it.
	 */
	boolean freshLaunch;

	/**
	 * Fills the track info fields from an item and optional Shoutcast metadata. With metadata, the
	 * song title follows the item title after a blank line, and the Shoutcast text lists online
	 * status, current and unique listeners, peak, maximum and bitrate on separate lines. Artist,
	 * album and year are always cleared, so onPrepareDialog hides those rows for items shown this
	 * way.
	 */
	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		String newline = System.getProperty("line.separator");

		// TrackMetadata.empty() is compared by reference, so only that instance counts as "no
		// metadata"; a different object with empty fields would still build the Shoutcast section.
		if (metadata != null && metadata != TrackMetadata.empty()) {

			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Any non-zero status counts as online.
			String online = metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline);
			trackInfoShoutcast = online + newline
					+ getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners()) + newline
					+ getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()) + newline
					+ getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()) + newline
					+ getString(R.string.metadata_bitrate,
							metadata.getBitrate());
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
	 * Clears the pending fetch state first, so an onSaveInstanceState that comes later does not
	 * save a finished item as still pending. It then hands the result to the handler's thread for
	 * display.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		metadataTask = null;
		gettingTrackItem = null;

		if (handler != null) {
			handler.post(new PlayQueuedTrackRunnable(this, item, metadata));
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache file for that
	 * URI exists on disk; an unbound cache service gives false even if the file exists.
	 */
	boolean isTrackCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Applies the mode to the local playlist, shuffling it when turned on, and then to the
	 * service's playlist. The service's playlist is reshuffled only when isSamePlaylist says it
	 * differs from the local one. The mode is stored under PLAYLIST_MODE for getPlaylistMode, and
	 * a toast is shown only when a non-empty message is given.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toast) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);

			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;

		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(shuffleMode);

			if (shuffleMode == ShuffleMode.SHUFFLE) {
				if (playlist != null ? !servicePlaylist.isSamePlaylist(playlist)
						: true) {
					servicePlaylist.shuffle();
				}
			}
		}

		// Update the indicator
		updateShuffleIndicator(shuffleMode);

		// The same preferences file as getPlaylistMode and getRepeatMode, so a value written here
		// is what those getters return next.
		SharedPreferences settings = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						shuffleMode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon.
	 */
	private void updateShuffleIndicator(ShuffleMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and the local playlist separately, because they may hold
	 * different Playlist objects, then updates the icon and stores the mode under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences settings = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE",
						repeatMode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * The pause button shows only when the caller says playback is active and the service holds
	 * this activity's playlist; otherwise play shows, so playback of some other playlist looks
	 * stopped here. Both buttons are looked up lazily and cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playing = isPlaying && isPlayingThisPlaylist();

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
	 * A null html gives false; a non-null html gives true unless it equals lastBadHtml, which
	 * includes the case where lastBadHtml is still null.
	 */
	private boolean isDifferentFromLastHtml(String html) {
		String lastHtml = lastBadHtml;

		return html != null && !html.equals(lastHtml);
	}

	/**
	 * Marks the track as current in the local playlist, hands that playlist to the service, turns
	 * auto-play off, and starts the service with the play action and TRACK_INDEX. If the service
	 * is not bound yet, the same intent is used to bind it; otherwise the seek bar is refreshed at
	 * once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

		if (getListAdapter().getItem(position) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());

			playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
			startService(playIntent);

			// Forces the title view to be looked up again.
			trackTitleView = null;

			if (!isServiceBound) {
				bindRequested = true;
				bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Brings a freshly loaded or expanded playlist into line with the service. Without a service
	 * playlist the new one is simply handed over. If the service holds the local playlist object,
	 * only the player state is copied. If it holds an equivalent playlist, the service's current
	 * item is looked up in the new list. If it holds an unrelated playlist, the method returns and
	 * the service is left as it is.
	 */
	void applyPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {

				if (servicePlaylist != playlist) {
					if (servicePlaylist.isSamePlaylist(newPlaylist)) {
						// Try to get the index of the current item in the
						// service.
						int position = servicePlaylist.getCurrentIndex();
						AudioItem oldItem = null;

						// If the new playlist's item at the service playlist
						// position and the current item of the service are
						// out of sync...
						if (position == -1 || !newPlaylist.isValidIndex(position)
								|| !AudioItem.isSame(
										newPlaylist.getItem(position),
										audioService.getCurrentItem())) {
							// grab the current item from the service,
							oldItem = audioService.getCurrentItem();

							// and look it up in the new playlist, first by
							// item and then by its uri.
							if (oldItem != null) {
								// Looks the item up first as an object and then by URI. Example:
								// the service was on item X at index 3, and after expansion X sits
								// at index 5 in the new list, so position becomes 5 and the new
								// playlist's current index is set to 5.
								position = newPlaylist.indexOf(oldItem);

								if (position == -1) {
									position = newPlaylist.indexOfUri(oldItem
											.getUri());
								}
							} else {
								position = -1;
							}
						}

						// When the lookup fails (-1), the new playlist keeps whatever current
						// index it already had.
						if (newPlaylist.isValidIndex(position)) {
							newPlaylist.setCurrentIndex(position);
						}
					} else {
						// The service playlist neither contains nor matches
						// the new playlist, so leave the service alone.
						return;
					}
				}

				// Copies the service's player state into the new playlist before the service takes
				// it over.
				newPlaylist.setPlayerState(audioService.getState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Does nothing for a null or empty message. The shared Toast is created on first use with
	 * empty text and is re-texted on every call after that.
	 */
	private void showToast(String toast) {
		if (toast != null && toast.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(toast);
				this.toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for error toasts; any other value
	 * throws IllegalArgumentException, and the callers here pass only those three constants.
	 */
	private String getRingtoneTypeName(int type) {
		String name;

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
			throw new IllegalArgumentException(
					"Invalid type: " + type);
		}

		return name;
	}

	private TextView timeTotalView;

	/**
	 * The view is looked up on first use and then cached; if the layout has no such view the text
	 * is silently dropped.
	 */
	private void setTimeTotal(String time) {
		if (this.timeTotalView == null) {
			this.timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (this.timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	TextView timeCurrentView;

	/**
	 * Same lazy lookup as setTimeTotal. The field is package-visible because stopProgressTimer
	 * also reads it.
	 */
	final void setTimeCurrent(String time) {
		if (this.timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (this.timeCurrentView != null) {
			this.timeCurrentView.setText(time);
		}
	}

	/**
	 * Builds an empty playlist with the same name as the directly built one in onCreate, with the
	 * current shuffle and repeat modes, and passes it to the manager through its static setter.
	 * The intent carries only resource ids for the file, title, description and type arrays, and
	 * the manager fills the playlist and saves it to the JSON file. The spinner runs until a
	 * PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast arrives.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145690_PlaylistManager.class);
		Playlist result = new PlaylistBuilder(this)
				.setName("Audio145690/playlist_609341_499528_145690")
				.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (result != null) {
			// The playlist goes through a static slot instead of the intent;
			// PlaylistManagerReceiver later reads the result back from the same slot.
			Audio145690_PlaylistManager.setCurrentPlaylist(result);
			expandIntent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145690_track_files);
			expandIntent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145690_track_titles);
			expandIntent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145690_track_descriptions);
			expandIntent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145690_track_types);
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					"Audio145690_playlist.json");
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(expandIntent);

			showProgress();
		} else {
			// If the builder returns null nothing is sent to the manager, and the list is redrawn
			// with whatever playlist it already had.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	private TextView trackTitleView;

	/**
	 * statusText is updated even when the view is missing, so the last title still goes into the
	 * instance state and is shown again in onCreate.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * The stored REPEAT_MODE wins and defaults to OFF. Enum.valueOf never returns null, so the
	 * fallbacks to the playlist, the service, and then OFF apply only when the preferences object
	 * itself is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;

		SharedPreferences settings = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			result = RepeatMode.valueOf(settings.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same lookup order as getRepeatMode but for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode result = null;

		SharedPreferences settings = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);

		if (settings != null) {
			result = ShuffleMode.valueOf(settings.getString(
					"PLAYLIST_MODE",
					ShuffleMode.SEQUENTIAL.name()));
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

	private boolean retainingConfig;

	/**
	 * ListView state passed from onSaveInstanceState through onRestoreInstanceState to onResume,
	 * which applies it once and clears it.
	 */
	private Parcelable listScrollState;

	/**
	 * Stores the index of the first visible row and the pixel offset of its top edge (0 when the
	 * list has no children), plus the playlist's player state and current index. The values go
	 * into the activity's own preferences, where updateListAdapter reads the two list values back.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences settings = getPreferences(0);

		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist
							.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio145690 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio145690 activity = this.activity;
		}
	}

	/**
	 * Inner class, so besides its activity field it also uses the outer instance's members
	 * directly. onStart registers it for five player broadcasts and onStop unregisters it. Every
	 * broadcast is ignored unless the service is playing this activity's playlist.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio145690 activity;

		public AudioServiceReceiver(Audio145690 activity) {
			super();
			this.activity = activity;
		}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (activity.isPlayingThisPlaylist()) {
                if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent
                            .getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
                    intent.getIntExtra(
                            "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
                    PlayerState playerState = PlayerState.valueOf(state);

                    // Each player state maps to one helper that sets the buttons, seek bar and
                    // blink timer for that state.
                    switch (playerState) {
                    case Preparing:
                        doPreparing();
                        break;
                    case Playing:
                        doPlaying();
                        break;
                    case Paused:
                        doPaused();
                        break;
                    case Stopped:
                        doStopped();
                        break;
                    default:
                        // Unused
                        break;
                    }

                    // After any state change the rows are redrawn so their markers follow the new
                    // player state.
                    BaseAdapter adapter = (BaseAdapter) activity
                            .getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
                    // seekBar is null after onStop until updateSeekBar or resetSeekBar finds it
                    // again, so position broadcasts that arrive before then are dropped.
                    if (seekBar != null) {
                        int position = intent.getIntExtra(
                                "com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);

                        seekBar.setProgress(position);
                        setTimeCurrent(TimeFormatter.format(position));
                    }
                } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED"
                        .equals(action)) {
                    String track = intent
                            .getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the "no track" string. Example: the service is stopped,
                    // the title shows "Song A" and "Song B" arrives, so the title becomes ""; when
                    // the title already shows "no track", "Song B" is displayed. In every other
                    // case the text is shown as it came.
                    if (track == null || track.length() == 0) {
                        track = getString(R.string.no_track);
                    } else if (audioService != null
                            && audioService.getState() == PlayerState.Stopped
                            && statusText != null
                            && !statusText.equals(getString(R.string.no_track))) {
                        // While stopped, a new text clears the shown title.
                        track = "";
                    }

                    setTrackTitle(track);
                } else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
                    // Not used
                } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
                    String message = intent
                            .getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");

                    // A broadcast without a message leaves the current title as it is.
                    if (message != null) {
                        setTrackTitle(message);
                    }
                }
            }
		}

		/**
		 * Resets the seek bar to 0:00, shows the play button, stops the blink, and blanks the
		 * title unless it already reads "no track".
		 */
		private void doStopped() {
			resetSeekBar();
			updatePlayPauseButtons(false);
			stopProgressTimer();
			
			if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
				setTrackTitle("");
			}
		}

		/**
		 * Paused keeps the current time on screen but starts the blink timer so the paused state
		 * is visible.
		 */
		private void doPaused() {
			updatePlayPauseButtons(false);
			startProgressTimer();
		}

		/**
		 * updateSeekBar reads duration and position from the service and, while playing, schedules
		 * progressRunnable.
		 */
		private void doPlaying() {
			Audio145690 activity = Audio145690.this;

			activity.updateSeekBar();
			activity.updatePlayPauseButtons(true);
			activity.stopProgressTimer();
		}

		/**
		 * The pause button shows already while preparing (true is passed), and the position is
		 * reset to 0:00 before the new track reports its own.
		 */
		private void doPreparing() {
			if (audioService != null) {
				setTrackTitle(audioService.getNowPlayingText());
			}
			updatePlayPauseButtons(true);
			stopProgressTimer();

			// Reset the seek bar
			if (seekBar != null) {
				seekBar.setProgress(0);
			}
			setTimeCurrent("0:00");
		}
	}

	/**
	 * Handles answers from the playlist manager service. LOADED and EXPANDED replace the local
	 * playlist with the manager's current one, NOT_LOADED falls back to expanding from resources,
	 * and an ERROR_EXPANDING status only stops the spinner.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio145690 activity;

		public PlaylistManagerReceiver(Audio145690 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced, so it compares the service's
				// playlist with the old local one: a service with no playlist, or one on the old
				// local list, gets the new list.
				boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService
								.getPlaylist().isSamePlaylist(playlist));

				// The preference modes override whatever modes the loaded file contained.
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getPlaylistMode();

				Playlist newPlaylist = Audio145690_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {
					Audio145690.this.playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					applyPlaylist(playlist);
					updateListAdapter(getListView());
					refreshIndicators();
					// Writes the freshly loaded playlist back, with the modes just applied,
					// through the manager.
					savePlaylist();

					if (updateService) {
						// update the service
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}

					Audio145690.this.updateSeekBar();

					// A paused service starts the progress timer, so the current time blinks.
					if (audioService != null && isPlayingThisPlaylist()
							&& audioService.getState() == PlayerState.Paused) {
						startProgressTimer();
					}
				}
			} else if ("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// When no saved playlist is available, the manager is asked to build one from the
				// resource arrays.
				expandPlaylist();
			} else if ("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean updateService = audioService != null
						&& (audioService.getPlaylist() == null || audioService
								.getPlaylist().isSamePlaylist(playlist));

				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getPlaylistMode();

				Playlist newPlaylist = Audio145690_PlaylistManager
						.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					applyPlaylist(playlist);
					updateListAdapter(getListView());
					refreshIndicators();

					if (updateService) {
						// update the service
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}

				// Runs whether or not the manager returned a playlist, so the spinner started by
				// expandPlaylist always stops here.
				hideProgress();
			} else if ("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Nothing to do
			} else if ("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusAsString = intent
						.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");

				if (statusAsString != null) {
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusAsString);

					// ERROR_EXPANDING is the only status acted on; it ends the spinner that
					// expandPlaylist started.
					switch (status) {
					case ERROR_EXPANDING:
						hideProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Called when playback prepares, plays or stops. Making the view visible matters because the
	 * blink may have left it hidden.
	 */
	void stopProgressTimer() {
		ProgressTimer timer = progressTimer;
		TextView currentView = timeCurrentView;

		// Stops the blinking and shows the time, only while the current time view exists.
		if (timer != null && currentView != null) {
			timer.stop();
			currentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * The seek bar is looked up again when missing, since onStop drops the reference; the time
	 * text resets even when no seek bar exists.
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
	 * Registered in onStart and unregistered in onStop for the two SetRingtoneService results.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio145690 activity;

		public SetRingtoneReceiver(Audio145690 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to do
			} else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to do
			}
		}
	}

	/**
	 * Reports a phone unless TelephonyManager says PHONE_TYPE_NONE; when the manager cannot be
	 * obtained the device is treated as having a phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		boolean hasPhone = true;

		if (telephonyManager != null) {
			hasPhone = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}

		return hasPhone;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, while the activity is still in the foreground.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            // Play always pushes the local playlist to the service first, so it starts this list
            // at its current index (0 when there is no playlist) even if the service was on
            // another playlist.
            case R.id.play: {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent playIntent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());

                    playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
                            0);
                    startService(playIntent);
                }
                break;
            }
            case R.id.pause: {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass()));
                }
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass()));
                }
                break;
            }
            case R.id.prev: {
                // When the service is on this playlist it moves to the previous track itself;
                // otherwise only the local cursor moves and the rows are redrawn to show the new
                // current track.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.next: {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        // AdvanceReason.MANUAL marks the step as a user action to Playlist.next.
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.indicator_shuffle_box: {
                // Toggles against the stored preference, not the playlist object, so the two
                // always flip together through setShuffleMode.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            }
            case R.id.indicator_repeat_box: {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
                // new mode.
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
                default:
                    break;
                }
                break;
            }
            default:
                break;
            }
        }
	}

	/**
	 * Inflates the music controls and hooks up their click listeners.
	 */
	private void setupMusicControls() {
		// The stub holds the music controls layout. Setting View.NO_ID keeps the ids from the
		// inflated layout, which the lookups below (track_title, play, pause, prev, next, the
		// indicator boxes) depend on.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);

			stub.setInflatedId(View.NO_ID);

			View view = stub.inflate();

			if (view != null) {
				TextView trackTitle = (TextView) view
						.findViewById(R.id.track_title);

				if (trackTitle != null) {
					try {
						// ColorParser.parse may throw IllegalArgumentException; the title then
						// keeps the color from its layout.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			} else {
				// If inflation gives no view the stub is hidden; the lookups below then find
				// nothing and no listeners are set.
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

		ImageButton button = (ImageButton) findViewById(R.id.prev);

		if (button != null) {
			button.setOnClickListener(this);
		}

		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
	}

	/**
	 * False whenever either the service or the local playlist is missing; otherwise isSamePlaylist
	 * decides.
	 */
	boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null ? playlist
				.isSamePlaylist(audioService.getPlaylist()) : false;
	}

	/**
	 * Last text passed to setTrackTitle. The receivers compare it with the "no track" string to
	 * decide whether to blank the title, and it is saved under "StatusText".
	 */
	String statusText;

	/**
	 * The menu item id is the row's adapter position from onCreateContextMenu; adding listOffset
	 * turns it into a playlist index. Example: with offset 0, a long press on row 4 acts on track
	 * 4. An id of -1, or an unknown group, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		int position = item.getItemId();

		if (position != -1) {
			position = listOffset + position;

			switch (item.getGroupId()) {
			case GROUP_CONTEXT_TRACK_INFO: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						gettingTrackItem = trackItem;
						// Showing the dialog leads to onPrepareDialog for
						// DIALOG_GETTING_TRACK_INFO, which starts the fetch for gettingTrackItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			}
			case GROUP_CONTEXT_NOTIFICATION: {
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case GROUP_CONTEXT_ALARM: {
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case GROUP_CONTEXT_RINGTONE: {
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case GROUP_CONTEXT_SHARE: {
				String label;

				Intent shareIntent = null;

				if (shareEnabled) {
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							label = getTrackLabel(trackItem);

							// Falls back to "listening to" with the app name when the item label
							// comes back empty.
							if (label.length() == 0) {
								label = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this,
												themeStyle));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, label);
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

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			}
			// Only cacheable, non-live tracks are downloaded. With the cache service bound the
			// request goes straight to it; otherwise the service is started with the DOWNLOAD
			// action. The third requestDownload argument and the AUTOPLAY extra are both true here
			// and both false in the plain download case.
			case GROUP_CONTEXT_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						if (trackItem.isCacheable()) {
							if (!trackItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.requestDownload(
											trackItem.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);

									intent.putExtra(
											"com.CyleRia.AghaniWarda.extra.FROM_URI",
											trackItem.getUri());
									intent.putExtra(
											"com.CyleRia.AghaniWarda.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			}
			case GROUP_CONTEXT_DOWNLOAD: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						if (trackItem.isCacheable()) {
							if (!trackItem.getTrackType().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.requestDownload(
											trackItem.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);

									intent.putExtra(
											"com.CyleRia.AghaniWarda.extra.FROM_URI",
											trackItem.getUri());
									intent.putExtra(
											"com.CyleRia.AghaniWarda.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
				}
				break;
			}
			case GROUP_CONTEXT_CANCEL_DOWNLOAD: {
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						audioCacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;
			}
			case GROUP_CONTEXT_PLAY_NO_LOAD: {
				playTrack(position);
				break;
			}
			case GROUP_CONTEXT_PLAY_LOAD: {
				playTrack(position);
				break;
			}
			case GROUP_CONTEXT_PAUSE: {
				// Pause and stop act only when the row is the current track of the playlist the
				// service holds, so a long press on another row does nothing.
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass()));
						}
					}
				}
				break;
			}
			case GROUP_CONTEXT_STOP: {
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(),
									null, this, audioService.getClass()));
						}
					}
				}
				break;
			}
			// For the playing track the player seeks to 0 and the stored cache progress is reset;
			// for any other track only the stored progress is reset, which needs the cache
			// service. Rows are redrawn only when one of these happened.
			case GROUP_CONTEXT_REWIND: {
				if (audioService != null && playlist != null) {
					boolean rewound = false;

					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(position), 0);
						}

						rewound = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItemUri(position), 0);

						rewound = true;
					}

					if (rewound) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case GROUP_CONTEXT_DELETE: {
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						// Deletes through the bound cache service when available, otherwise by
						// starting it with the DELETE action and the item's URI.
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(trackItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);

							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
									trackItem.getUri());
							startService(intent);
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
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Sets up the layout, controls, theme and action bar, then restores saved state, and last
	 * decides where the playlist comes from: an already running manager, a load of the saved file,
	 * or a direct build from resources.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		setupMusicControls();

		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(
					this.backgroundImage,
					getResources(),
					R.drawable.audio145690_background_image);
		}

		boolean trackInfoPending;

		if (savedInstanceState != null) {
			// Chained assignment: the restored flag goes both into the field and into a local used
			// below for trackInfoPending.
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState
					.getString("LastBad7Html");
			
			String message = "got mLastBad7Html: " + lastBadHtml;
			
			gettingTrackItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info counts as pending when a fetch was in progress or the dialog was open.
			trackInfoPending = gettingTrackItem != null ? true
					: wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");

			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		freshLaunch = savedInstanceState == null ? true : false;

		// When the manager is not already busy, an expandable list is loaded from the saved file;
		// a list that cannot be expanded is built from the resource arrays at once and shown
		// without the manager.
		if (!Audio145690_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145690_track_types,
					R.array.Audio145690_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;

				long maxPlaylistAge;

				// 86400000 ms is 24 hours. While track info is open or pending, 0 is passed as the
				// maximum age instead.
				if (!showingTrackInfo && !trackInfoPending) {
					maxPlaylistAge = 86400000L;
				} else {
					maxPlaylistAge = 0;
				}
				loadPlaylist(maxPlaylistAge);
			} else {
				playlist = new PlaylistBuilder(this).setName(
                        "Audio145690/playlist_609341_499528_145690")
                        .setTracks(this, R.array.Audio145690_track_files,
                                R.array.Audio145690_track_titles,
                                R.array.Audio145690_track_descriptions,
                                R.array.Audio145690_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setShuffleMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
				
                updateListAdapter(listView);
			}
		} else {
			// The manager is busy, as after recreation while it works; the saved state already
			// holds the expandable flag, so it is worked out again only on a fresh launch.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145690_track_types,
						R.array.Audio145690_track_files);
				needRefreshAction = playlistExpandable;
			}

			// Starts the spinner again for an expansion that is still running; when the menu is
			// not built yet this only sets progressWhenReady.
			if (Audio145690_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}

		// Makes the hardware volume keys change the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActionBarHelper.init(this);

		// Stores the display's current rotation in displayRotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * The adapter position (without listOffset) becomes each item's id, and onContextItemSelected
	 * adds the offset back. Nothing is added for an invalid index. A null item gets the generic
	 * header but still offers the sound and share entries, and the ringtone entry also needs
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem trackItem = playlist.getItem(position);
				if (trackItem != null) {
					menu.setHeaderTitle(trackItem.getTitle());
					menu.add(GROUP_CONTEXT_TRACK_INFO, info.position, 0,
							R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (ringtoneEnabled && hasTelephony()) {
					menu.add(GROUP_CONTEXT_RINGTONE, info.position, 0,
							R.string.audio_context_menu_ringtone);
				}
				if (notificationEnabled) {
					menu.add(GROUP_CONTEXT_NOTIFICATION, info.position, 0,
							R.string.audio_context_menu_notification_sound);
				}
				if (alarmEnabled) {
					menu.add(GROUP_CONTEXT_ALARM, info.position, 0,
							R.string.audio_context_menu_alarm_sound);
				}
				if (shareEnabled) {
					menu.add(GROUP_CONTEXT_SHARE, info.position, 0,
							R.string.audio_context_menu_share);
				}
			}
		}
	}

	static final int DIALOG_ABOUT_ID = 0;

	static final int DIALOG_TRACK_INFO = 2;

	static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Managed dialogs are created once per id and then reused, so the track info layout is
	 * inflated only here and kept in trackInfoView for onPrepareDialog and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case DIALOG_ABOUT_ID: {
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		}
		case DIALOG_TRACK_INFO: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Audio145690DialogOkListener(this))
					.setOnCancelListener(
							new Audio145690DialogCancelListener(this));

			dialog = builder.create();
			break;
		}
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Audio145690LoadingCancelListener(this));
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}

		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so the provider shares the track known
	 * at that moment. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * request made earlier is replayed once the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu
					.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running track info fetch with interruption, drops the service reference, and
	 * removes the background drawables so the bitmap is not held by the view.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		AudioService holdingForGarbageCollector = audioService;

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		gettingTrackItem = null;
		audioService = null;

		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * A tap plays the tapped row's playlist track; a negative offset position is skipped.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int positionExternal,
			long id) {
		int position = listOffset + positionExternal;
		if (position >= 0) {
			playTrack(position);
		}
		super.onListItemClick(l, v, positionExternal, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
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
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			result = true;
			break;
		}
		case R.id.goto_current_track: {
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		// The list position is saved first so updateListAdapter can restore it after expansion
		// replaces the playlist.
		case R.id.refresh: {
			saveListPosition();
			expandPlaylist();
			result = true;
			break;
		}
		case R.id.share: {
			startActivity(createShareIntent());
			result = true;
			break;
		}
		default: {
			break;
		}
		}

		// Returns at the first handler that reports the item as handled, and falls through to
		// ActionBarHelper and then super only when this switch did not.
		return result || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * The playlist to save is handed over through the manager's static slot before the service is
	 * started; the file name matches the one loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.action.SAVE",
				null, this, Audio145690_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                "Audio145690_playlist.json");
		Audio145690_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Runs on every pause so the scroll position survives even when the process is killed
		// afterwards.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * For the info dialog each section (heading, line and text) is shown only when its field is
	 * non-empty and hidden otherwise, so rows from a previous track never remain. For the loading
	 * dialog it starts the fetch that suits the kind of track.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}

				View heading = trackInfoView
						.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView value = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoArtist);
						value.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				value = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoAlbum);
						value.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				value = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoYear);
						value.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				value = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoShoutcast);
						value.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				value = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (value != null) {
						value.setText(trackInfoDescription);
						value.setVisibility(View.VISIBLE);
						ScrollView v = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (v != null) {
							// Posted to the scroll view so it runs after the new description has
							// been laid out.
							v.post(new Audio145690ScrollToPosition(this, v));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (value != null) {
						value.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Live streams use MetadataFetchTask on the URI, assets use MetadataLoadTask on an
			// asset file descriptor, and every other track uses StreamFetchTask on the URI. Each
			// stores its task in metadataTask so onDestroy can cancel it.
			AudioItem itemToLoad = gettingTrackItem;

			if (itemToLoad != null) {
				if (itemToLoad.getTrackType().isLiveStream()) {
					// This compares the item URI with lastBadHtml. When they are equal no
					// fetch starts and empty metadata is posted, which showTrackInfo treats as "no
					// metadata".
					if (isDifferentFromLastHtml(itemToLoad.getUri())) {
						gettingTrackItem = itemToLoad;
						Audio145690ItemLoadListener listener = new Audio145690ItemLoadListener(
								this, itemToLoad);

						MetadataFetchTask task = new MetadataFetchTask(listener);
						metadataTask = task;
						task.execute(itemToLoad.getUri());
					} else {
						postTrackInfo(itemToLoad, TrackMetadata.empty());
					}
				} else {
                    gettingTrackItem = itemToLoad;

                    Audio145690InfoLoadListener listener = new Audio145690InfoLoadListener(this, itemToLoad);

                    if (itemToLoad.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        metadataTask = task;
                        try {
                            String assetPath = itemToLoad.getUri();
                            String folderPath = (playlist != null) ? playlist.getId() : null;

                            // A non-empty playlist id becomes the asset folder. Example: id "x"
                            // and URI "a.mp3" open "x/a.mp3".
                            if (folderPath != null && !"".equals(folderPath)) {
                                assetPath = folderPath + "/" + assetPath;
                            }
                            task.execute(getAssets().openFd(assetPath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            metadataTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Audio145690ItemInfoDisplayer(this, itemToLoad));
                            }
                        }
                    } else {
                        StreamFetchTask task = new StreamFetchTask(listener);
                        metadataTask = task;
                        task.execute(itemToLoad.getUri());
                    }
				}
			} else {
				// With no item to load, for example after recreation without a pending fetch, an
				// error toast is posted instead.
				if (handler != null) {
					handler.post(new Audio145690TrackInfoErrorToast(this));
				}
			}
		}
	}

	/**
	 * Marks the submenu entries that match the stored shuffle and repeat modes before each
	 * display; any unexpected repeat mode marks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem listModeMenuItem = menu.findItem(R.id.shuffle_mode);

		if (listModeMenuItem != null) {
			SubMenu listModeMenu = listModeMenuItem.getSubMenu();

			if (listModeMenu != null) {
				ShuffleMode mode = getPlaylistMode();

				MenuItem itemToCheck = listModeMenu
						.findItem(mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);

				if (itemToCheck != null) {
					itemToCheck.setChecked(true);
				}
			}
		}

		MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);

		if (repeatModeMenuItem != null) {
			SubMenu repeatModeMenu = repeatModeMenuItem.getSubMenu();

			if (repeatModeMenu != null) {
				RepeatMode mode = getRepeatMode();

				int menuID;

				switch (mode) {
				case OFF:
					menuID = R.id.repeat_mode_off;
					break;
				case ALL_TRACKS:
					menuID = R.id.repeat_mode_all;
					break;
				case ONE_TRACK:
					menuID = R.id.repeat_mode_single;
					break;
				default:
					menuID = R.id.repeat_mode_off;
					break;
				}

				MenuItem itemToCheck = repeatModeMenu.findItem(menuID);

				if (itemToCheck != null) {
					itemToCheck.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// For an expandable list the manager's status decides how to refresh: EXPANDED expands
		// from resources again, SAVED loads the file with a one-day maximum age, and any other
		// status leaves the list as it is.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistManagerStatus = Audio145690_PlaylistManager.getStatus(this);

			if (playlistManagerStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistManagerStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Picked up by onResume, which runs after this call.
		listScrollState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listScrollState != null) {
			getListView().onRestoreInstanceState(listScrollState);
			listScrollState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set while the activity is being recreated for a configuration change; onPause sets it
		// back to false.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, any pending track info item, the track info fields and the
	 * flags that onCreate reads back. The dialog's scroll offset is captured only while the info
	 * dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listScrollState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listScrollState);

		if (gettingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View view = trackInfoView.findViewById(R.id.scrollview);
				if (view != null) {
					trackInfoScrollY = view.getScrollY();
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
		outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the player service once per start, registers each receiver only if it is not already
	 * registered, then refreshes the seek bar from whatever state the service has.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

		listType = PodcastPreferences.getStreamType(this);

		if (!isServiceBound && !bindRequested) {
			bindRequested = true;
			// The bind intent uses the START action with PLAYER_TYPE 0; BIND_AUTO_CREATE creates
			// the service if it is not running.
			Intent playIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this,
					AudioService.class);

			playIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);

			bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}

	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the cache state task,
	 * unbinds the player and unregisters all three receivers, so onStart can set everything up
	 * again later.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio145690_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		if (isServiceBound) {
			unbindService(playerConnection);
			isServiceBound = false;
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

		// Dropping these views makes the next updateSeekBar look them up again and reset the title
		// from the service.
		trackTitleView = null;
		seekBar = null;

		hideProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * Redraws both indicator icons from the stored preference values.
	 */
	void refreshIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	// Offset added to list positions; never changed here.
	private int listOffset;

	/**
	 * Without a refresh item yet, the request is remembered in progressWhenReady, and
	 * onCreateOptionsMenu starts the spinner later.
	 */
	private void showProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	final void hideProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Looks up the seek bar on every call. It is enabled only while the service plays this
	 * activity's playlist; its maximum becomes the duration, and a position or duration of -1
	 * shows as 0:00. While playing, progressRunnable is scheduled one second later, and a new
	 * change listener is set on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {

			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					int max = audioService.getDuration();
					int position;

					seekBar.setMax(max);
					// The title is refreshed from the service only when trackTitleView was
					// dropped, as playTrack and onStop do, so a title set by a broadcast is not
					// overwritten.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}

				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new PlayerSeekBarChangeListener(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	Runnable progressRunnable = new Audio145690ProgressUpdater(this);

	/**
	 * Prefers the service's now-playing text, unless it is empty or the "no track" string, with
	 * the shareable URI appended. Without a service track it uses the local playlist's current
	 * item. When the label is still empty it falls back to "listening to" with the app name.
	 */
	private Intent createShareIntent() {
		String label = "";

		if (audioService != null && audioService.hasTrack()) {
			String temp = audioService.getNowPlayingText();

			if (temp != null && temp.length() > 0
					&& !temp.equals(getString(R.string.no_track))) {
				label = getString(R.string.listening_to, temp);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (label.length() > 0) {
					label += " ";
				}
				label += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			label = getTrackLabel(playlist.getCurrentItem());
		}

		if (label.length() == 0) {
			label = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeStyle));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, label);

		return shareIntent;
	}

}
