/*
 * Shows a list of bundled tracks with play controls and drives the audio service through
 * start-service intents that carry an action and a track index. The playlist is either built
 * directly from resource arrays or, when expandable, loaded or expanded by
 * Audio145621_PlaylistManager, whose broadcasts come back through the playlist receiver; service
 * broadcasts come back through the state receiver. onStart binds the service and registers three
 * receivers, and onStop undoes both. Shuffle and repeat modes live in shared preferences and are
 * re-read on each use. Track info flows from a context menu through a progress dialog and a
 * background task into the info dialog.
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

public class Audio145621 extends SherlockListActivity implements View.OnClickListener {

	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;
	/**
	 * Delay before seekUpdateRunnable is posted from updateSeekBar while the service is playing.
	 */
	private static final long POSITION_UPDATE_INTERVAL_MILLISECS = 1000L;
	/**
	 * File name handed to the playlist manager with every load, save and expand request.
	 */
	private static final String PLAYLIST_FILENAME = "Audio145621_playlist.json";

	private static boolean defaultFlag = true;
	/**
	 * Consulted in onCreate to decide whether the action bar shows home-as-up for the "list"
	 * screen.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();

	private Audio145621$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private android.os.AsyncTask cacheStateTask;

	// Track info dialog
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog's text; captured in onSaveInstanceState only while the
	 * dialog is showing and read back in onCreate, defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Info dialog texts filled by setTrackInfo, kept across recreation in the instance state and
	 * shown by onPrepareDialog, which hides the heading, line and text of any empty one.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; set by the context menu before the progress dialog opens
	 * and cleared by showTrackInfo, clearGettingTrackInfo, an asset open failure and onDestroy.
	 */
	AudioItem pendingItem;
	/**
	 * Running fetch task; onDestroy cancels it.
	 */
	InfoTask infoTask;
	/**
	 * A live stream whose uri equals this value gets empty metadata without a fetch. Volatile, so
	 * a write on any thread is seen by the next read; kept across recreation in the instance
	 * state.
	 */
	volatile String lastBad7Html;

	/**
	 * True when the resource track list needs expansion by the playlist manager; it selects
	 * loading over direct building in onCreate, and it enables the reload in onRestart and the
	 * save in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * True only after a create without saved state; restoreListPosition consumes it to auto-play
	 * track 0 once.
	 */
	boolean autoPlayPending;

	// Set to true when configuration changing
	private boolean retainingConfig;
	/**
	 * List view state from onSaveInstanceState, picked up in onRestoreInstanceState, then applied
	 * once and cleared in onResume.
	 */
	private Parcelable listState;

	// For menu item that needs refreshing
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner is requested before refreshMenuItem exists; onCreateOptionsMenu then
	 * shows it.
	 */
	private boolean refreshPending;
	/**
	 * Whether the options menu keeps its refresh entry; onCreate sets it for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;

	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indices in item clicks and context menus.
	 */
	private int listOffset;
	/**
	 * Current playlist; replaced as a whole when the playlist manager reports a load or an
	 * expansion.
	 */
	Playlist playlist;
	PlaylistLoader expandTask;

	// Seekbar and elapsed time
	SeekBar seekBar;
	/**
	 * Found lazily; stopPositionTimer does nothing while this is still null.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Found lazily; playTrackAt and onStop clear it so that the next updateSeekBar takes the title
	 * from the service again.
	 */
	private TextView trackTitleView;

	// Background image behind station logo
	private ImageView backgroundImage;

	// Play/pause buttons
	private ImageButton playButton;
	/**
	 * Play and pause are found lazily and shown one at a time by updatePlayPauseButtons.
	 */
	private ImageButton pauseButton;

	/**
	 * Last text passed to setTrackTitle; kept in the instance state and compared with the no-track
	 * message by the state receiver.
	 */
	String statusText;
	/**
	 * Bound audio service, null while unbound and after onDestroy; callers here check it before
	 * use.
	 */
	AudioService audioService;
	private Audio145621$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	/**
	 * Cache service; when it is null, download and delete fall back to intents sent to
	 * AudioCacheService, while cancel and progress reset are skipped.
	 */
	AudioCacheService audioCacheService;
	private Audio145621$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate fills it in.
	 */
	int themeId = -1;
	private StreamType audioSource = StreamType.STREAM;
	/**
	 * One toast reused by showToast, with its text replaced for each message.
	 */
	private Toast toast = null;
	/**
	 * Set together with serviceBindRequested; onStop resets both flags only after an actual
	 * unbind.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart from calling bindService again while a bind from onStart or playTrackAt is
	 * already pending.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * These flags gate the ringtone, notification, alarm and share context-menu entries;
	 * shareMenuEnabled gates the action-bar share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created with the activity, so it posts to the main thread that constructs activities.
	 */
	private final Handler handler = new Handler();

	// Current screen rotation
	private int rotation = -1;

	private ServiceConnection audioServiceConnection = new AudioServiceConnection5(this);
	private ServiceConnection cacheServiceConnection = new AltCacheServiceConnection(this);
	/**
	 * Started on pause and stopped on play, stop and prepare by the state receiver.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new AltVisibilityToggler(this));
	Runnable seekUpdateRunnable = new AltProgressUpdater(this);

	/**
	 * Static entry point to TimeFormatter for the state receiver.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds "Title (Album, Artist, Year)", leaving out empty parts and their commas, plus the
	 * uri when the item includes it. Example: title "A", no album, artist "B", year "1999" gives
	 * "A (B, 1999)". With no title, the uri alone is used. The text is always wrapped in the
	 * listening_to format, even for a null item.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlayingText = "";
		if (item != null) {
			nowPlayingText = item.getTitle();
			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingText += " (";
					if (hasAlbum) {
						nowPlayingText += album;
						if (hasArtist) {
							nowPlayingText += ", " + artist;
						}
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasArtist) {
						nowPlayingText += artist;
						if (hasYear) {
							nowPlayingText += ", " + year;
						}
					} else if (hasYear) {
						nowPlayingText += year;
					}
					nowPlayingText += ")";
				}

				if (item.shouldShareUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}

		return getString(R.string.listening_to, nowPlayingText);
	}

	/**
	 * Checks, in order, that external storage is mounted, that there is a playlist, a valid index
	 * and an item that is not a live stream, and, for ringtones only, that the device has a phone
	 * radio; the first failed check shows a toast. When all checks pass, SetRingtoneService
	 * receives the item, the playlist id as folder and the type. type must be one of the three
	 * RingtoneManager types, because getTypeLabel throws for others.
	 */
	private void setRingtoneFromTrack(int index, int type) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist != null) {
			AudioItem item = null;
			// An invalid index leaves item null, which reports could-not-get-selected-item.
			if (playlist.isValidIndex(index)) {
				item = playlist.getItem(index);
			}
			if (item != null) {
				if (!item.getTrackType().isLiveStream()) {
					if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
						return;
					}
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
					intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
							playlist.getId());
					intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
							type);
					startService(intent);
				} else {
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									getTypeLabel(type)), Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as
	 * MAX_AGE_MILLISECS; the result reaches the activity as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.action.LOAD", null, this,
				Audio145621_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Puts the current playlist in the list, then scrolls to the index and top offset that
	 * savePositionState stored in this activity's own preferences (0 and 0 when none were saved).
	 * Called directly for a built playlist, and from the playlist receiver after a load or an
	 * expansion.
	 */
	private void restoreListPosition(ListView listView) {
		if (listView != null) {
			// Populate the list with the playlist
			if (getListAdapter() == null) {
				// The first call creates the adapter; later calls keep it and only swap its
				// playlist.
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio145621));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				// Restore previous view (index and top position)
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Auto-plays track 0 when the service is stopped, or when it is paused on another
			// playlist. The flag is cleared afterwards, so this happens once per fresh create.
			if (autoPlayPending && playlist != null && audioService != null) {
				// Trace: service stopped means track 0 plays; service paused on another playlist
				// means track 0 plays; paused on this playlist, or playing, starts nothing.
				boolean playingPlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if (audioService.isStopped()) {
					playTrackAt(0);

				} else if (audioService.isPaused() && playingPlaylist == false) {
					playTrackAt(0);
				}
				autoPlayPending = false;
			}
		}
	}

	/**
	 * Static wrappers such as this one let the receivers and callbacks reach private members of
	 * the activity.
	 */
	static void showPlaylist(Audio145621 activity, ListView listView) {
		activity.restoreListPosition(listView);
	}

	// Fills the track info fields from the item and its stream metadata
	static void setTrackInfo(Audio145621 activity, AudioItem item, TrackMetadata metadata) {
		// metadata is compared by identity with TrackMetadata.empty(), so only that exact instance
		// counts as empty. item must be non-null because its title is read in every branch.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: title "News" and song "Song" give "News", two line separators, then
				// "Song".
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline (any non-zero getStatus counts as online), current and
			// unique listeners, peak, maximum and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so those dialog sections stay hidden.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Ends the pending fetch, then posts PlayTrackRunnable5 with the item and metadata to the
	 * handler, so the follow-up runs later on the main thread instead of inside the caller.
	 */
	private void showTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable5(this, audioItem, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(ShuffleMode shuffleMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (shuffleMode) {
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
	 * Applies the mode to both the activity's and the service's playlist, updates the icon, stores
	 * the mode name under PLAYLIST_MODE for getShuffleMode, and toasts a non-empty message.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceTrackList = (audioService != null) ? audioService
				.getPlaylist() : null;
		if (serviceTrackList != null) {
			serviceTrackList.setShuffleMode(shuffleMode);
			// The service copy is reshuffled only when hasSameOrder reports an order different
			// from the activity playlist's, or when there is no activity playlist.
			if (shuffleMode == ShuffleMode.SHUFFLE
					&& (playlist != null ? !serviceTrackList.hasSameOrder(playlist) : true)) {
				serviceTrackList.shuffle();
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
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
	 * Pushes the mode to the service and the playlist, updates the icon and stores the name under
	 * REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * When both buttons are found, exactly one is visible: pause while the service is playing this
	 * activity's playlist, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean isPlayingStation = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingStation) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingStation) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the given uri is already in the audio cache
	static boolean isCached(Audio145621 activity, String uri) {
		// A null or empty uri, or no cache service, counts as not cached without touching the file
		// system.
		return activity.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(activity.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null html never counts as different, so callers treat it like a repeat.
	 */
	private boolean isDifferentFromLastHtml(String html) {
		return html != null && html.equals(lastBad7Html) == false;
	}

	/**
	 * Marks index as current, hands the playlist to the service and sends the service the play
	 * action with TRACK_INDEX. Nothing is sent while the service is unbound, and the list adapter
	 * must already be set because its item at index is read first.
	 */
	private void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
			startService(intent);
			// Cleared so that the next updateSeekBar reads the title from the service again.
			trackTitleView = null;
			// Binds with the same play intent when unbound; when already bound, the slider is
			// refreshed at once.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, 1);
			} else {
				updateSeekBar();
			}
		}
	}

	static void postTrackInfo(Audio145621 activity, AudioItem item, TrackMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	// Hands the given playlist to the audio service, keeping the service's current track
	static void syncServicePlaylist(Audio145621 activity, Playlist playlist) {
		// Does nothing without a service or with a null playlist.
		if (activity.audioService != null && playlist != null) {
			Playlist existingPlaylist = activity.audioService.getPlaylist();
			if (existingPlaylist != null) {
				// When the service holds a different playlist object, an unrelated playlist makes
				// the method return with the service untouched, and a matching playlist has its
				// current index carried over.
				if (existingPlaylist != activity.playlist) {
					if (!existingPlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int currentIndex = existingPlaylist.getCurrentIndex();
					// The service's index is kept only if it is valid here and points at the
					// service's current item; otherwise the item is searched with indexOf, then
					// indexOfUri. Example: the service plays X at index 3 and X sits at 5 in the
					// new list, so 5 is used. setCurrentIndex runs only for an index that
					// isValidIndex accepts.
					if (currentIndex == -1 || !playlist.isValidIndex(currentIndex)
							|| !AudioItem.isSame(playlist.getItem(currentIndex),
									activity.audioService.getCurrentItem())) {
						// See if audio service is pointing to a specific item
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = playlist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void showPlayState(Audio145621 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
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

	static boolean checkDifferentFromLastHtml(Audio145621 activity, String html) {
		return activity.isDifferentFromLastHtml(html);
	}

	/**
	 * Label used in toasts; any type other than ringtone, notification or alarm throws.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	private void setTimeTotal(String timeValue) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(timeValue);
		}
	}

	static int resetTrackInfoScroll(Audio145621 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setTimeCurrent(String timeValue) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeValue);
		}
	}

	static AudioItem clearGettingTrackInfo(Audio145621 activity) {
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Registers a playlist built without track resources (name, automatic source, current modes,
	 * this class as owner) as the manager's current playlist. It then asks the manager to expand
	 * the resource arrays into that playlist and save the result, and shows the spinner. The
	 * outcome arrives as a PLAYLIST_EXPANDED or ERROR broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145621_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName("Audio145621/playlist_609341_499528_145621")
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio145621_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145621_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145621_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145621_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145621_track_types);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When the builder returns null, the user is told and the existing playlist stays in
			// the list.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			restoreListPosition(getListView());
		}
	}

	/**
	 * statusText is updated even when the title view is missing, so the saved state and the
	 * receivers still see the latest text.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	static InfoTask clearInfoTask(Audio145621 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE, defaulting to OFF; valueOf throws for a stored name that is not a
	 * RepeatMode constant. The playlist, service and OFF fallbacks run only when
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String value = prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(value);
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

	/**
	 * Same lookup as getRepeatMode, on PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String value = prefs.getString("PLAYLIST_MODE",
					ShuffleMode.SEQUENTIAL.name());
			shuffleMode = ShuffleMode.valueOf(value);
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

	/**
	 * Writes to the activity's own preferences, not the shared AudioActivity file;
	 * restoreListPosition reads listIndex and listTop back.
	 */
	private void savePositionState() {
		// Save the current view settings so we can restore them later
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// top is the first visible row's pixel offset, which is negative when that row is partly
		// scrolled off, and 0 for an empty list.
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState()
							.name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only with a bound service and a playlist that isSamePlaylist matches to the service's;
	 * most UI updates here depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist
				.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Does nothing until the current-time view has been found; after stopping, that view is left
	 * visible.
	 */
	static void stopPositionTimer(Audio145621 activity) {
		if (activity.progressTimer != null && activity.timeCurrentView != null) {
			activity.progressTimer.stop();
			activity.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE means no phone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/**
	 * Text priority: first the service's now-playing text (skipping the no-track message),
	 * followed by the item uri when it may be shared; then the activity playlist's current item
	 * through buildNowPlayingText; then the app name. Example: service text "Song A" with a
	 * shareable uri gives listening_to("Song A"), a space, then the uri.
	 */
	private Intent createShareIntent() {
		String listeningTo = "";
		if (audioService != null && audioService.hasTrack()) {
			String value = audioService.getNowPlayingText();
			if (value != null && value.length() > 0
					&& value.equals(getString(R.string.no_track)) == false) {
				listeningTo = getString(R.string.listening_to, value);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (listeningTo.length() > 0) {
					listeningTo += " ";
				}
				listeningTo += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			listeningTo = buildNowPlayingText(item);
		}
		if (listeningTo.length() == 0) {
			listeningTo = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
		return intent;
	}

	/**
	 * Without a menu item yet, the request is remembered in refreshPending and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	static void resetSeekBar(Audio145621 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
	}

	/**
	 * Also drops any spinner request still waiting for the menu.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * Syncs the slider, times, title and buttons with the service, and looks up the slider again
	 * on every call. The slider is enabled only while the service holds this playlist. A position
	 * or duration of -1 means unknown and shows as 0:00. While the service is playing,
	 * seekUpdateRunnable is posted after POSITION_UPDATE_INTERVAL_MILLISECS.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				// Enable the slider to show it's live
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// Set the status text if it hasn't already been set
					if (trackTitleView == null) {
						// Runs only when the title view has not been looked up yet: on the first
						// update, or after playTrackAt or onStop cleared it.
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int trackDuration = audioService.getDuration();
					if (trackDuration != -1) {
						setTimeTotal(TimeFormatter.format(trackDuration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdateRunnable,
								POSITION_UPDATE_INTERVAL_MILLISECS);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A fresh listener is attached on each call and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener9(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// There is no audio playing; disable the slider
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the current playlist to the manager before the SAVE request, because the intent itself
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.action.SAVE", null,
				this, Audio145621_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio145621_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startPositionTimer(Audio145621 activity) {
		if (activity.progressTimer != null) {
			activity.progressTimer.start();
		}
	}

	static void updateIndicators(Audio145621 activity) {
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio145621 activity) {
		activity.playTrackAt(0);
	}

	static boolean clearRestoringPosition(Audio145621 activity) {
		activity.autoPlayPending = false;
		return false;
	}

	static PlaylistLoader clearExpandTask(Audio145621 activity) {
		activity.expandTask = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play sends the playlist's current index, or 0 without a playlist; pause and stop go to the
	 * service whatever playlist it holds. Prev and next control the service only when it holds
	 * this playlist; otherwise they move this playlist's cursor and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					// If the playlist isn't playing, set the track back one
					// and show it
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
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else {
					// If the playlist isn't playing, set the track forward
					// one and show it
					if (playlist != null) {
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
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles; repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to
				// OFF, each with a toast.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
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

	// Context menu groups: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info,
	// 11-13 download, 14-18 playback, 19 delete
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		// The item id is the list position that onCreateContextMenu stored, and listOffset turns
		// it into a playlist index. An id of -1, or an unknown group, goes to the superclass.
		int index = item.getItemId();
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtoneFromTrack(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setRingtoneFromTrack(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setRingtoneFromTrack(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String listeningTo = buildNowPlayingText(audioItem);
							if (listeningTo.length() == 0) {
								listeningTo = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this,
												themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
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
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Remembers the item and opens the progress dialog; onPrepareDialog then
						// starts the fetch for it.
						pendingItem = audioItem;
						showDialog(PROGRESS_DIALOG);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Groups 11 and 12 download a cacheable, non-live track, with autoplay true
					// and false respectively, through the bound cache service or, when it is
					// unbound, by an intent.
					if (audioItem != null && audioItem.isCacheable()
							&& audioItem.getTrackType().isLiveStream() == false) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(),
									false, true);
						} else {
							Intent intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY",
									true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()
							&& audioItem.getTrackType().isLiveStream() == false) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(),
									false, false);
						} else {
							Intent intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY",
									false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			case 16:
				// Pause and stop act only on the track currently playing from this playlist.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean needRefresh = false;
					// Restart: the track now playing seeks to 0 and its cached progress resets;
					// any other track only has its cached progress reset, which needs the cache
					// service.
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						needRefresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						needRefresh = true;
					}
					if (needRefresh) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Builds the screen and restores saved fields, then chooses how the playlist arrives. If the
	 * manager is already loading or expanding, it waits for that broadcast and shows the spinner
	 * while expanding. An expandable playlist is loaded from its saved file. Otherwise the
	 * playlist is built from the resource arrays and shown at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controlsView = stub.inflate();
			// When inflation gives no view, the stub is hidden; the title color is applied only
			// when parsing succeeds.
			if (controlsView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitleText = (TextView) controlsView
						.findViewById(R.id.track_title);
				if (trackTitleText != null) {
					try {
						trackTitleText.setTextColor(
								ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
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

		// Assign OnClick listeners to buttons
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleButton = (View) findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = (View) findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Resolved on each create, because a new instance starts at -1.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		// Configure the action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false,
					homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Set up a context menu for the list view
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio145621_background_image);
		}

		boolean showingOrGettingInfo;
		if (savedInstanceState != null) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastBad7Html;
			pendingItem = (AudioItem) savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A fetch that was still pending counts as showing info, which below forces a playlist
			// load with max age 0.
			showingOrGettingInfo = pendingItem != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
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
			refreshPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			showingOrGettingInfo = false;
		}

		// Only a fresh launch auto-plays; a recreated activity keeps the current playback.
		autoPlayPending = (savedInstanceState == null);

		if (Audio145621_PlaylistManager.isLoadingOrExpanding(this)) {
			// When the activity is recreated, the saved expandable and refresh flags are kept
			// instead of recomputed.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145621_track_types,
						R.array.Audio145621_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio145621_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145621_track_types,
					R.array.Audio145621_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// 86400000 ms is 24 hours; the age is 0 when the track info dialog was showing or
				// being fetched before recreation.
				loadPlaylist((!showingTrackInfo && !showingOrGettingInfo) ? 86400000L
						: 0L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Audio145621/playlist_609341_499528_145621")
						.setTracks(this,
								R.array.Audio145621_track_files,
								R.array.Audio145621_track_titles,
								R.array.Audio145621_track_descriptions,
								R.array.Audio145621_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				restoreListPosition(listView);
			}
		}

		// Volume buttons control the music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActionBarHelper.init(this);

		// Get the current screen rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist position; each entry's item id is the raw list
	 * position, and its group id selects the action in onContextItemSelected. The ringtone entry
	 * also requires a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = adapterMenuInfo.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, adapterMenuInfo.position,
						0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2,
						adapterMenuInfo.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterMenuInfo.position,
						0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterMenuInfo.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Managed dialogs are created once per id and then reused, with their contents filled in
	 * onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new AltDialogClickListener(this))
					.setOnCancelListener(new AltDialogCancelListener(this)).create();
			break;
		case PROGRESS_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener5(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track at the time the
	 * menu is created. The refresh entry is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is shown on it at once.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu,
				menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata fetch and clears pendingItem and audioService, so both are null from
	 * here on.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		this.audioService = null;

		// Remove the reference to the background image so we don't leak
		// activity
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Clicking a row plays it; a negative index is ignored.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position,
			long id) {
		// If an audio item was clicked on, choose it and start listening
		int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Refresh saves the list position first, so restoreListPosition can return to it after the
	 * expansion. The repeat items need a playlist; without one, handled stays false and the action
	 * bar helper or the superclass gets the item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		case R.id.refresh:
			savePositionState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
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
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * The position is saved on every pause, so restoreListPosition can use it after recreation or
	 * a reload.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		savePositionState();

		retainingConfig = false;
	}

	/**
	 * Runs each time a managed dialog is shown. For the info dialog, each section appears only
	 * when its text is non-empty. For the progress dialog, it starts the background fetch for
	 * pendingItem: a live stream's metadata page, a bundled asset's file descriptor, or otherwise
	 * the stream uri.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(
								R.string.track_has_no_title));
					}
				}
				View artistHeading = (View) trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = (View) trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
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
				View albumHeading = (View) trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = (View) trackInfoView
						.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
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
				View yearHeading = (View) trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = (View) trackInfoView
						.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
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
				View shoutcastHeading = (View) trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = (View) trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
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
				View descriptionHeading = (View) trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = (View) trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);

						// Scroll back to saved position
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that it runs after the current UI work, once the
							// description text is in place.
							scrollView.post(new ScrollToLinePositionRunnable(this, scrollView));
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
			AudioItem item = pendingItem;
			if (item != null) {
				// For a live stream, a uri equal to lastBad7Html skips the fetch and shows the
				// info with empty metadata right away.
				if (item.getTrackType().isLiveStream()) {
					// Live stream: read the stream's metadata page
					if (isDifferentFromLastHtml(item.getUri())) {
						pendingItem = item;
						AltTrackLoadListener callback = new AltTrackLoadListener(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					} else {
						showTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingItem = item;
					AltPlaybackLoadCallback callback = new AltPlaybackLoadCallback(this, item);
					if (item.isAsset()) {
						// Load the metadata from the bundled asset
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;
						try {
							String filename = item.getUri();
							String folder = (playlist != null) ? playlist.getId() : null;
							// Asset path is the playlist id as folder plus the uri, for example
							// folder "tracks" and uri "a.mp3" give "tracks/a.mp3"; an empty or
							// missing id uses the uri alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
							task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// An asset that cannot be opened clears the pending state and posts
							// AltPlaybackStartRunnable instead of starting a task.
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new AltPlaybackStartRunnable(this, item));
							}
						}
					} else {
						StreamFetchTask task = new StreamFetchTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// Without a pending item, an error runnable is posted.
				handler.post(new AltTrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Configure the shuffle and repeat submenus to show current settings
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null) {
			SubMenu menuItem = shuffleMenu.getSubMenu();
			if (menuItem != null) {
				MenuItem modeMenuItem = menuItem
						.findItem(getShuffleMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (modeMenuItem != null) {
					modeMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null) {
			SubMenu menuItem = repeatMenu.getSubMenu();
			if (menuItem != null) {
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
				MenuItem modeMenuItem = menuItem.findItem(id);
				if (modeMenuItem != null) {
					modeMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts only for an expandable playlist: a status of EXPANDED triggers a new expansion and
	 * SAVED triggers a load with a 24-hour max age; other statuses change nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145621_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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

	/**
	 * Keys must match those read in onCreate and onRestoreInstanceState. The scroll offset is read
	 * from the view only while the info dialog is showing; otherwise no scroll key is written and
	 * onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		if (pendingItem != null) {
			savedInstanceState
					.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				refreshPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service unless it is bound or already binding, and registers each receiver whose
	 * field is null; onStop nulls those fields, so each receiver registers once per start.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		audioSource = PodcastPreferences.getStreamType(this);

		if (!serviceBound && !serviceBindRequested) {
			// Bind to the audio service
			serviceBindRequested = true;
			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, 1);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145621$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145621$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145621$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Called last, so the slider reflects the service when it is already bound.
		updateSeekBar();
	}

	/**
	 * Mirrors onStart: saves an expandable playlist unless the manager is already saving or
	 * expanding, unbinds, unregisters the receivers, and forgets the title and slider views so
	 * that they are found again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && Audio145621_PlaylistManager.isSavingOrExpanding(this) == false) {
			savePlaylist();
		}

		// Cancel the update task
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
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
		// Clearing here also discards a spinner request that was still waiting for the menu.
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
