/*
 * Shows one fixed playlist and drives the bound AudioService through command intents for play,
 * pause, stop, previous and next, and it also sets the shuffle and repeat modes. onCreate either
 * builds the playlist directly from the Audio145777 resource arrays or asks
 * Audio145777_PlaylistManager to load or expand it. The manager answers through
 * PlaylistManagerReceiver, which adopts the result and syncs it into the service, and service
 * broadcasts come back through AudioServiceReceiver to update the seek bar, times, title and
 * buttons. Skip buttons act on the service only while isPlayingPlaylist holds; otherwise they move
 * the screen's own current index. Row context menus set ringtones, share, open track info through
 * dialog 3 and then dialog 2, and manage the audio cache.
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

/**
 * Playlist screen with player controls. It binds to AudioService in onStart and unbinds in onStop,
 * and it registers its three receivers in onStart and drops them in onStop. Shuffle and repeat
 * modes live in the shared preferences file "com.CyleRia.AghaniWarda.AudioActivity"; the list
 * scroll position lives in the activity's own preferences.
 */
public class Audio145777 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * This is the screen's own playlist, which may be a different object from the service's; it is
	 * null until it is built in onCreate or delivered by the playlist manager.
	 */
	Playlist playlist;
	/**
	 * This connection is passed to bindService in onStart and playTrack, and unbound in onStop
	 * only when serviceBound is set.
	 */
	private ServiceConnection playbackConnection = new PlaybackConnection(this);
	/**
	 * Started when this playlist is paused and stopped on every other player state.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkTask(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask3(this);

	private ServiceConnection cacheConnection = new CacheConnection2(this);

	/**
	 * Static, so every instance of this screen shares it; onCreate uses it to decide whether the
	 * action bar shows home-as-up.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();
	private Audio145777$AudioServiceReceiver audioServiceReceiver;
	private Audio145777$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145777$PlaylistManagerReceiver playlistManagerReceiver;

	private static boolean sFirstLaunch = true;

	/**
	 * -1 means the theme is not resolved yet, and onCreate resolves it only in that case.
	 */
	int themeStyle = -1;
	private PlayerCacheSyncTask cacheStateTask;
	/**
	 * True only for a creation without saved state; updateList clears it after its first run with
	 * both a playlist and a service, so the first track is auto-played at most once.
	 */
	boolean autoPlayPending;

	/**
	 * Added to list and menu positions to turn them into playlist indices.
	 */
	private int listOffset;
	private MenuItem refreshMenuItem;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
	 * playlists and kept across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a refresh spinner requested before the menu item existed; onCreateOptionsMenu then
	 * shows it.
	 */
	private boolean progressPending;
	/**
	 * List view state taken from the saved bundle; onResume applies it once and clears it.
	 */
	private Parcelable listState;
	private boolean configChanging;
	/**
	 * True when the resource arrays describe a playlist that must be expanded. It makes the
	 * playlist load through the manager, be saved in onStop and be reloaded in onRestart.
	 */
	private boolean playlistExpandable;


	private StreamType playerType = StreamType.STREAM;
	private Toast toast = null;
	boolean serviceBound = false;
	/**
	 * Keeps onStart from binding a second time while a bind is still pending; onStop resets it
	 * together with serviceBound.
	 */
	private boolean bindRequested = false;
	/**
	 * These flags decide which context-menu actions are offered and carried out; shareMenuEnabled
	 * decides whether the options menu keeps its share item.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	boolean cacheServiceBound;


	/**
	 * Null until the service connection supplies it and again after onDestroy, so callers check it
	 * before use.
	 */
	AudioService audioService;
	/**
	 * The last text passed to setTrackTitle. It is kept in the saved state and compared against
	 * no_track by the receivers.
	 */
	String statusText;
	/**
	 * Whether the track info dialog is open; it is saved so a recreated screen reopens it with the
	 * same content.
	 */
	boolean showingTrackInfo;

	/**
	 * The view built for dialog 2. onPrepareDialog fills it, and onSaveInstanceState reads its
	 * scroll offset.
	 */
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * setTrackInfo fills these fields; they survive recreation through the saved state and fill
	 * dialog 2 in onPrepareDialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched while dialog 3 shows. It is saved as a Parcelable, and
	 * a restored non-null value marks a fetch in progress.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * The running metadata fetch; onDestroy cancels it.
	 */
	InfoTask metadataTask;
	/**
	 * The URI checked by isNewTrack; it is kept across recreation under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	android.os.AsyncTask expandTask;


	/**
	 * Created when the activity is constructed, so its posts run on that thread's looper, which is
	 * the UI thread for an activity.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;


	/**
	 * These views are looked up lazily; onStop sets trackTitleView and seekBar to null so they are
	 * found again after a restart.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageView backgroundImage;

	/**
	 * Null unless the cache service is connected; every cache action falls back to a service
	 * intent when it is null.
	 */
	AudioCacheService audioCacheService;

	// Builds the "listening to" text for a track, adding its details and optionally its URI
	private String getTrackLabel(AudioItem item) {
		String label;
		if (item != null) {
			label = item.getTitle();
			if (label != null && label.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				// Details go in parentheses after the title, comma-separated and in the order
				// artist, album, year. For example, title "Song", no artist, album "Best" and year
				// "1970" give "Song (Best, 1970)".
				if (hasArtist || hasAlbum || hasYear) {
					String details = label + " (";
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
					label = details + ")";
				}

				if (item.shouldShareUri()) {
					if (label.length() > 0) {
						label = label + " ";
					}
					label = label + item.getUri();
				}

			} else {
				// With no title the label is the URI, or empty if there is none.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					label = item.getUri();
				} else {
					label = "";
				}
			}

		} else {
			label = "";
		}

		// The label is always wrapped in the listening_to template, so the result is that
		// template's text, not the bare label.
		return getString(R.string.listening_to, label);
	}

	private void setRingtone(int position, int ringtoneType) {
		// The checks run in order: external storage mounted, playlist present, valid index, not a
		// live stream, then telephony for the ringtone type. The first one that fails shows its
		// own toast.
		String storageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem ringtone = null;

			if (playlist != null) {
				if (playlist.isValidIndex(position)) {
					ringtone = playlist.getItem(position);
				}

				if (ringtone != null) {
					if (ringtone.getTrackType().isLiveStream()) { // LiveStream
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

					} else {
						// A notification or alarm sound can be set on any device, but a ringtone
						// only where isCallingSupported holds.
						if (isCallingSupported() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							// The work runs in SetRingtoneService, which receives the item, the
							// playlist id as folder and the type; its result is broadcast to
							// SetRingtoneReceiver.
							Intent setSoundService = new Intent(this, SetRingtoneService.class);
							setSoundService.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", ringtone);
							setSoundService.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
							setSoundService.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(setSoundService);

						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}

				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}

		} else {
			// getRingtoneTypeName throws IllegalArgumentException for any type other than
			// ringtone, notification or alarm.
			Toast.makeText (this,
							getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		// The manager replies with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; maxAgeMillis is passed
		// through to the manager unchanged.
		Intent loader = new Intent("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.action.LOAD", null, this,
				Audio145777_PlaylistManager.class);
		loader.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145777_playlist.json");
		loader.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loader);
	}

	void updateList(ListView listView) {
		if (listView != null) {
			// Set up list adapter
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145777));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Restores the scroll position written by saveListPosition; with nothing stored, both
			// values default to 0, which is the top of the list.
			SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
			if (sharedPrefs != null) {
				int listIndex = sharedPrefs.getInt("listIndex", 0);
				int listTop = sharedPrefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Auto-play the first track only when the activity is created without saved state
			if (autoPlayPending && playlist != null && audioService != null) {
				// For example, if the service is stopped, track 0 plays; if it is paused on
				// another playlist, track 0 plays; if it is paused on this playlist, it stays
				// paused.
				boolean isPlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingPlaylist)) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	// Fills the track info fields from the item and, for live streams, from the stream metadata
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The check is a reference comparison with TrackMetadata.empty(), and a null metadata also
		// counts as none.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, item title "Radio" with song title "Tune" gives "Radio", two line
				// separators, then "Tune".
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Builds five lines: the online or offline status, the current and unique listeners,
			// the peak listeners, the maximum listeners and the bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those sections
		// for track info built by this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void showTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The fetch is marked finished, and the dialog switch is posted to the handler so it runs
		// on the UI thread.
		gettingTrackInfoItem = null;
		metadataTask = null;
		if (handler != null) {
			handler.post(new PlayItemTask(this, item, metadata));
		}
	}


	private void setShuffleMode(ShuffleMode shuffleMode, String toastString) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
			// Only the SHUFFLE mode reorders the playlist; switching back to SEQUENTIAL keeps the
			// current order.
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist ap = null;
		if (audioService != null) {
			ap = audioService.getPlaylist();
		}

		if (ap != null) {
			ap.setShuffleMode(shuffleMode);
			// The service's playlist is shuffled only when its order differs from the screen's. If
			// both are the same object, the shuffle above already applies and it is not shuffled
			// twice.
			if (shuffleMode == ShuffleMode.SHUFFLE && (playlist == null || !ap.hasSameOrder(playlist))) {
				ap.shuffle();
			}
		}

		updateShuffleIndicator(shuffleMode);

		// Save in a persistent state
		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	void updateShuffleIndicator(ShuffleMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
				case SEQUENTIAL:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				// Any mode other than SHUFFLE shows the shuffle-off icon.
				default:
					shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastString) {
		// The new mode goes to both the service and the screen's playlist, so it applies whichever
		// one is playing.
		if (audioService != null) audioService.setRepeatMode(repeatMode);
		if (playlist != null) playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);

		// Save in a persistent state
		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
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

	// Shows the pause button while this playlist is playing, otherwise the play button
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = false;
		// The pause button shows only when playing is true and the service holds this playlist;
		// any other case shows the play button.
		if (playing && isPlayingPlaylist()) {
			showPause = true;
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	boolean isCached(String uri) {
		// This is false without a cache service or with an empty URI; otherwise it checks that the
		// cache file exists on disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	boolean isNewTrack(String html) {
		// null is never new. Any other value is new unless it equals lastBadHtml.
		boolean result = false;
		if (html != null && !html.equals(lastBadHtml)) {
			result = true;
		}
		return result;
	}

	void playTrack(int position) {
		if (playlist != null) {
			// The position is used both as the playlist index and as the adapter position, so
			// callers must already have added listOffset.
			playlist.setCurrentIndex(position);
		}

		// Requires the list adapter set by updateList; a null item skips all playback.
		AudioItem selectedTrack = (AudioItem)getListAdapter().getItem(position);
		if (selectedTrack != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// The service gets this playlist before the play intent, so TRACK_INDEX refers to
				// this playlist.
				audioService.setAutoPlay(false);

				Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
				startService(playIntent);

				// Force the title change
				trackTitleView = null;

				// Binding reuses the play intent. When the screen is already bound, the seek bar
				// is refreshed at once instead.
				if (!serviceBound) {
					// Attach to audio service if we are not yet attached
					bindRequested = true;
					bindService(playIntent, playbackConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}

	}

	// Hands the new playlist to the service, keeping the track it is playing selected
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// Index matching runs only when the service holds a different object; if the
				// playlists do not match, the method returns and the service keeps its playlist.
				if (currentPlaylist != playlist) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int playingPos = currentPlaylist.getCurrentIndex();
					// The service's index is kept if the new playlist has the same item there;
					// otherwise the item is found by identity and then by URI. For example, if the
					// playing item sits at index 3 in the old list and at index 5 in the new one,
					// the current index becomes 5.
					if (playingPos == -1 || !newPlaylist.isValidIndex(playingPos)
							|| !AudioItem.isSame(newPlaylist.getItem(playingPos), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							playingPos = newPlaylist.indexOf(currentItem);
							if (playingPos == -1) {
								playingPos = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							playingPos = -1;
						}
					}
					if (newPlaylist.isValidIndex(playingPos)) {
						newPlaylist.setCurrentIndex(playingPos);
					}
				}

				// The new playlist takes the service's player state, so the list rows show the
				// right state once the service holds it.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// A service with no playlist receives the new one directly, without any index
			// matching.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String newText) {
		if (newText != null && newText.length() > 0) {
			// One Toast is created and reused, so a quick second message replaces the text of the
			// first instead of queueing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(newText);
				toast.show();
			}
		}
	}

	private void setTimeTotal(String formattedTotal) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(formattedTotal);
		}
	}


	private String getRingtoneTypeName(int type) {
		String name = null;
		// Only the three RingtoneManager types have names; any other value throws.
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

	final void setTimeCurrent(String formattedTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(formattedTime);
		}
	}

	final void expandPlaylist() {
		Intent expander = new Intent("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio145777_PlaylistManager.class);
		// An empty playlist with the fixed name and the current modes is handed to the manager,
		// which fills it from the four resource arrays and saves it after expanding.
		Playlist playlist2 = new PlaylistBuilder(this).setName("Audio145777/playlist_609341_499528_145777")
				.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName()).build();

		if (playlist2 != null) {
			Audio145777_PlaylistManager.setCurrentPlaylist(playlist2);
			expander.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145777_track_files);
			expander.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145777_track_titles);
			expander.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145777_track_descriptions);
			expander.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145777_track_types);
			expander.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145777_playlist.json");
			expander.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expander);
			// The spinner is shown until PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or
			// ERROR_EXPANDING.
			showRefreshProgress();
		} else {
			// If the builder gives no playlist, a toast is shown and the existing playlist is
			// shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the text still survives
		// recreation.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			// The stored value must be a RepeatMode constant name, because valueOf rejects any
			// other string; OFF is used when the key is absent.
			repeatMode = RepeatMode.valueOf(sharedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;

		SharedPreferences sharedPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPrefs != null) {
			// The stored value must be a ShuffleMode constant name; SEQUENTIAL is used when the
			// key is absent.
			shuffleMode = ShuffleMode.valueOf(sharedPrefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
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

	private void saveListPosition() {
		// Saves the first visible row and the pixel offset of its top. For example, row 7 scrolled
		// 30 pixels off the top gives listIndex 7 and listTop -30, which setSelectionFromTop
		// restores exactly.
		int listIndex = getListView().getFirstVisiblePosition();

		int listTop = 0;
		View listviewItem = getListView().getChildAt(0);
		if (listviewItem != null) {
			listTop = listviewItem.getTop();
		}

		SharedPreferences sharedPrefs = getPreferences(MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}


	final boolean isPlayingPlaylist() {
		// Matching uses isSamePlaylist, not reference identity, so a reloaded copy of this
		// playlist still counts as playing.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean isCallingSupported() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Without a TelephonyManager the device is treated as able to make calls; a phone type of
		// NONE means it is not.
		if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		} else {
			return false;
		}
	}

	private Intent buildShareIntent() {
		String shareString = "";

		// The text comes from the service's now-playing text plus a shareable URI; failing that,
		// from the label of the screen's current item; failing both, from the app name. A
		// now-playing text equal to no_track is skipped.
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				shareString = getString(R.string.listening_to, trackName);
			}
			AudioItem current = audioService.getCurrentItem();
			if (current != null && current.shouldShareUri()) {
				if (shareString.length() > 0) {
					shareString += " ";
				}
				shareString += current.getUri();
			}

		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareString = getTrackLabel(playlist.getCurrentItem());
		}

		if (shareString.length() == 0) {
			shareString = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);
		return shareIntent;
	}

	private void showRefreshProgress() {
		// Without a menu item yet, the request is remembered, and onCreateOptionsMenu shows the
		// spinner once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateSeekBar() {
		// The view is looked up on every call, since onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless the service holds this playlist, so a drag cannot seek
			// another screen's track.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is filled only when the view has not been looked up yet, for
					// example after playTrack set it to null.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// Set the seekbar position, and the corresponding time strings
					int seekPosition = audioService.getPosition();
					// A position or duration of -1 is shown as 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						setTimeTotal(TimeFormatter.format(totalDuration));
					} else {
						setTimeTotal("0:00");
					}

					if (audioService.isPlaying()) {
						// The progress updater is scheduled one second ahead, and only while audio
						// is actually playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener12(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent saver = new Intent("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.action.SAVE", null, this,
				Audio145777_PlaylistManager.class);
		// The SAVE intent carries only the file name, so the playlist to write is handed over
		// through setCurrentPlaylist before the service starts.
		saver.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145777_playlist.json");
		Audio145777_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saver);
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
	public void onClick(View v) {
		if (v != null) {

			int id = v.getId();

			if (id == R.id.play) {
				// Play always hands this playlist to the service, even if another one was playing,
				// and starts at the screen's current index, or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					int nextTrackIndex = 0;
					if (playlist != null) {
						nextTrackIndex = playlist.getCurrentIndex();
					}
					playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", nextTrackIndex);

					playIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}

			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}

			} else if (id == R.id.prev) {
				// When the service holds this playlist it skips the track itself; otherwise only
				// the screen's current index moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);

				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);

				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}

			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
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
				}

			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		// Item ids are list positions set in onCreateContextMenu; listOffset turns them into
		// playlist indices, and an id of -1 goes straight to super.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;

			// The group id picks the action: 1, 2 and 3 set sounds, 4 shares, 6 opens track info,
			// 14 and 15 play, 11 and 12 download, 13 cancels a download, 19 deletes the cached
			// file, and 16 to 18 act on the current track.
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneAllowed) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareAllowed) {
						Intent shareIntent = null;

						if (playlist != null) {
							AudioItem item2 = playlist.getItem(index);
							if (item2 != null) {

								// Form the text string
								String extraText = getTrackLabel(item2);
								// The label is always wrapped in the listening_to template, so the
								// app-name text is used only if that template itself yields an
								// empty string.
								if (extraText.length() == 0) {
									extraText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeStyle));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, extraText);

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
				case 6:
					if (playlist != null) {
						AudioItem trackInfoItem = playlist.getItem(index);
						if (trackInfoItem != null) {
							trackInfoItem.getTrackType().isLiveStream();
							// Dialog 3 shows a progress spinner, and its onPrepareDialog starts
							// the fetch for this item.
							gettingTrackInfoItem = trackInfoItem;
							showDialog(3);
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				case 11:
					// Group 11 downloads with autoplay and group 12 without. Live streams and
					// non-cacheable items are skipped, and without a bound cache service the same
					// request goes out as a DOWNLOAD intent.
					if (playlist != null) {
						AudioItem nextItem = playlist.getItem(index);
						if (nextItem != null) {
							if (nextItem.isCacheable()) {
								if (!nextItem.getTrackType().isLiveStream()) { // not a live stream
									if (audioCacheService != null) {
										audioCacheService.requestDownload(nextItem.getUri(), false, true);
									} else {
										Intent addFileIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										addFileIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", nextItem.getUri());
										addFileIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
										startService(addFileIntent);
									}
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem lastItem = playlist.getItem(index);
						if (lastItem != null) {
							if (lastItem.isCacheable()) {
								if (!lastItem.getTrackType().isLiveStream()) { // not a livestream
									if (audioCacheService != null) {
										audioCacheService.requestDownload(lastItem.getUri(), false, false);
									} else {
										Intent addFileIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
										addFileIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", lastItem.getUri());
										addFileIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
										startService(addFileIntent);
									}
								}
							}
						}
					}
					break;
				case 19:
					// Deletes the item's cached file, through the bound service or else through a
					// DELETE intent.
					if (playlist != null) {
						AudioItem deleteItem = playlist.getItem(index);
						if (deleteItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(deleteItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", deleteItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem downloadItem = playlist.getItem(index);
						if (downloadItem != null) {
							audioCacheService.cancelDownload(downloadItem.getUri());
						}
					}
					break;
				case 16:
					// Groups 16 and 17 act only when the row is the current track of the playlist
					// the service holds; they send pause and stop, with autoplay off.
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent resumeIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(resumeIntent);
						}
					}
					break;
				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);

							Intent stopResumeIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(stopResumeIntent);
						}
					}
					break;
				case 18:
					// Rewinds to 0 in the service when the row is playing, and resets the saved
					// cache progress in any case where a cache service is bound; the list is
					// redrawn only if one of these happened.
					if (audioService != null && playlist != null) {
						boolean updated = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
							updated = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							updated = true;
						}

						if (updated) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// Inflate the controls including the "now playing" text
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);

			View inflatedView = stub.inflate();
			if (inflatedView == null) {
				stub.setVisibility(View.GONE);

			} else {
				// Change text color of now playing title
				TextView titleView = (TextView) inflatedView.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// If the color cannot be parsed, the default text color stays.
						titleView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}

		// Set up click listeners for the controls here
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

		// Set up indicator listeners here


		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		// Set up action bar
		if (themeStyle == -1) {
			themeStyle = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}


		// Set up list and enable context menu for list
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Show background image for the player portion
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145777_background_image);
		}

		// Set up saved instance state if applicable
		boolean needNewMetadataTask = false;
		// Restores the dialog and track info state written by onSaveInstanceState, under the same
		// keys.
		if (savedInstanceState != null) {
			// Restore display of the track info dialog
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			String debugStr = "got mLastBad7Html: " + lastBadHtml;

			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved item means a track info fetch was under way, which makes the load below
			// ignore cache age.
			if (gettingTrackInfoItem != null) {
				needNewMetadataTask = true;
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

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		autoPlayPending = (savedInstanceState == null);


		// Get playlist and load it if applicable
		if (!Audio145777_PlaylistManager.isLoadingOrExpanding(this)) {

			// Determine if we need to expand the playlist
			playlistExpandable =  Playlist.isExpandable(this, R.array.Audio145777_track_types, R.array.Audio145777_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The load allows a playlist up to 86400000 ms (24 hours) old. While track info is
				// showing or pending, it passes 0 instead.
				boolean loadOnlyIfOld = showingTrackInfo || needNewMetadataTask;
				loadPlaylist(!loadOnlyIfOld ? 86400000L : 0);
			} else {
				// Build the predefined playlist, and show it in the list
				playlist = new PlaylistBuilder(this).setName("Audio145777/playlist_609341_499528_145777")
						.setTracks(this, R.array.Audio145777_track_files, R.array.Audio145777_track_titles,
								R.array.Audio145777_track_descriptions, R.array.Audio145777_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName()).build();
				updateList(listView);
			}

		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145777_track_types,
											R.array.Audio145777_track_files);
				needRefreshAction = playlistExpandable;

			}

			// If an expansion from an earlier instance is still running, the spinner is shown
			// again.
			if (Audio145777_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}



		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

		ActionBarHelper.init(this);

		// Records the display rotation at creation time.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Menu item ids store the list position, not the playlist index, so onContextItemSelected
		// adds listOffset again.
		int index = info.position + listOffset;


		// Note: only add menu item if it is relevant and functional
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem menuItem = playlist.getItem(index);
			if (menuItem != null) {
				menu.setHeaderTitle(menuItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed) {
				if (isCallingSupported()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}


	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			// Dialog 3 is the progress shown while track info loads, dialog 2 shows the info, and
			// dialog 0 is the about box.
			case 3:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);

				progressDialog.setOnCancelListener(new CancelLoadListenerCopy(this));
				break;
			case 2:
				// The view is kept in trackInfoView so that onPrepareDialog and
				// onSaveInstanceState can reach its fields.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ClickResetListenerCopy(this))
						.setOnCancelListener(new CancelResetListenerCopy(this)).create();
				break;
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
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
				ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so it carries the text
					// as it was at that moment.
					actionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh action is only kept when it is needed
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}


		return super.onCreateOptionsMenu(menu);
	}


	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService ap = audioService;

		// Cancels any metadata fetch and drops the service reference and the background drawables.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}


	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Negative positions are ignored; the others become playlist indices and start playback.
		int currItemPosition = listOffset + position;
		if (currItemPosition >= 0) {
			playTrack(currItemPosition);
		}

		super.onListItemClick(listView, v, position, id);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;

			case R.id.refresh:
				// The scroll position is saved before re-expanding, so updateList can restore it
				// when the new playlist arrives.
				saveListPosition();
				expandPlaylist();
				break;

			case R.id.share:
				startActivity(buildShareIntent());
				break;

			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				// These cases return false, so the event still reaches ActionBarHelper and super
				// after the mode is set.
				result = false;
				break;

			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				result = false;
				break;

			case R.id.repeat_mode_off:
				// Repeat items are handled here only when a playlist exists; otherwise they fall
				// through to the helpers.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				} else {
					result = false;
				}
				break;

			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				} else {
					result = false;
				}
				break;

			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				} else {
					result = false;
				}
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService ap = audioService;
				}
				// This always shows the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				result = false;
		}


		// Unhandled items go to ActionBarHelper first, then to the superclass.
		if (!result) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				result = true;
			} else {
				result = super.onOptionsItemSelected(item);
			}
		}
		return result;
	}


	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause, so a reload can restore it.
		saveListPosition();
		configChanging = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// For dialog 2, each section is shown with its heading and divider only when its text is
		// non-empty; the title falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);

						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					View artistHead = trackInfoView.findViewById(R.id.artist_heading);
					View artistDivider = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHead != null) {
							artistHead.setVisibility(View.VISIBLE);
						}
						if (artistDivider != null) {
							artistDivider.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHead != null) {
							artistHead.setVisibility(View.GONE);
						}
						if (artistDivider != null) {
							artistDivider.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

					View albumHead = trackInfoView.findViewById(R.id.album_heading);
					View albumDivider = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHead != null) {
							albumHead.setVisibility(View.VISIBLE);
						}
						if (albumDivider != null) {
							albumDivider.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHead != null) {
							albumHead.setVisibility(View.GONE);
						}
						if (albumDivider != null) {
							albumDivider.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHead = trackInfoView.findViewById(R.id.year_heading);
					View yearDivider = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHead != null) {
							yearHead.setVisibility(View.VISIBLE);
						}
						if (yearDivider != null) {
							yearDivider.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHead != null) {
							yearHead.setVisibility(View.GONE);
						}
						if (yearDivider != null) {
							yearDivider.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}


					View shoutcastHead = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastDivider = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHead != null) {
							shoutcastHead.setVisibility(View.VISIBLE);
						}
						if (shoutcastDivider != null) {
							shoutcastDivider.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHead != null) {
							shoutcastHead.setVisibility(View.GONE);
						}
						if (shoutcastDivider != null) {
							shoutcastDivider.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHead = trackInfoView.findViewById(R.id.description_heading);
					View descriptionDivider = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHead != null) {
							descriptionHead.setVisibility(View.VISIBLE);
						}
						if (descriptionDivider != null) {
							descriptionDivider.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// The scroll is posted so it runs after the dialog lays out its
								// text.
								scrollView.post(new ScrollToTaskCopy(this, scrollView));
							}
						}
					} else {
						if (descriptionHead != null) {
							descriptionHead.setVisibility(View.GONE);
						}
						if (descriptionDivider != null) {
							descriptionDivider.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}

		} else if (id == 3) {
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				// A live stream is fetched only when isNewTrack accepts its URI; otherwise the
				// dialog moves on with empty metadata.
				if (item.getTrackType().isLiveStream()) {
					// A live stream is fetched only when its URI differs from lastBadHtml.
					// Otherwise the info is shown with empty metadata.
					if (isNewTrack(item.getUri())) {
						gettingTrackInfoItem = item;
						ItemErrorListenerCopy listener = new ItemErrorListenerCopy(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						metadataTask = fetchTask;
						fetchTask.execute(item.getUri());
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					gettingTrackInfoItem = item;
					TrackInfoCallbackCopy listener = new TrackInfoCallbackCopy(this, item);
					// An asset is opened from the playlist id folder when there is one, for
					// example "folder/file.mp3"; if it cannot be opened, the fetch state is
					// cleared and TrackStartTaskCopy is posted instead.
					if (item.isAsset()) {
						MetadataLoadTask assetTask = new MetadataLoadTask(listener);
						metadataTask = assetTask;
						try {
							final String filename = item.getUri();
							String playlistFolder = playlist != null ? playlist.getId() : null;
							String url = filename;
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								url = playlistFolder + "/" + filename;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(url);
							assetTask.execute(assetFd);

						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackStartTaskCopy(this, item));
							}
						}

					} else {
						// Any other item is fetched as a stream from its URI.
						StreamFetchTask streamTask = new StreamFetchTask(listener);
						metadataTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// With no item to fetch, an error task is posted to the handler.
				handler.post(new TrackInfoErrorTaskCopy(this));
			}
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Check the correct shuffle mode
		MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeMenu != null) {
			SubMenu shuffleModeMenu2 = shuffleModeMenu.getSubMenu();
			if (shuffleModeMenu2 != null) {
				// The checked submenu items follow the modes stored in preferences, not the
				// playlist objects.
				ShuffleMode shuffleMode = getShuffleMode();
				MenuItem item = shuffleModeMenu2.findItem(shuffleMode == ShuffleMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}

		// Check the correct repeat mode
		MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
		if (repeatModeMenu != null) {
			SubMenu repeatModeMenu2 = repeatModeMenu.getSubMenu();
			if (repeatModeMenu2 != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatModeMenuItemId;
				switch (repeatMode) {
					case OFF:
						repeatModeMenuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatModeMenuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatModeMenuItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatModeMenuItemId = R.id.repeat_mode_off;
				}
				MenuItem item = repeatModeMenu2.findItem(repeatModeMenuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are refreshed on restart: EXPANDED re-expands, SAVED reloads
		// with a 24-hour maximum age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus playlistStatus = Audio145777_PlaylistManager.readStatus(this);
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

		// The list state is only kept here; onResume applies it after the adapter exists.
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
		// Marks a configuration change; onPause clears the flag again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The keys written here must match those read in onCreate and onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save the track info and the progress dialog if needed
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the track info dialog is open.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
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

		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

		playerType = PodcastPreferences.getStreamType(this);

		// Binds once per start; BIND_AUTO_CREATE creates the service if it is not running.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent playIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(playIntent, playbackConnection, BIND_AUTO_CREATE);
		}



		// Each receiver is created and registered only while its field is null, so a second
		// onStart never registers it twice.
		if (audioServiceReceiver == null){

			IntentFilter audioActionFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			audioActionFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioActionFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			audioActionFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			audioActionFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			audioActionFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio145777$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioActionFilter);
			}
		}


		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio145777$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145777.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio145777$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}

		}

		// Brings the seek bar and buttons up to date with the service's current state.
		updateSeekBar();


	}


	@Override
	protected void onStop() {
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving or
		// expanding.
		if (playlistExpandable && !Audio145777_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		// Unbind from the service
		if (serviceBound) {
			unbindService(playbackConnection);
			this.serviceBound = false;
			this.bindRequested = false;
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

		// The cached views are dropped so they are looked up afresh, and the spinner is cleared,
		// before the next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService ap = audioService;
	}

}
