/*
 * Shows a fixed audio playlist as a list and drives a bound AudioService to play it. The playlist
 * is either built directly from resource arrays or, when those need expanding, loaded or expanded
 * by Audio145704_PlaylistManager, which exchanges it through static getPlaylist and setPlaylist
 * and answers by broadcast. onStart binds the service and registers three receivers that copy
 * service and manager events into this screen; onStop saves the playlist, unbinds and unregisters
 * them. Shuffle and repeat modes live in shared preferences and are pushed to both the activity's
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
 * Implements View.OnClickListener so that one onClick handles the transport and mode controls
 * wired up in onCreate.
 */
public class Audio145704 extends SherlockListActivity implements View.OnClickListener {
	private static boolean autoPlayEnabled = true;
	private CacheStatusTask3 cacheStateTask;
	private View trackInfoView;
	/**
	 * Track info text for dialog 2, filled by applyTrackMetadata, shown by onPrepareDialog and
	 * kept across recreation through the instance state bundle.
	 */
	int trackInfoScrollY;
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear,
			trackInfoShoutcast, trackInfoDescription;
	/**
	 * Track whose info dialog 3 is fetching. It is set from the context menu, saved as
	 * GettingTrackInfo so a recreated activity knows a request was under way, and cleared when
	 * results arrive.
	 */
	AudioItem pendingTrack;
	/**
	 * Background metadata task currently running, if any; cancelled in onDestroy.
	 */
	InfoTask trackInfoTask;
	/**
	 * Restored from and saved to the instance state; isNewErrorPage treats a live-stream URI equal
	 * to it as already seen, and no fetch is started.
	 */
	volatile String lastErrorPage;

	/**
	 * True when the resource arrays need expanding by the playlist manager. It decides between
	 * loading through the manager and building the playlist directly, and whether onStop saves it.
	 */
	private boolean playlistExpandable;

	/**
	 * Set only on a fresh create; refreshListAdapter consumes it to start track 0 once.
	 */
	boolean autoPlayPending;

	/**
	 * Set when a configuration-change instance is retained and cleared again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * List scroll state taken in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh menu item, null until onCreateOptionsMenu finds it, and null when the refresh action
	 * is removed.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a refresh-progress request made before the menu existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the options menu keeps the refresh action; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private static ThemeHelper homeUpChecker = new ThemeHelper();
	boolean showingTrackInfo;

	/**
	 * Added to list positions to turn them into playlist indexes in the click and context-menu
	 * handlers.
	 */
	private int playlistOffset;

	/**
	 * Playlist shown in the list; package-visible so the receivers can replace it.
	 */
	Playlist playlist;

	PlaylistLoader playlistLoader;
	/**
	 * Views are looked up lazily; onStop nulls seekBar and the title view so they are found again
	 * after the activity restarts.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton, pauseButton;
	/**
	 * Last text given to setTrackTitle; compared with the no-track placeholder and saved with the
	 * instance state.
	 */
	String statusText;
	/**
	 * Bound audio service, null until the connection delivers it and again after onDestroy.
	 */
	AudioService audioService;
	private Audio145704$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio145704$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeIndex = -1;

	private StreamType streamType = StreamType.STREAM;

	private Toast statusToast = null;

	/**
	 * Together with bindRequested, this prevents a second bindService call while a bind is pending
	 * or live; onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * These flags gate which context-menu entries are offered and acted on.
	 */
	private boolean ringtoneAllowed = true, notificationAllowed = true,
			alarmAllowed = true, shareAllowed = true, shareEnabled = true;

	boolean blinkVisible = false;

	/**
	 * Created with the activity, so runnables posted to it from background tasks run on the UI
	 * thread.
	 */
	private final Handler mainHandler = new Handler();
	private Audio145704$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Display rotation recorded in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new AudioServiceConnection6(
			this);

	private ServiceConnection playlistConnection = new CacheServiceConnection14(
			this);

	/**
	 * Ticker that the Paused state starts and the other player states stop.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable11(this));
	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new ProgressPoller(this);

	/**
	 * Builds share text from a track: the title, then any of artist, album and year in brackets
	 * joined by commas, then the URI when the item asks for it to be shared. A track without a
	 * title uses its URI alone. For title "Song", artist "A", no album and year "1970", the label
	 * is "Song (A, 1970)". The label is inserted into the listening_to string, so a null item
	 * still yields that string with an empty label.
	 */
	private String buildTrackLabel(AudioItem item) {
		String label = "";

		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				label = title;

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

				if (item.shouldShareUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					label = item.getUri();
				}
			}
		}

		return getString(R.string.listening_to, label);
	}

	/**
	 * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound. A toast
	 * refuses the request when external storage is not mounted, there is no playlist, the index is
	 * invalid, the track is a live stream, or a ringtone is requested on a device without
	 * telephony. The service receives the item, the playlist id as its folder, and the sound type;
	 * its result comes back as broadcasts that SetRingtoneReceiver listens for.
	 */
	private void setTrackAs(int trackIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// An invalid index gives a null item and the could-not-get-item toast instead of
				// an exception.
				AudioItem item = playlist.isValidIndex(trackIndex) ? playlist
						.getItem(trackIndex) : null;
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								Audio145704.this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(Audio145704.this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(Audio145704.this,
								SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
								playlist.getId());
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(Audio145704.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Audio145704.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					Audio145704.this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist if it is no older than
	 * maxAgeMillis. Callers pass one day (24*60*60*1000 = 86400000 ms) or 0. The outcome arrives
	 * as a loaded or not-loaded broadcast.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.action.LOAD", null, this,
				Audio145704_PlaylistManager.class);
		intent.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145704_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist, creating the adapter on first use and otherwise handing it the
	 * new playlist, then restores the scroll position saved by savePlaybackState. On a fresh
	 * create it also starts track 0 once, when the service is stopped or is paused on a different
	 * playlist.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio145704.this, playlist,
						R.layout.audio_list_row_audio145704));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// listIndex and listTop are the first visible row and its pixel offset written by
				// savePlaybackState; 0 and 0 scroll to the top.
				int lastIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(lastIndex, listTop);
			}

			if (autoPlayPending && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean hasPlaylist = playlist.isSamePlaylist(servicePlaylist);

				if (audioService.isStopped()
						|| (audioService.isPaused() && !hasPlaylist)) {
					playTrackAt(0);
				}

				// Cleared even when nothing was started, so autoplay is tried only on the first
				// refresh that has both a playlist and a bound service.
				autoPlayPending = false;
			}
		}
	}

	// Fills the track info fields from the item and, when present, its stream metadata.
	static void applyTrackMetadata(Audio145704 audio, AudioItem item,
			TrackMetadata metadata) {
		// Compares by reference with the shared empty instance; only real metadata adds the song
		// title, after a blank line, and the listener summary.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			// Status reads as online for any nonzero status, followed by current and unique
			// listeners, peak, maximum and bitrate, one per line.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio
							.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(
							R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blank after this method, so onPrepareDialog hides
		// those rows.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the pending track and task before posting, so the fetch counts as finished and is no
	 * longer saved with the instance state; the posted runnable applies the result on the UI
	 * thread.
	 */
	void showTrackMetadata(final AudioItem item,
			final TrackMetadata metadata) {
		trackInfoTask = null;
		pendingTrack = null;

		if (mainHandler != null) {
			mainHandler.post(new PlayTrackRunnable6(
					Audio145704.this, item, metadata));
		}
	}

	/**
	 * Applies a shuffle mode to the activity's playlist, shuffling it for SHUFFLE, and to the
	 * service's playlist, which is shuffled separately only when it is a different playlist. The
	 * mode is stored as PLAYLIST_MODE, which getShuffleMode reads back. A non-empty message is
	 * shown as a toast; menu callers pass null to show none.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);

			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = (audioService != null) ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);

			if (mode == ShuffleMode.SHUFFLE
					&& (playlist == null || !servicePlaylist
							.isSamePlaylist(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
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

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(ShuffleMode mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Modes other than the three named ones fall back to the off icon.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and the activity playlist, updates the icon, and stores
	 * the mode as REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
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

	/**
	 * Shows pause and hides play only when canPlay is true and the service is playing this
	 * activity's playlist; otherwise play is shown. Each button is looked up on first use.
	 */
	void updatePlayPauseButtons(boolean canPlay) {
		boolean isPlayingPlaylist = canPlay && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True when a cache service is bound and the file it maps the URI to exists; null or empty
	 * URIs give false.
	 */
	static boolean isCached(Audio145704 audio, String uri) {
		return audio.audioCacheService != null && uri != null
				&& uri.length() > 0
				&& new File(audio.audioCacheService.getFilePath(uri))
						.exists();
	}

	/**
	 * A null page is never new; any other page that differs from lastErrorPage is.
	 */
	boolean isNewErrorPage(String html) {
		return html != null && !html.equals(lastErrorPage);
	}

	/**
	 * Makes index current in the playlist. When the adapter has an item there and the service is
	 * bound, it hands the playlist to the service and starts that index with a play-action intent.
	 * The list adapter must be set before this is called, because its item is read without a null
	 * check.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent intent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
			startService(intent);

			// Forgetting the title view makes the next updateSeekBar call setTrackTitle with the
			// service's now-playing text.
			trackTitleView = null;

			// Without a live binding, the same play intent is also used to bind; otherwise the
			// seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the service while keeping the track it is on. When the
	 * service holds a different object for the same playlist, the old current index is reused if
	 * the new playlist has the same item there; otherwise the service's current item is searched
	 * for by item, then by URI. If the service plays an unrelated playlist, the method returns
	 * without touching it.
	 */
	void syncPlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();

			if (oldPlaylist != null) {
				if (oldPlaylist != playlist) {
					if (oldPlaylist.isSamePlaylist(newPlaylist)) {
						int trackIndex = oldPlaylist.getCurrentIndex();
						// For example, an old index of 3 whose track now sits at index 5 makes
						// trackIndex 5; a track that cannot be found gives -1, and the current
						// index is left unchanged.
						if (trackIndex == -1 || !newPlaylist.isValidIndex(trackIndex)
								|| !AudioItem.isSame(
										newPlaylist.getItem(trackIndex),
										audioService.getCurrentItem())) {
							AudioItem item = audioService.getCurrentItem();
							int index = -1;

							if (item != null) {
								index = newPlaylist.indexOf(item);
								if (index == -1) {
									index = newPlaylist
											.indexOfUri(item.getUri());
								}
							}

							trackIndex = index;
						}

						if (newPlaylist.isValidIndex(trackIndex)) {
							newPlaylist.setCurrentIndex(trackIndex);
						}
					} else {
						return;
					}
				}

				// Copies the service's player state so the new playlist reports the state the
				// service is in.
				newPlaylist.setPlayerState(audioService.getState());

			}

			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one Toast and replaces its text for each message; null or empty messages show
	 * nothing.
	 */
	private void showToast(String msg) {
		if (msg != null && msg.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(msg);
				statusToast.show();
			}
		}
	}

	/**
	 * Names for the three RingtoneManager types; any other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);

		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);

		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);

		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setTotalTimeText(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Rebuilds the playlist from the resource arrays through the playlist manager. An empty
	 * playlist with the current modes is published with the manager's static setPlaylist before
	 * the EXPAND intent starts. The intent carries the resource ids for files, titles,
	 * descriptions and types, plus the JSON file name and a save-after-expanding flag. Refresh
	 * progress stays visible until the expanded or error broadcast hides it. If the builder
	 * returns null, a toast is shown and the existing playlist is redisplayed.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145704_PlaylistManager.class);

		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Audio145704/playlist_609341_499528_145704")
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (newPlaylist != null) {
			Audio145704_PlaylistManager.setPlaylist(newPlaylist);

			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145704_track_files);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145704_track_titles);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145704_track_descriptions);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145704_track_types);
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					"Audio145704_playlist.json");
			intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			refreshListAdapter(getListView());
		}
	}

	/**
	 * Records the text even when the view is missing, so it is still saved with the instance
	 * state.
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
	 * Reads REPEAT_MODE from the shared preferences, defaulting to OFF. Because of that default,
	 * the fallback chain of playlist, then service, then OFF is reached only when the preferences
	 * object is null. valueOf throws on a stored name that is not a RepeatMode constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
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
	 * Same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = null;

		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE",
					ShuffleMode.SEQUENTIAL.name());
			mode = ShuffleMode.valueOf(modeName);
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
	 * Stores the first visible row and its top offset for refreshListAdapter, plus the playlist's
	 * player state and current index. These go in this activity's private preferences, which are
	 * separate from the shared file that holds the modes.
	 */
	private void savePlaybackState() {
		int firstPos = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		// An empty list has no child, so an offset of 0 is stored.
		int viewTop = (firstView == null) ? 0 : firstView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstPos);
				editor.putInt("listTop", viewTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when a service is bound and its playlist is the same playlist as the activity's;
	 * the receivers and controls all depend on this test.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Without a TelephonyManager the device counts as having telephony; only PHONE_TYPE_NONE
	 * reports false, which blocks setting a ringtone.
	 */
	private boolean hasTelephony() {
		TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return phone == null
				|| phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Builds a plain-text ACTION_SEND intent. When the service has a track, the text is its
	 * now-playing text in the listening_to string, unless that text is empty or the no-track
	 * placeholder, followed by the item's URI when it should be shared. Otherwise the activity
	 * playlist's current item is described with buildTrackLabel. An empty result falls back to the
	 * app name.
	 */
	private Intent buildShareIntent() {
		Intent intent = null;

		String to = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if ((nowPlaying != null && nowPlaying.length() > 0)
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				to = getString(
						R.string.listening_to, nowPlaying);
			}

			AudioItem nowPlayingAudioItem = audioService.getCurrentItem();
			if (nowPlayingAudioItem != null && nowPlayingAudioItem.shouldShareUri()) {
				if (to.length() > 0) {
					to += " ";
				}
				to += nowPlayingAudioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			to = buildTrackLabel(playlist.getCurrentItem());
		}

		if (to.length() == 0) {
			to = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this,
							themeIndex));
		}

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, to);

		return intent;
	}

	/**
	 * Before onCreateOptionsMenu has found the refresh item, the request is parked in
	 * refreshProgressPending and replayed there.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Also drops any parked request, so a progress request made while the menu was absent does not
	 * reappear.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		refreshProgressPending = false;
	}

	/**
	 * Re-reads the seek bar. While the service plays this playlist, it sets the maximum to the
	 * track duration and sets progress and the time texts from the current position; a position or
	 * duration of -1 shows as 0:00. While playing, progressUpdater is posted one second ahead. The
	 * change listener is replaced on each call, and the bar is disabled when the service is not
	 * playing this playlist.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener10(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is set on the manager's static holder before the SAVE intent, naming the JSON
	 * file, is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.action.SAVE",
				null, this, Audio145704_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145704_playlist.json");
		Audio145704_PlaylistManager.setPlaylist(playlist);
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
	 * Routes taps on the control buttons. Play hands the playlist to the service and starts the
	 * current index, or 0 without a playlist. Previous and next go through the service only when
	 * it is playing this playlist; otherwise they just move the local playlist's position and
	 * redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent startIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					startIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex()
									: 0);
					startIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
							0);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio145704.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(Audio145704.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG)
							.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = getShuffleMode();
				// Toggles between SEQUENTIAL and SHUFFLE, with a toast for the new state; any
				// non-sequential mode switches back to SEQUENTIAL.
				if (mode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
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
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	/**
	 * Each context menu item carries the list position as its item id and the action as its group
	 * id. Groups 1 to 3 set sounds, 4 shares, 6 opens track info, 11 and 12 download with or
	 * without autoplay, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds to
	 * 0 and resets cached progress, and 19 deletes the cached file. Any other group goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		int itemId = item.getItemId();
		if (itemId != -1) {
			// Example: position 2 with an offset of 0 gives track index 2.
			int trackIndex = playlistOffset + itemId;
			int groupId = item.getGroupId();

			switch (groupId) {
			case 1:
				// The item is marked handled even when the action is not allowed, so it does not
				// reach the superclass.
				if (ringtoneAllowed) {
					setTrackAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;

			case 2:
				if (notificationAllowed) {
					setTrackAs(trackIndex,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;

			case 3:
				if (alarmAllowed) {
					setTrackAs(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;

			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(trackIndex);

						if (trackItem != null) {
							String to = buildTrackLabel(trackItem);
							if (to.length() == 0) {
								to = getString(R.string.listening_to,
										ActionBarHelper.getAppName(
												this, themeIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, to);
						} else {
							Toast.makeText(Audio145704.this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG) .show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}

				handled = true;
				break;

			// Remembers the track and opens the progress dialog; onPrepareDialog for dialog 3
			// starts the fetch.
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						trackItem.getTrackType().isLiveStream();
						pendingTrack = trackItem;
						showDialog(3);
					}
				}
				handled = true;
				break;

			case 11:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					// Only cacheable, non-live tracks are downloaded. A bound cache service is
					// called directly; otherwise the service is started with a DOWNLOAD intent
					// carrying the URI and the autoplay flag.
					if (trackItem != null && trackItem.isCacheable()
							&& !trackItem.getTrackType().isLiveStream()) {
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
									"com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				handled = true;
				break;

			case 12:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null && trackItem.isCacheable()
							&& !trackItem.getTrackType().isLiveStream()) {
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
									"com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				handled = true;
				break;

			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						audioCacheService.cancelDownload(trackItem.getUri());
					}
				}
				handled = true;
				break;

			case 14:
				playTrackAt(trackIndex);
				handled = true;
				break;

			case 15:
				playTrackAt(trackIndex);
				handled = true;
				break;

			case 16:
				if (audioService != null && playlist != null) {
					// Pause, stop and rewind act on the service only when the chosen track is the
					// current track of the playlist it is playing.
					boolean isCurrent = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);

					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent pauseIntent = new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(pauseIntent);
					}
				}
				handled = true;
				break;

			case 17:
				if (audioService != null && playlist != null) {
					boolean isCurrent = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);

					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent stopIntent = new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(stopIntent);
					}
				}
				handled = true;
				break;

			case 18:
				if (audioService != null && playlist != null) {
					boolean refresh = false;
					boolean isCurrent = playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex);

					// Rewinding the current track seeks to 0. For the chosen track, a bound cache
					// service also has its saved progress reset, and the list is redrawn whenever
					// either change was made.
					if (isCurrent) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setProgress(
									playlist.getItemUri(trackIndex), 0);
						}

						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(
								playlist.getItemUri(trackIndex), 0);
						refresh = true;
					}

					if (refresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;

			case 19:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(trackIndex);
					if (trackItem != null) {
						// Deletion goes through the bound cache service or, without one, a DELETE
						// intent that starts it.
						if (audioCacheService != null) {
							audioCacheService.deleteFile(trackItem.getUri());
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
				handled = true;
				break;
			}
		}

		if (!handled) {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen and starts getting the playlist. The music controls are inflated from a
	 * stub and wired to onClick, the theme and action bar are set up, and saved state is restored.
	 * If the playlist manager is idle, an expandable playlist is loaded through it and a plain one
	 * is built from the resource arrays at once. If the manager is busy, this instance waits for
	 * its broadcasts and shows progress while it expands.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id on its root view.
			viewStub.setInflatedId(View.NO_ID);
			View stubView = viewStub.inflate();
			if (stubView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) stubView
						.findViewById(R.id.track_title);
				if (textView != null) {
					// ColorParser may throw IllegalArgumentException; the title then keeps its
					// layout color.
					try {
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException ex) {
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

		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}

		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(
					actionBar,
					false,
					homeUpChecker.shouldUseHomeAsUp(this,
							"list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio145704_background_image);
		}

		boolean trackInfoRequested;
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastErrorPage = savedInstanceState.getString("LastBad7Html");
			String lastErrorMessage = "got mLastBad7Html: " + lastErrorPage;
			pendingTrack = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info counts as requested when a fetch was pending or the dialog was showing;
			// the playlist load below then uses a maximum age of 0 instead of one day.
			trackInfoRequested = (pendingTrack != null) ? true
					: wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			refreshProgressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoRequested = false;
		}

		// Autoplay only on a fresh start, not when recreated from saved state.
		autoPlayPending = (savedInstanceState == null);

		if (!Audio145704_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145704_track_types,
					R.array.Audio145704_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// The maximum age is one day (24*60*60*1000 = 86400000 ms), or 0 when the track
				// info dialog was involved.
				long maxAge = !showingTrackInfo && !trackInfoRequested ? (24 * 60 * 60 * 1000)
						: 0;
				requestPlaylistLoad(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Audio145704/playlist_609341_499528_145704")
						.setTracks(this, R.array.Audio145704_track_files,
								R.array.Audio145704_track_titles, R.array.Audio145704_track_descriptions, R.array.Audio145704_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// The manager is already loading or expanding and its broadcasts will deliver the
			// playlist, so no second request is made here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145704_track_types,
						R.array.Audio145704_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio145704_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout rootView = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, rootView);

		ActionBarHelper.init(this);

		WindowManager winman = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = winman.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Offers track info for a real item, ringtone only on devices with telephony, and
	 * notification, alarm and share when allowed. Each entry's item id is the list position, which
	 * onContextItemSelected turns back into a track index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int trackIndex = playlistOffset + info.position;

		if (playlist != null && playlist.isValidIndex(trackIndex)) {
			AudioItem item = playlist.getItem(trackIndex);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneAllowed && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about box. Dialog 2 is the track info view, kept in trackInfoView for
	 * onPrepareDialog and onSaveInstanceState. Dialog 3 is the indeterminate progress shown while
	 * info is fetched, with its own cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ClearPlayingOnClick(this))
					.setOnCancelListener(new ClearPlayingOnCancel(this))
					.create();
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new CancelTaskOnCancel2(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Adds the share provider with an intent built at this point and keeps the refresh item only
	 * when needRefreshAction is set; a progress request parked before the menu existed is applied
	 * here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		boolean result = false;

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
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
	 * Cancels any metadata task, drops the pending track and the service reference, and clears the
	 * background image's drawables.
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

		pendingTrack = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are ignored; others start playback of the tapped track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = playlistOffset + position;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the list position before expanding so the rebuilt list can scroll back.
	 * Shuffle items leave handled false, and repeat items do so when there is no playlist, so
	 * ActionBarHelper and then the superclass also see them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			break;

		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			handled = false;
			break;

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

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;

		default:
			handled = false;
			break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this,
					item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	/**
	 * Stores the list position and playback state each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);

		super.onPause();

		savePlaybackState();

		retainingInstance = false;
	}

	/**
	 * For dialog 2, each optional row (artist, album, year, listener summary and description) is
	 * shown with its heading and divider only when its text is non-empty; a missing title shows
	 * track_has_no_title. For dialog 3, the fetch for pendingTrack is started according to the
	 * track's type.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView
								.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView
						.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutHeadingView != null) {
						shoutHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutLineView != null) {
						shoutLineView.setVisibility(View.VISIBLE);
					}
					if (shoutTextView != null) {
						shoutTextView.setText(trackInfoShoutcast);
						shoutTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutHeadingView != null) {
						shoutHeadingView.setVisibility(View.GONE);
					}
					if (shoutLineView != null) {
						shoutLineView.setVisibility(View.GONE);
					}
					if (shoutTextView != null) {
						shoutTextView.setVisibility(View.GONE);
					}
				}

				View descHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeadingView != null) {
						descHeadingView.setVisibility(View.VISIBLE);
					}
					if (descLineView != null) {
						descLineView.setVisibility(View.VISIBLE);
					}
					if (descTextView != null) {
						descTextView.setText(trackInfoDescription);
						descTextView.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the current UI work, once the
						// description text is in place.
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView
									.post(new ScrollToPositionRunnable10(
											this, scrollView));
						}
					}
				} else {
					if (descHeadingView != null) {
						descHeadingView.setVisibility(View.GONE);
					}
					if (descLineView != null) {
						descLineView.setVisibility(View.GONE);
					}
					if (descTextView != null) {
						descTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingTrack;

			if (item != null) {
				// Live streams fetch metadata from their URI unless it equals lastErrorPage, in
				// which case empty metadata is shown at once.
				if (item.getTrackType().isLiveStream()) {
					String html = item.getUri();

					if (isNewErrorPage(html)) {
						pendingTrack = item;

						ItemErrorCallback onPostExecute = new ItemErrorCallback(
								this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(onPostExecute);
						trackInfoTask = fetchTask;
						fetchTask.execute(item.getUri());
					} else {
						showTrackMetadata(item, TrackMetadata.empty());
					}
				} else {
					pendingTrack = item;

					PlayerTrackInfoListener listener = new PlayerTrackInfoListener(
							this, item);

					// Assets are opened under the playlist id as their folder: id "x" and URI
					// "a.mp3" give "x/a.mp3", while a null or empty id uses the URI alone.
					if (item.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(listener);
						trackInfoTask = loadTask;

						try {
							String assetPath = item.getUri();

							String folder = playlist != null ? playlist.getId() : null;
							String path = (folder == null || "".equals(folder)) ? assetPath
									: (folder + "/" + assetPath);

							AssetFileDescriptor afd = getAssets().openFd(path);
							loadTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoTask = null;

							pendingTrack = null;

							if (mainHandler != null) {
								mainHandler
										.post(new PlayTrackRunnable7(
												this, item));
							}
						}
					} else {
						// Other tracks are read from their URI by a stream task.
						StreamFetchTask streamTask = new StreamFetchTask(listener);
						trackInfoTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			} else {
				// With no pending track, an error toast runnable is posted.
				if (mainHandler != null) {
					mainHandler.post(new TrackInfoErrorToast2(this));
				}
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				ShuffleMode mode = getShuffleMode();
				int id = (mode == ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;

				MenuItem shuffleModeItem = shuffleMenu.findItem(id);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;

				switch (mode) {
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

				MenuItem repeatModeItem = repeatMenu.findItem(id);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, resumes from the manager's status: EXPANDED expands again and
	 * SAVED reloads with a one-day maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145704_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(24 * 60 * 60 * 1000);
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

		// Applies the restored list state once and then forgets it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves under the keys onCreate reads back; the track info scroll offset is stored only while
	 * that dialog is showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrack != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrack);
		}

		outState.putString("LastBad7Html", lastErrorPage);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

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

		outState.putBoolean("StartProgressWhenActionReady",
				refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService with a START intent unless a bind is live or pending, and registers
	 * each of the three receivers that is not already registered. updateSeekBar then refreshes the
	 * controls; before the service connects, it only disables the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(),
				themeIndex);

		streamType = PodcastPreferences.getStreamType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
					0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio145704$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio145704$SetRingtoneReceiver(
					this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145704.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio145704$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache status task, unbinds the service, unregisters every receiver and forgets the cached
	 * views. This mirrors onStart, so the next start binds and registers again.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable
				&& !Audio145704_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);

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
		AudioService service = audioService;
	}

}
