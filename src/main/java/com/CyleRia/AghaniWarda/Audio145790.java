/*
 * A list screen that plays a fixed set of bundled tracks through a bound AudioService and shows
 * the playlist, transport buttons, a seek bar and track info dialogs. When the tracks can be
 * expanded, onCreate asks a playlist manager service to load or expand them. The result arrives
 * later as a broadcast, which the playlist manager receiver applies; otherwise onCreate builds the
 * playlist straight from resource arrays. onStart binds the audio service and registers three
 * receivers, and onStop saves the playlist, unbinds the service and unregisters them, so
 * broadcast-driven updates happen only between those calls. Repeat and shuffle modes live in
 * shared preferences and are copied into the activity's playlist and the service's. Buttons and
 * menus end in intents started on the audio, cache, ringtone or playlist services.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

public class Audio145790 extends SherlockListActivity implements View.OnClickListener {

	// Constants
	private static final String PLAYLIST_ID = "Audio145790/playlist_609341_499528_145790";
	/**
	 * Shared preferences file that holds the repeat and shuffle modes. The list position and
	 * player state go to getPreferences instead, which is this activity's own file.
	 */
	private static final String PREFS_NAME = "com.CyleRia.AghaniWarda.AudioActivity";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	/**
	 * 1000*60*60*24 = 86,400,000. This is below 2^31, so the int product does not overflow before
	 * it is widened to long.
	 */
	private static final long MILLISECS_PER_DAY = 1000 * 60 * 60 * 24;
	/**
	 * The maximum age given to the manager's LOAD action from onCreate and onRestart. onCreate
	 * passes 0 instead while track info is shown or being restored.
	 */
	private static final long UPDATE_INTERVAL_MILLISECS = MILLISECS_PER_DAY;
	/**
	 * One file name is shared by the LOAD, EXPAND and SAVE intents, so all three act on the same
	 * saved playlist.
	 */
	private static final String CUSTOM_PLAYLIST_FILE = "Audio145790_playlist.json";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_GETTING_STREAM_INFO = "GettingTrackInfo";
	private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	/**
	 * Keeps progressPending across recreation, so a spinner requested before the menu existed is
	 * still applied by onCreateOptionsMenu.
	 */
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEEDS_REFRESH = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_LIST_STATE = "listState";

	private static boolean defaultFlag = true;

	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper the first time.
	 */
	int themeId = -1;

	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;

	// screen objects
	private ImageButton playButton;
	private ImageButton pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;
	/**
	 * Stays null until onCreateOptionsMenu runs, and is null whenever the refresh item was
	 * removed, so the spinner methods check it before use.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Cached title view. playTrack and onStop clear it, and refreshSeekBar, on finding it null,
	 * reloads the title from the service.
	 */
	private TextView trackTitleView;

	/**
	 * refreshSeekBar looks this up again on every call, and onStop nulls it. The receivers check
	 * it for null before they move it.
	 */
	SeekBar seekBar;
	/**
	 * The last text given to setTrackTitle. It is saved across recreation and compared with the
	 * no-track string by the audio receiver.
	 */
	String statusText;

	/**
	 * One Toast is created lazily and reused, so each new mode message replaces the text of the
	 * previous one.
	 */
	private Toast toast = null;

	// service objects
	AudioService audioService;
	private Audio145790$AudioServiceReceiver audioServiceReceiver;
	private Audio145790$SetRingtoneReceiver setRingtoneReceiver;
	boolean connected = false; // true when activity is connected to the audio
								// service

	private boolean bindRequested = false; // set once a bind to the audio
											// service has been requested

	private boolean ringtoneMenuEnabled = true;
	/**
	 * These flags decide which context menu entries are added and acted on, and whether the share
	 * action provider is installed. All start true.
	 */
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareProviderEnabled = true;

	/**
	 * Compared with a stream uri by hasNewHtml. A live stream whose uri equals it gets empty
	 * metadata instead of a fetch. It is saved and restored across recreation.
	 */
	volatile String lastBadHtml;

	boolean blinkVisible = false;

	/**
	 * Shared by all instances. onCreate asks it whether the action bar uses home-as-up.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();

	/**
	 * Created with the activity, on the main thread, so runnables posted to it, such as metadata
	 * results and error toasts, run on the UI thread.
	 */
	private final Handler handler = new Handler();

	private int displayRotation = -1;

	// controllers
	private ServiceConnection audioConnection = new Audio145790PlayerConnection(this);

	private ServiceConnection cacheConnection = new Audio145790CacheConnection(
			this);

	// Playlist objects
	private Audio145790$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Null until onCreate builds it or the playlist manager receiver delivers it. The service may
	 * hold this same object, or a different one that isSamePlaylist matches.
	 */
	Playlist playlist;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private AsyncTask cacheStateTask;

	PlaylistLoader expandTask;

	/**
	 * The track info fields below feed dialog 2. setTrackInfo fills them, onSaveInstanceState
	 * stores them, and onCreate reads them back.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Taken from the dialog's scroll view in onSaveInstanceState and restored with the other info
	 * fields.
	 */
	int trackInfoScrollY;
	private View trackInfoView;

	/**
	 * The item whose info is being fetched. It is set before showDialog(3) and saved across
	 * recreation, where it makes onCreate reload at once. It is cleared when the fetch result is
	 * posted or the asset fails to open.
	 */
	AudioItem trackInfoItem;

	boolean showingTrackInfo;

	/**
	 * Added to each list position before that position is used as a playlist index. It keeps its
	 * default of 0 in this class, so list rows map one to one onto playlist items.
	 */
	private int indexOffset;

	/**
	 * The running metadata task. onDestroy cancels it and postTrackMetadata clears it.
	 */
	InfoTask metadataTask;

	/**
	 * ListView scroll state carried from onRestoreInstanceState or onSaveInstanceState to
	 * onResume, which applies it once and clears it.
	 */
	private Parcelable listState;

	private boolean progressPending;

	/**
	 * True when the track arrays can be expanded by the playlist manager. It chooses between load
	 * or expand and a direct build in onCreate, and it decides whether onStart's counterpart,
	 * onStop, saves the playlist and whether onRestart reloads it.
	 */
	private boolean playlistExpandable;

	// playlist status variables (set by receiver)
	private boolean needsRefresh;

	/**
	 * Null while the cache service is not bound. Download and delete actions then fall back to
	 * intents sent to AudioCacheService.
	 */
	AudioCacheService audioCacheService;

	boolean cacheServiceBound;

	/**
	 * Set only on a fresh start, with no saved state; refreshListAdapter uses it once and clears
	 * it.
	 */
	boolean autoPlayPending;

	// Timed Classes
	ProgressTimer progressTicker = new ProgressTimer(new Audio145790BlinkRunnable(this));

	/**
	 * refreshSeekBar posts this on the seek bar one second ahead while the service is playing.
	 */
	Runnable seekBarUpdater = new Audio145790ProgressUpdater(this);

	private boolean retainingConfig;

	/**
	 * Builds "title (album, artist, year)" from the non-empty parts, and adds the uri when the
	 * item shares it. For example, title Song, empty album, artist A and year 1960 give "Song (A,
	 * 1960)". Without a title the uri is used, or an empty string if the uri is empty too. The
	 * result is always passed through the listening_to format.
	 */
	private String buildNowPlayingText(AudioItem currentItem) {
		String title = "";
		if (currentItem != null) {
			title = currentItem.getTitle();
			if (title != null && title.length() > 0) {
				String album = currentItem.getAlbum();
				String artist = currentItem.getArtist();
				String year = currentItem.getYear();
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasArtist = (artist != null && artist.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				if (hasAlbum || hasArtist || hasYear) {
					title += " (";
					if (hasAlbum) {
						title += album;
						if (hasArtist)
							title += ", " + artist;
						if (hasYear)
							title += ", " + year;
					} else if (hasArtist) {
						title += artist;
						if (hasYear)
							title += ", " + year;
					} else if (hasYear)
						title += year;
					title += ")";
				}
				// The uri is added only in the titled branch; the untitled branch already uses the
				// uri itself.
				if (currentItem.shouldShareUri()) {
					if (title.length() > 0)
						title += " ";
					title += currentItem.getUri();
				}
			} else {
				String name = currentItem.getUri();
				if (name != null && name.length() > 0)
					title = currentItem.getUri();
				else
					title = "";
			}
		} else
			title = "";
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the track is not a live stream, and, for ringtones only, that the device has telephony. Each
	 * failed check shows a toast. On success the item, playlist id and type go to
	 * SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver.
	 */
	private void setAsRingtoneOrSound(int childPosition, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			AudioItem selectedItem = null;
			if (playlist != null) {
				// An out-of-range position leaves selectedItem null, which ends in the
				// could-not-get-item toast.
				if (playlist.isValidIndex(childPosition))
					selectedItem = playlist.getItem(childPosition);
				if (selectedItem != null) {
					if (selectedItem.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra(
								"com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM",
								selectedItem);
						// The playlist id is sent as the folder; onPrepareDialog likewise uses it
						// as the folder for asset paths.
						intent.putExtra(
								"com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
								playlist.getId());
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, with maxAgeMillisecs passed
	 * through unchanged. The answer comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, on
	 * which the receiver starts an expansion.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent loadIntent = new Intent("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.action.LOAD", null, this,
				Audio145790_PlaylistManager.class);
		loadIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", CUSTOM_PLAYLIST_FILE);
		loadIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, then restores
	 * the saved list position and may auto-play. A null list view makes the whole call do nothing.
	 */
	void refreshListAdapter(ListView newListView) {
		if (newListView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio145790));
			} else {
				PlaylistAdapter newListAdapter = (PlaylistAdapter) getListAdapter();
				if (newListAdapter != null)
					newListAdapter.setPlaylist(playlist);
			}

			int index = 0;
			int top = 0;
			// getPreferences is the activity-private file that saveListPosition writes, so index
			// and top put the first visible row back at the same pixel offset.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				index = settings.getInt(PREF_LIST_INDEX, 0);
				top = settings.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}

			// Runs once per fresh start (autoPlayPending is set only when there is no saved
			// state). It starts track 0 when the service is stopped, or paused on a different
			// playlist.
			if (autoPlayPending && playlist != null && audioService != null) {
				boolean matchesCurrent = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if (audioService.isStopped()
						|| (audioService.isPaused() && !matchesCurrent)) {
					playTrack(0);

				}
				// Cleared even when nothing started, so later reloads from broadcasts never
				// auto-play.
				autoPlayPending = false;
			}
		}
	}

	// Fills the track info fields from the item and its stream metadata
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The check uses !=, so only the exact object TrackMetadata.empty() returns skips the
		// metadata branch.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title the dialog title becomes the item title, a blank line, then the
			// song. For example, "Radio" and "Live" give "Radio", two line separators, "Live".
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A status of 0 reads offline and any other value online. Current and unique
			// listeners, peak listeners, max listeners and bitrate follow, one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// rows for every item filled this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Runs when a metadata fetch finishes. It clears the task and the pending item first, so a
	 * state saved afterwards does not restore a fetch that already ended, and then posts the
	 * dialog work to the UI thread.
	 */
	void postTrackMetadata(AudioItem item, TrackMetadata metadata) {
		metadataTask = null;
		trackInfoItem = null;
		// NOTE: must do UI work on UI thread
		if (handler != null)
			handler.post(new StartPlaybackRunnable(this, item, metadata));

	}

	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(ShuffleMode shuffleMode) {
		final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and, separately, to the service's playlist,
	 * which may be another object. It then updates the icon, stores the mode in preferences, and
	 * shows the toast only when text is given.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String toastText) {
		if (playlist != null) {
			playlist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				// Turning shuffle on reorders the playlist now; turning it off only records the
				// mode.
				playlist.shuffle();
			}
		}
		if (audioService != null) {
			Playlist newPlaylist = audioService.getPlaylist();
			if (newPlaylist != null) {
				newPlaylist.setShuffleMode(shuffleMode);
				// The service's playlist is shuffled only when its order differs from the
				// activity's freshly shuffled one, or when the activity has no playlist.
				if (shuffleMode == ShuffleMode.SHUFFLE
						&& (playlist == null || !newPlaylist
								.hasSameOrder(playlist))) {
					newPlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(shuffleMode);
		SharedPreferences settingsPreferences = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (settingsPreferences != null) {
			SharedPreferences.Editor editor = settingsPreferences.edit();
			if (editor != null) {
				// getShuffleMode reads this key, so icons, menus and later playlists all follow
				// the stored name.
				editor.putString(PREF_PLAYLIST_MODE, shuffleMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode) {
		final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (repeatMode) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Repeat is set through the service's own setRepeatMode, whereas shuffle is set on the
	 * service's playlist.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);

		updateRepeatIcon(repeatMode);
		SharedPreferences settingsPreferences = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		if (settingsPreferences != null) {
			SharedPreferences.Editor editor = settingsPreferences.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updateModeIcons() {
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Pause shows only when playing and when the service holds this playlist. Otherwise Play
	 * shows, so playback of another playlist never shows Pause on this screen.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		final boolean showPause = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	// true when the given uri has already been downloaded to the cache
	boolean isCached(String uri) {
		// A null or empty uri, or an unbound cache service, counts as not cached; otherwise the
		// cache's file path for the uri must exist.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	boolean hasNewHtml(String html) {
		// Null never counts as new. With a null lastBadHtml any non-null value is new; otherwise
		// only a different value is.
		return (html != null && !html.equals(lastBadHtml));
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Moves the playlist to the position, hands it to the service and starts playback with a
	 * TRACK_INDEX intent. If the activity is not connected yet it also binds; otherwise it redraws
	 * the seek bar. Nothing is sent when the service is unbound, though the playlist index has
	 * already moved.
	 */
	void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// Reads the item through the list adapter, so an adapter must already be set and the
		// position must be a valid list position.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent playIntent = new Intent(audioService.getPlayAction(),
						null, this, audioService.getClass());
				playIntent
						.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
				startService(playIntent);
				// Forces refreshSeekBar to take the new title from the service.
				trackTitleView = null;

				if (!connected) {
					bindRequested = true;
					bindService(playIntent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else
					refreshSeekBar();
			}
		}
	}

	// Hands the new playlist to the service, keeping the current track if it
	// is in the new playlist
	void updateServicePlaylist(Playlist newPlaylist) {
		// When the service plays a different object that isSamePlaylist matches, its current track
		// is carried over. The same index is kept if it still holds the same item; otherwise the
		// item is found by equality, then by uri. For example, if the service is on track X at
		// index 3 and the new list has X at 5, index 5 becomes current.
		if (audioService != null && newPlaylist != null) {
			Playlist playing = audioService.getPlaylist();
			if (playing != null) {
				// If the service already holds this activity's playlist object, no index needs
				// carrying over.
				if (playing != playlist) {
					// A service playing an unrelated playlist keeps it untouched, and this method
					// returns before setPlaylist.
					if (!playing.isSamePlaylist(newPlaylist))
						return;
					int currentIndex = playing.getCurrentIndex();
					if (currentIndex == -1 || !newPlaylist.isValidIndex(currentIndex)
							|| !AudioItem.isSame(newPlaylist.getItem(currentIndex),
									audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							// match by name in case other properties have changed
							if (currentIndex == -1)
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
						} else
							currentIndex = -1;
					}
					// When the track is not found, index -1 fails isValidIndex and the new list
					// keeps its own current index.
					if (newPlaylist.isValidIndex(currentIndex))
						newPlaylist.setCurrentIndex(currentIndex);
				}
				// The player state is copied whether or not the objects are the same.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// This is also reached when the service had no playlist, so the service takes this
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}

	/**
	 * Any type other than the three RingtoneManager types throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String typeLabel = null;
		switch (type) {
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	final void setCurrentTimeText(String text) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);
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
	public void onClick(View button) {
		if (button != null) {
			final int id = button.getId();
			// Play sends the whole playlist and its current index, or 0 without a playlist, so
			// pressing Play can switch the service over to this playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(
							audioService.getPlayAction(), null, this,
							audioService.getClass());
					playIntent
							.putExtra(
									"com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
									playlist != null ? playlist.getCurrentIndex()
											: 0);
					playIntent
							.putExtra(
									"com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
									0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService
							.getPauseAction(), null, this, audioService
							.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service holds another playlist, Prev and Next only move this playlist's
				// index locally and redraw the rows, with nothing sent to the service.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(
							audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL)
					setShuffleMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// onCreateContextMenu stores the list position as the item id and the action as the group
		// id.
		int position = (int) item.getItemId();
		if (position != -1) {
			// The list position becomes a playlist index here, not in onCreateContextMenu.
			position += indexOffset;
			switch (item.getGroupId()) {
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause and stop act only when the chosen row is the current track of the playlist
				// the service holds.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
				break;
			case 17:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case 18:
				// Restart seeks the playing track to 0 and resets its cached progress. A track
				// that is not playing only has its cached progress reset, and only when the cache
				// service is bound. Rows redraw only if something changed.
				if (audioService != null && playlist != null) {
					boolean updated = false;
					boolean matchesCurrent = playlist.isSamePlaylist(audioService
							.getPlaylist());
					boolean isPlaying = matchesCurrent
							&& playlist.isCurrentIndex(position);
					if (isPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						updated = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
						updated = true;
					}
					if (updated) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 1:
				if (ringtoneMenuEnabled) {
					setAsRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					setAsRingtoneOrSound(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					setAsRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null) {
							String title = buildNowPlayingText(selectedItem);
							if (title.length() == 0)
								title = getString(
										R.string.listening_to,
										ActionBarHelper.getAppName(this,
												themeId));

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent
									.putExtra(Intent.EXTRA_TEXT, title);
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
			case 6:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						// Remembered for onPrepareDialog(3), which starts the fetch for this item.
						trackInfoItem = selectedItem;
						// getting track info
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					// Live streams and non-cacheable items are skipped. Groups 11 and 12 differ
					// only in the last flag, which is sent as AUTOPLAY when the cache service is
					// not bound.
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(selectedItem.getUri(), false, true);
						} else {
							Intent downloadIntent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									selectedItem.getUri());
							downloadIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null && selectedItem.isCacheable()
							&& !selectedItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(selectedItem.getUri(), false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									selectedItem.getUri());
							downloadIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs a bound cache service; unlike download and delete, there is no
				// intent fallback.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(position);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteFile(selectedItem.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									selectedItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				// A group that none of the cases handle goes to the superclass, and handled is not
				// set.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub insetContent = (ViewStub) findViewById(R.id.music_controls);
		if (insetContent != null) {
			insetContent.setLayoutResource(R.layout.music_controls);
			insetContent.setInflatedId(-1);
			View inflatedView = insetContent.inflate();
			if (inflatedView == null)
				insetContent.setVisibility(View.GONE);
			else {
				TextView trackTitle = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (trackTitle != null)
					try {
						// If the color fails to parse, the color from the layout is kept.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the color set in the layout
					}
			}
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null)
			shuffleButton.setOnClickListener(this);

		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null)
			repeatButton.setOnClickListener(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(
					actionBar,
					false,
					homeUpChecker.shouldUseHomeAsUp(this,
							"list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145790_background_image);
		}

		// True when a fetch was pending or the info dialog was open at save time. It makes the
		// load below use a max age of 0.
		boolean restoreInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
			String debugMessage = "got mLastBad7Html: " + lastBadHtml;
			trackInfoItem = (AudioItem) savedInstanceState
					.getParcelable(KEY_GETTING_STREAM_INFO);
			restoreInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState
					.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState
					.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState
					.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState
					.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState
					.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState
					.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState
					.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			// Puts the saved title back at once, before the service has reported anything.
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState
					.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needsRefresh = savedInstanceState.getBoolean(KEY_NEEDS_REFRESH);
			playlistExpandable = savedInstanceState
					.getBoolean(KEY_PLAYLIST_EXPANDABLE);
		}

		// Only a fresh launch auto-plays track 0; a recreated activity keeps whatever is playing.
		autoPlayPending = savedInstanceState == null;

		// If the manager is already loading or expanding, its coming broadcast will deliver the
		// playlist, so no new request is made here.
		if (!Audio145790_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145790_track_types,
					R.array.Audio145790_track_files);
			// Expandable tracks go through the manager and keep the refresh item. Otherwise the
			// playlist is built straight from the four resource arrays and shown at once.
			if (playlistExpandable) {
				needsRefresh = true;
				long expansionInterval = UPDATE_INTERVAL_MILLISECS;
				if (showingTrackInfo || restoreInfo)
					expansionInterval = 0;
				loadPlaylist(expansionInterval);
			} else { // doesn't support updates
				playlist = new PlaylistBuilder(this).setName(PLAYLIST_ID)
						.setTracks(this,
								R.array.Audio145790_track_files,
								R.array.Audio145790_track_titles,
								R.array.Audio145790_track_descriptions,
								R.array.Audio145790_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else { // loading or expanding
			// On recreation the saved needsRefresh and playlistExpandable are kept as they were.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145790_track_types,
						R.array.Audio145790_track_files);
				needsRefresh = playlistExpandable;
			}
			// If the options menu is not built yet, showRefreshProgress leaves the spinner pending
			// for onCreateOptionsMenu.
			if (Audio145790_PlaylistManager
					.isExpanding(this))
				showRefreshProgress();
		}

		// The hardware volume keys adjust music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActionBarHelper.init(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Only this local index gets indexOffset. The menu items carry the raw list position, and
		// onContextItemSelected adds the offset again.
		int position = info.position + indexOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// track info
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry is added only when hasTelephony reports a phone.
			if (ringtoneMenuEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog 0 is the about box, 2 shows track info, and 3 is the spinner shown while that
		// info is fetched. onPrepareDialog fills dialog 2 and starts the fetch for dialog 3.
		Dialog dialog;
		switch (id) {
		case 0: // about
			dialog = AboutDialogs.createAboutDialog(this);
			break;

		case 2: // track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept so onPrepareDialog and onSaveInstanceState can reach the dialog's fields and
			// scroll view.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new Audio145790DismissListener(this))
					.setOnCancelListener(new Audio145790CancelResetListener(this))
					.create();
			break;

		case 3: // getting track info
			ProgressDialog streamProgress = new ProgressDialog(this);
			dialog = streamProgress;
			streamProgress.setMessage(getString(R.string.getting_track_info));
			streamProgress.setIndeterminate(true);
			streamProgress.setOnCancelListener(new Audio145790CancelLoadingListener(this));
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

		if (shareProviderEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareMenuItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once, when the menu is created, from whatever
					// track is current at that time.
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only while needsRefresh is set. A spinner requested before the
		// menu existed is applied now.
		if (needsRefresh) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showRefreshProgress();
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

		// Cancels any metadata fetch and drops the references to the service and the background
		// image before the activity goes away.
		AudioService audioService = this.audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + indexOffset;
		// A negative index is ignored.
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		}
		case R.id.refresh:
			// Saves the list position first, so refreshListAdapter can put the list back after the
			// expansion.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;

		// The shuffle items leave handled false, so they also go on to ActionBarHelper and the
		// superclass.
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

		// Unhandled items are tried on ActionBarHelper first, then on the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);

	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position, player state and current track are stored on every pause.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		// Each optional section (artist, album, year, shoutcast, description) shows only when its
		// text is non-empty, with its heading, divider line and text toggled together.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						titleText.setText(trackInfoTitle);
					else
						titleText.setText(getString(R.string.track_has_no_title));
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so that it runs after the text has been laid
							// out.
							scrollView.post(new ScrollToPositionRunnable12(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// A live stream fetches stream metadata unless its uri equals lastBadHtml, in which
			// case empty metadata is posted at once. Other tracks read tags from the asset file,
			// or fetch them from the stream when the track is not an asset. With no pending item,
			// an error toast is posted.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					if (hasNewHtml(item.getUri())) {
						trackInfoItem = item;
						Audio145790LoadListener callback = new Audio145790LoadListener(
								this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(
								callback);
						metadataTask = fetchTask;
						fetchTask.execute(new String[] { item.getUri() });
					} else {

						postTrackMetadata(item, TrackMetadata.empty());
					}

				} else {
					trackInfoItem = item;
					Audio145790TrackInfoListener loadCallback = new Audio145790TrackInfoListener(
							this, item);
					if (item.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(
								loadCallback);
						metadataTask = loadTask;
						try {
							String file = item.getUri();
							String folder = playlist != null ? playlist.getId() : null;
							String path;
							// An asset lives under the playlist id folder. For example, folder F
							// and file a.mp3 give F/a.mp3; a null or empty id uses the file name
							// alone.
							if (folder != null && !"".equals(folder))
								path = folder + "/" + file;
							else
								path = file;
							loadTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// If the asset cannot be opened, the task and item are cleared and an
							// updater is posted for the item instead.
							e.printStackTrace();

							metadataTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new Audio145790TrackInfoUpdater(this, item));
							}

						}
					} else {
						StreamFetchTask fetchTask = new StreamFetchTask(
								loadCallback);
						metadataTask = fetchTask;
						fetchTask
								.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (handler != null) {
					handler.post(new Audio145790TrackInfoErrorToast(this));
				}
			}

		}

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Checks the submenu entry that matches the mode stored in preferences. Any unlisted
		// repeat mode checks Off.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				ShuffleMode shuffleMode = getShuffleMode();
				int shuffleModeMenuId = shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				final MenuItem shuffleModeItem = shuffleMenu
						.findItem(shuffleModeMenuId);
				if (shuffleModeItem != null)
					shuffleModeItem.setChecked(true);
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatModeMenuId;
				switch (repeatMode) {
				case OFF:
					repeatModeMenuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatModeMenuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatModeMenuId = R.id.repeat_mode_all;
					break;
				default:
					repeatModeMenuId = R.id.repeat_mode_off;
					break;
				}
				final MenuItem repeatModeItem = repeatMenu
						.findItem(repeatModeMenuId);
				if (repeatModeItem != null)
					repeatModeItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react. An EXPANDED status expands again, a SAVED status
		// reloads with a one-day maximum age, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145790_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(UPDATE_INTERVAL_MILLISECS);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Applied once and then cleared, so a later resume does not jump back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause clears it again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// listState is also kept on the instance, so onResume reapplies it even when the activity
		// is not recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(KEY_LIST_STATE, listState);
		// A pending fetch item is saved so that onCreate reloads at once (restoreInfo).
		if (trackInfoItem != null)
			outState.putParcelable(KEY_GETTING_STREAM_INFO, trackInfoItem);
		outState.putString(KEY_LAST_BAD7_HTML, lastBadHtml);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(KEY_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY,
				progressPending);
		outState.putBoolean(KEY_NEEDS_REFRESH, needsRefresh);
		outState.putBoolean(KEY_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getStreamType(this);

		// bindRequested prevents a second bind while the first is pending; onStop resets both
		// flags after unbinding.
		if (!connected && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent(
					"com.CyleRia.AghaniWarda.audio.action.START", null, this,
					AudioService.class);
			startIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
					0);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null, and onStop unregisters it and
		// nulls the field, so registrations stay paired.
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			audioServiceFilter
					.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter
					.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			audioServiceFilter
					.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145790$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, audioServiceFilter);
		}

		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145790$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter
					.addAction("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter
					.addAction("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter
					.addAction("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145790$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
		}

		// Brings the seek bar in line with the service state, which may have changed while the
		// screen was stopped.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// The playlist is saved only when the manager is not already saving or expanding.
			if (!Audio145790_PlaylistManager
					.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		// Unbind from audio service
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

		// Dropping these views makes setTrackTitle and refreshSeekBar look them up again.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();

		LifecycleHelper.onStop(this);

	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		final TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means no telephony.
		boolean hasTelephony = telephony == null
				|| telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return hasTelephony;
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings != null) {
			String modeString = settings.getString(PREF_REPEAT_MODE,
					RepeatMode.OFF.name());
			// valueOf never returns null, so the stored name, defaulting to OFF, wins. The
			// fallbacks below run only when no preferences object is returned. An unknown stored
			// name makes valueOf throw.
			repeatMode = RepeatMode.valueOf(modeString);
		}
		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			else
				repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
	}

	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings != null) {
			String modeString = settings.getString(PREF_PLAYLIST_MODE,
					ShuffleMode.SEQUENTIAL.name());
			// As with repeat, the stored name or the SEQUENTIAL default wins, and the fallbacks
			// apply only without preferences.
			shuffleMode = ShuffleMode.valueOf(modeString);
		}
		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getShuffleMode();
			else if (audioService != null)
				shuffleMode = audioService.getShuffleMode();
			else
				shuffleMode = ShuffleMode.SEQUENTIAL;
		}
		return shuffleMode;
	}

	private Intent buildShareIntent() {

		String title = "";
		// Prefers the service's now-playing text, skipping the no-track message, and appends the
		// uri when the item shares it. Without a track in the service it uses the playlist's
		// current item. An empty result falls back to listening_to with the app name.
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track)))
				title = getString(R.string.listening_to, trackTitle);
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (title.length() > 0)
					title += " ";
				title += currentItem.getUri();
			}
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1)
				title = buildNowPlayingText(playlist
						.getCurrentItem());
		}
		if (title.length() == 0)
			title = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this,
							themeId));
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent
				.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;

	}

	/**
	 * If the options menu has not been created yet, the request is remembered in progressPending.
	 * onCreateOptionsMenu then applies it and the flag drops back to false.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else
			progressPending = true;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Also cancels a pending spinner request, so a later onCreateOptionsMenu does not show it.
		progressPending = false;
	}

	final void setTrackTitle(String text) {
		// statusText is updated even when the view is not found, so it is still saved and
		// compared.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The bar is disabled unless the service holds this playlist.
			if (audioService == null || !isPlayingPlaylist())
				seekBar.setEnabled(false);
			else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// With a track, the maximum is the duration. A position of -1 shows 0:00, and
					// a duration of -1 shows 0:00 as the total.
					seekBar.setMax(audioService.getDuration());
					// The title is filled only when the view had been dropped by playTrack or
					// onStop.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int trackDuration = audioService.getDuration();
					if (trackDuration != -1) {
						setTotalTimeText(TimeFormatter.format(trackDuration));
					} else
						setTotalTimeText("0:00");
					// A playing service schedules seekBarUpdater one second later to keep the bar
					// moving.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekBarUpdater, 1000);
				} else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new TrackSeekBarListener(
						this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	void resetSeekBar() {
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/**
	 * Ends the blinking and leaves the time visible (playing, preparing, stopped). Does nothing
	 * until currentTimeView has been looked up by setCurrentTimeText.
	 */
	void stopProgressTicker() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	// Paused: the current time blinks.
	void startProgressTicker() {
		if (progressTicker != null)
			progressTicker.start();
	}

	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145790_PlaylistManager.class);
		// Publishes a playlist named PLAYLIST_ID with no tracks set to the manager. The manager is
		// then asked to fill it from the four resource arrays and save it to the playlist file.
		// The receiver hides the spinner on PLAYLIST_EXPANDED or ERROR_EXPANDING.
		Playlist newPlaylist = new PlaylistBuilder(this).setName(PLAYLIST_ID)
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio145790_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145790_track_files);
			expandIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145790_track_titles);
			expandIntent
					.putExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							R.array.Audio145790_track_descriptions);
			expandIntent
					.putExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio145790_track_types);
			expandIntent
					.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
							CUSTOM_PLAYLIST_FILE);
			expandIntent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			// If the build fails, the current playlist is shown again.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	private void saveListPosition() {
		// Stores the first visible row and its pixel offset. For example, row 7 scrolled 12 px up
		// gives index 7 and top -12, which setSelectionFromTop restores.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor ed = settings.edit();
			if (ed != null) {
				ed.putInt(PREF_LIST_INDEX, index);
				ed.putInt(PREF_LIST_TOP, top);
				if (playlist != null) {
					// The player state and current track are saved only when there is a playlist.
					ed.putString(PREF_PLAYER_STATE, playlist.getPlayerState().name());
					ed.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				ed.commit();
			}
		}
	}

	final void savePlaylist() {
		Intent saveIntent = new Intent(
				"com.CyleRia.AghaniWarda.Audio145790.PlaylistManager.action.SAVE", null, this,
				Audio145790_PlaylistManager.class);
		saveIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", CUSTOM_PLAYLIST_FILE);
		// The playlist goes to the manager through its static setter before the SAVE intent
		// starts, because the intent carries only the file name.
		Audio145790_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
}
