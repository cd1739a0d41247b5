/*
 * Shows a fixed set of audio tracks as a list and drives playback through AudioService, with play,
 * pause, previous, next, seek, shuffle and repeat controls. At creation the playlist is either
 * built straight from resource arrays or requested from Audio145780_PlaylistManager, which answers
 * by broadcast. PlaylistManagerReceiver then installs the result, aligns it with the service's
 * playlist and refreshes the list. onStart binds to the service and registers the receivers, and
 * onStop undoes both. Shuffle and repeat modes are stored in shared preferences and pushed to both
 * the activity's playlist and the service's. Long-pressing a row offers track info, ringtone,
 * notification, alarm and share actions, and track info is fetched by background tasks before a
 * dialog shows it.
 */
package com.CyleRia.AghaniWarda;

import com.actionbarsherlock.widget.ShareActionProvider;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so that onCreate can register the activity itself on the play,
 * pause, previous and next buttons and on the shuffle and repeat indicator boxes; onClick tells
 * them apart by view id.
 */
public class Audio145780 extends SherlockListActivity implements View.OnClickListener {
	private static boolean loggingEnabled = true;
	/**
	 * Static, so one instance serves every instance of this activity; onCreate asks it, under the
	 * key "list", whether the action bar should show home-as-up.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();

	/**
	 * List scroll state captured in onSaveInstanceState and read back in onRestoreInstanceState.
	 * onResume applies it once and then clears it, so later resumes do not jump back to an old
	 * scroll position.
	 */
	private Parcelable listState;
	/**
	 * Found lazily by setTrackTitle. playTrack and onStop set it to null, and updateSeekBar only
	 * pushes the service's now-playing text while it is null, so a new track or restart refreshes
	 * the title once.
	 */
	private TextView trackTitleView;
	private TextView totalTimeView;
	/**
	 * Found lazily by setCurrentTime. The state receiver makes it visible again after stopping
	 * progressController, and it skips that step while this is still null.
	 */
	TextView currentTimeView;
	/**
	 * Looked up again on every updateSeekBar call and set to null in onStop. While it is null,
	 * POSITION_CHANGED broadcasts do nothing.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper. It also picks the
	 * app name used as fallback share text.
	 */
	int themeIndex = -1;
	/**
	 * Stays -1 until onCreate reads the default display's rotation.
	 */
	private int rotation = -1;

	boolean cacheServiceBound;
	/**
	 * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Worked out in onCreate from the track type and file arrays and kept across recreation. It
	 * decides whether onStop saves the playlist and whether onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * True only when onCreate ran without saved state, which is a fresh launch; updateList uses it
	 * once and clears it.
	 */
	boolean autoPlayPending;
	/**
	 * Restored from saved state. onPrepareDialog fills the track info dialog only while it is
	 * true, and onCreate then loads the playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	boolean blinkVisible = false;

	/**
	 * Read again from PodcastPreferences on every onStart.
	 */
	private StreamType streamMode = StreamType.STREAM;
	/**
	 * The last text passed to setTrackTitle, stored even when the title view is missing so it
	 * survives recreation. The receivers compare it with the no_track string to decide whether to
	 * blank the title.
	 */
	String statusText;
	/**
	 * The activity's own playlist. It stays null until built in onCreate or delivered by the
	 * playlist manager, and every use checks for that.
	 */
	Playlist playlist;
	/**
	 * Added to adapter positions to turn them into playlist indices. Nothing in this class assigns
	 * it, so it keeps its default of 0 and rows map straight to playlist indices.
	 */
	private int playlistOffset;
	PlaylistLoader pendingTask;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistCacheRefreshTask cacheStateTask;
	/**
	 * A single Toast reused by showToast, so quick shuffle or repeat taps replace the shown
	 * message instead of queuing several toasts.
	 */
	private Toast toast = null;

	/**
	 * When this is null, the download and delete context actions fall back to starting
	 * AudioCacheService with an intent, and remove-from-queue does nothing.
	 */
	AudioCacheService cacheService;
	/**
	 * Every use checks it for null first. onDestroy drops it, and most controls do nothing while
	 * it is null.
	 */
	AudioService audioService;

	/**
	 * Cleared in onStop together with bindRequested after unbinding. While it is false, playTrack
	 * binds after starting the service.
	 */
	boolean serviceBound = false;
	/**
	 * Set as soon as a bind is issued, so onStart and playTrack do not both bind before the
	 * connection arrives.
	 */
	private boolean bindRequested = false;

// Declare all option items.
	private boolean ringtoneEnabled = true;
	/**
	 * These flags, together with ringtoneEnabled, decide which items onCreateContextMenu adds.
	 * onContextItemSelected checks them again before acting, so clearing one disables both the
	 * item and its handler.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Decides whether onCreateOptionsMenu keeps the share item with a ShareActionProvider or
	 * removes it from the menu.
	 */
	private boolean shareActionEnabled = true;

	/**
	 * Set in onCreateOptionsMenu only when needRefreshAction is true, otherwise null.
	 * showRefreshProgress and hideRefreshProgress swap its action view for the spinner.
	 */
	private MenuItem refreshItem;
	/**
	 * Records a spinner request made before the menu existed. onCreateOptionsMenu replays it, and
	 * it is saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * True for an expandable playlist. It decides whether the refresh item stays in the options
	 * menu.
	 */
	private boolean needRefreshAction;

// Declare context menu items.
	private static final int ctxSetRingtone = 1;
	/**
	 * The context menu constants serve as menu group ids, while each item id carries the row
	 * position. onContextItemSelected switches on the group and reads the row from the item id, so
	 * the values only need to be distinct.
	 */
	private static final int ctxSetNotificationSound = 2;
	private static final int ctxSetAlarmSound = 3;
	private static final int ctxShare = 4;
	private static final int ctxGetTrackInfo = 6;
	private static final int ctxPlay = 14;
	private static final int ctxPlayPause = 15;
	private static final int ctxPause = 16;
	private static final int ctxStop = 17;
	private static final int ctxRestart = 18;
	private static final int ctxDownloadAndPlay = 11;
	private static final int ctxDownload = 12;
	private static final int ctxRemoveFromQueue = 13;
	private static final int ctxDeleteFromCache = 19;

// Declare dialog items.
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * The track whose info is being fetched. It is saved as a Parcelable so a fetch cut short by
	 * recreation starts again, and it is cleared when the fetch completes or fails.
	 */
	AudioItem gettingTrackItem;
	/**
	 * shouldFetchInfo compares a live stream's URI with this value, and a match skips the network
	 * fetch. It is saved and restored under the key "LastBad7Html".
	 */
	volatile String lastBadHtml;
	/**
	 * This field and the other trackInfo strings are filled by setTrackInfo or restored from saved
	 * state. onPrepareDialog reads them, and a null or empty value hides its section of the
	 * dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The info dialog's scroll offset. It is captured in onSaveInstanceState only while the dialog
	 * is showing and restored in onCreate, defaulting to 0.
	 */
	int trackInfoScrollY;
	/**
	 * Inflated in onCreateDialog and filled in onPrepareDialog; the saved scroll offset is also
	 * read from it.
	 */
	private View trackInfoView;
	/**
	 * The running metadata task. onDestroy cancels it with interruption allowed, and
	 * scheduleTrackInfo and the asset-open failure path clear it.
	 */
	InfoTask infoTask;

	/**
	 * Created with the activity, so it posts to the thread that built it. Follow-up runnables for
	 * track info results and failures are queued through it.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started when playback pauses or a paused playlist is loaded. It is stopped on Stopped,
	 * Preparing and Playing, and each time the current time view is made visible again.
	 */
	ProgressTimer progressController = new ProgressTimer(new BlinkRunnable145780(this));
	/**
	 * updateSeekBar posts it on the seek bar one second later while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater2145780(this);

	/**
	 * Used both by the bind in onStart and by the bind after playTrack's start request; onStop
	 * unbinds it.
	 */
	private ServiceConnection serviceConnection = new PlayerServiceConnection145780(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection7145780(this);
	/**
	 * These three receivers are created and registered in onStart and unregistered and nulled in
	 * onStop, so a non-null value means the receiver is registered.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Builds the "listening to" text for the given track.
	 */
	private String describeTrack(AudioItem audioItem) {
		// Worked example: title "Song", artist "A" and year "1999" give "Song (A, 1999)". With a
		// shareable URI, a space and the URI follow. Without a title only the URI is used, and
		// with neither the format receives an empty string.
		String trackName = "";
		if(audioItem != null) {
			String explicitName = audioItem.getTitle();
			if(explicitName != null && explicitName.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Parentheses appear only when at least one of artist, album or year is non-empty,
				// and commas go only between parts that are present. For example, album "B" with
				// year "2000" and no artist gives "Song (B, 2000)".
				if(hasArtist || hasAlbum || hasYear) {
					trackName = explicitName + " (";
					if(hasArtist) {
						trackName = trackName + artist;
						if(hasAlbum) {
							trackName = trackName + ", " + album;
						}
						if(hasYear) {
							trackName = trackName + ", " + year;
						}
					}
					else if(hasAlbum) {
						trackName = trackName + album;
						if(hasYear) {
							trackName = trackName + ", " + year;
						}
					}
					else if(hasYear) {
						trackName = trackName + year;
					}
					trackName = trackName + ")";
				}
				else {
					trackName = explicitName;
				}
				// The URI is added only in the titled branch; an untitled item already uses its
				// URI as the whole name, whatever shouldShareUri returns.
				if(audioItem.shouldShareUri()) {
					if(trackName.length() > 0) {
						trackName += " ";
					}
					trackName += audioItem.getUri();
				}
			}
			else {
				// A null or empty URI leaves trackName empty, so the result is the listening_to
				// text with nothing filled in.
				String uri = audioItem.getUri();
				if(uri != null && uri.length() > 0) {
					trackName = audioItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, trackName);
	}

	/**
	 * Reads the playlist entry and starts the service that sets it as a sound.
	 *
	 * @param playlistOffset  Position of track in playlist.
	 * @param ringtoneType    May be RingtoneManager.TYPE_RINGTONE,
	 *                        NOTIFICATION, or ALARM.
	 */
	private void setRingtone(int playlistOffset, int ringtoneType) {
		// External storage must be mounted. Otherwise the toast names the sound type through
		// getTypeLabel, which throws IllegalArgumentException for any type other than the three
		// RingtoneManager types.
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state)) {
			if(playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range offset leaves audioItem null, which ends in the
				// could-not-get-selected-item toast instead of an exception.
				if(playlist.isValidIndex(playlistOffset)) {
					audioItem = playlist.getItem(playlistOffset);
				}
				if(audioItem != null) {
					if(audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if(!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// The service gets the item, the playlist id as the audio folder and the
						// sound type. Its outcome comes back as RINGTONE_SET or ERROR broadcasts
						// to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager service to load the saved JSON playlist, passing maxAgeMillis as
	 * the maximum-age extra. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
	 * broadcast, and the latter leads to expandPlaylist. Callers pass 0 or one day, that is 24 *
	 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.action.LOAD", null, this, Audio145780_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145780_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	void updateList(ListView listView) {
		if(listView != null) {
			// The first call creates the adapter; later calls give the existing adapter the new
			// playlist instead of replacing it, so the list view keeps its adapter.
			if(getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145780));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Reads the per-activity preferences written by savePosition and defaults to row 0 at
			// offset 0, so a refreshed list returns to the row the user last saw.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if(settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Runs once per fresh launch, and the flag stays set until both a playlist and a
			// service exist. If the service is stopped, or paused on a different playlist, playback
			// starts at track 0. The flag is cleared whether or not that happened.
			if(autoPlayPending && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean equal = playlist.isSamePlaylist(servicePlaylist);
				if(audioService.isStopped() || (audioService.isPaused() && !equal)) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	// Fills the track info fields from the stream metadata.
	void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
		// Compares by reference with TrackMetadata.empty(), so only null or that shared instance
		// takes the plain branch. With metadata, title "Radio" and song "Hit" give "Radio", two
		// line separators and then "Hit". A status of 0 counts as offline and any other value as
		// online.
		if(metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are blanked for every track filled here, so the info dialog hides
		// those three sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * True only when a cache service is connected, the URI is non-empty, and a file exists at the
	 * cache path the service gives for that URI.
	 */
	private boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for a null value or for the same value as lastBadHtml.
	 */
	boolean shouldFetchInfo(String html) {
		if(html == null || html.equals(lastBadHtml)) {
			return false;
		}
		return true;
	}

	/**
	 * Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
	 */
	void updateShuffleIndicator(ShuffleMode playlistMode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if(imageView != null) {
			switch(playlistMode) {
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's, updates the indicator,
	 * stores the mode and then shows the optional message. Passing null or an empty message, as
	 * the options menu does, skips the toast.
	 */
	private void setShuffleMode(ShuffleMode newMode, String playlistMessage) {
		if(playlist != null) {
			playlist.setShuffleMode(newMode);
			if(newMode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = (audioService != null)? audioService.getPlaylist(): null;
		if(servicePlaylist != null) {
			servicePlaylist.setShuffleMode(newMode);
			// The service's playlist is shuffled only when hasSameOrder says it does not already
			// match the freshly shuffled activity playlist, so both can keep one order.
			if(newMode == ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(newMode);
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				// The enum name is stored so that getPlaylistMode can turn it back with valueOf.
				editor.putString("PLAYLIST_MODE", newMode.name());
				editor.commit();
			}
		}
		if(playlistMessage != null && playlistMessage.length() > 0) {
			showToast(playlistMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if(imageView != null) {
			switch(repeatMode) {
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
	 * Same steps as setShuffleMode, but without any shuffling; the service and the activity
	 * playlist each get the new mode before it is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode newMode, String playlistMessage) {
		if(audioService != null) {
			audioService.setRepeatMode(newMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(newMode);
		}
		updateRepeatIndicator(newMode);
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}
		if(playlistMessage != null && playlistMessage.length() > 0) {
			showToast(playlistMessage);
		}
	}

	/**
	 * Exactly one of the two buttons is visible once both views are found. Pause shows only when
	 * the caller reports playing and the service holds this activity's playlist; in every other
	 * case play shows.
	 */
	private void updatePlayPauseButtons(boolean controlState) {
		boolean playbackState = controlState && isPlayingPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(playbackState) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(playbackState) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null or empty messages are ignored. The Toast is created once with empty text and then
	 * reused.
	 */
	private void showToast(String message) {
		if(message != null && message.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

// Start playback at the selected position in the list of tracks.
	private void playTrack(int position) {
		if(playlist != null) {
			// The index is stored on the playlist before the service receives it, so the service
			// sees the chosen track as current.
			playlist.setCurrentIndex(position);
		}
		// The same position is used as the playlist index and as the adapter row. The two agree
		// while playlistOffset stays 0.
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(position);
		if(audioItem != null) {
			if(audioService != null) {
				// With no service connected the click does nothing. Otherwise autoplay is turned
				// off and the play action is sent through startService with the TRACK_INDEX extra.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
				startService(startIntent);
				// Clearing the cached view makes the next updateSeekBar call set the title from
				// the service's now-playing text.
				trackTitleView = null;
				// While unbound, binding follows the start request, and bindRequested stops
				// onStart from binding a second time. Once bound, the seek bar is refreshed at
				// once.
				if(!serviceBound) { // If not yet bound to AudioService...
					bindRequested = true;
					bindService(startIntent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
	}

	// Keeps the service's playlist in step with a newly loaded playlist.
	private void syncServicePlaylist(Playlist newPlaylist) {
		// Hands a newly loaded playlist to the service while keeping its position. If the service
		// holds another playlist, the method returns without handing anything over. With no
		// service playlist the new one is handed over directly.
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				// When both are the same object, no index search is needed and only the player
				// state is copied.
				if(servicePlaylist != playlist) {
					if(!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Finds the current track again in the new list: first the service's index, if
					// the item there is still the same; then the service's current item by
					// equality; then by URI. For example, if the service is at index 3 and that
					// track now sits at 5, isSame fails at 3, indexOf returns 5 and the current
					// index becomes 5.
					int index = servicePlaylist.getCurrentIndex();
					if(index == -1 || !newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem matchingItem = audioService.getCurrentItem();
						if(matchingItem != null) {
							index = newPlaylist.indexOf(matchingItem);
							if(index == -1) {
								index = newPlaylist.indexOfUri(matchingItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// If nothing matched, index stays -1 and the new playlist's current index is
					// left as it was.
					if(newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String typeLabel;
		switch(ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	private void setTotalTime(String textTime) {
		if(totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if(totalTimeView != null) {
			totalTimeView.setText(textTime);
		}
	}

	final void setCurrentTime(String textTime) {
		if(currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if(currentTimeView != null) {
			currentTimeView.setText(textTime);
		}
	}

	/**
	 * Builds a playlist with a name, source, modes and owner but no tracks, and hands it over
	 * through the manager's static current-playlist slot. It also passes the resource array ids so
	 * the manager can fill the tracks and save the file. The spinner stays up until
	 * PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast arrives.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145780_PlaylistManager.class);
		Playlist currentPlaylist = new PlaylistBuilder(this).setName("Audio145780/playlist_609341_499528_145780").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if(currentPlaylist != null) {
			Audio145780_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145780_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145780_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145780_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145780_track_types);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145780_playlist.json");
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// If build returned null, the user gets a toast and the list is redrawn with whatever
			// playlist it already had.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * statusText is updated even if the view cannot be found, so the text can still be saved and
	 * restored.
	 */
	final void setTrackTitle(String titleText) {
		statusText = titleText;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			// SharedPreferences.getString returns the OFF default when nothing is stored, so the
			// fallback chain below only runs when the preferences object itself is null. An
			// unknown stored name makes valueOf throw IllegalArgumentException.
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if(repeatMode == null) {
			if(playlist != null) {
				repeatMode = playlist.getRepeatMode();
			}
			else if(audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final ShuffleMode getPlaylistMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
		if(preferences != null) {
			// Same lookup as getRepeatMode, with SEQUENTIAL as the stored default and as the final
			// fallback.
			shuffleMode = ShuffleMode.valueOf(preferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}
		if(shuffleMode == null) {
			if(playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			}
			else if(audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Records the first visible row and how far its top sits from the list top. For example, row
	 * 12 scrolled 30 pixels up stores 12 and -30, and updateList passes those to
	 * setSelectionFromTop. The player state and current track index are stored too when a playlist
	 * exists.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null)? 0: view.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if(settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if(editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Only checks that the service holds the same playlist as this activity, not whether audio is
	 * playing. The receivers and controls use it to decide whether service events and actions
	 * apply here.
	 */
	final boolean isPlayingPlaylist() {
		if(audioService == null || playlist == null) {
			return false;
		}
		Playlist servicePlaylist = audioService.getPlaylist();
		return playlist.isSamePlaylist(servicePlaylist);
	}

	private boolean hasPhone() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone, so the ringtone option is only
		// hidden when the phone type is PHONE_TYPE_NONE.
		if(telephonyManager == null) {
			return true;
		}
		return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

// Builds a share intent describing the current track.
	private Intent buildShareIntent() {
		String shareText = "";
		// The service's now-playing text comes first, unless it is empty or equal to the no_track
		// string. The current item's URI is added when that item allows sharing it.
		if(audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if(trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackName);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if(audioItem != null && audioItem.shouldShareUri()) {
				if(shareText.length() > 0) {
					shareText += " ";
				}
				shareText += audioItem.getUri();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			String trackName = describeTrack(audioItem);
			shareText = trackName;
		}
		// If neither source gave text, the share text names the app for the current theme.
		if(shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Shows the spinner right away when the refresh item exists. Otherwise it records the request
	 * so that onCreateOptionsMenu can show it once the item is created.
	 */
	private void showRefreshProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	/**
	 * Clears the pending flag in both cases, so a spinner requested earlier will not appear later.
	 */
	final void hideRefreshProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateSeekBar() {
		// Looked up again on every call because onStop sets the field to null.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {
			// The bar is usable only while the service holds this activity's playlist; otherwise
			// it is disabled and left as it is.
			if(audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if(audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if(trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position or duration of -1 counts as unknown and shows "0:00"; the
					// duration is passed to setMax before this check.
					int position = audioService.getPosition();
					if(position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if(duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if(audioService.isPlaying()) {
// Update the seek bar again in one second.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener5145780(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist is put in the manager's static slot before the start request is sent, and the
	 * file name is the same one loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.action.SAVE", null, this, Audio145780_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145780_playlist.json");
		Audio145780_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper sees the back press before the superclass handles it.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			// Play starts the service on the playlist's current index, or on 0 when there is no
			// playlist, with PLAYER_TYPE 0. Without a connected service nothing happens.
			if(id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", (playlist != null)? playlist.getCurrentIndex(): 0);
					startIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(startIntent);
				}
			}
			else if(id == R.id.pause) {
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if(id == R.id.stop) {
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if(id == R.id.prev) {
				// If the service holds this playlist, previous and next go to the service.
				// Otherwise only the local cursor moves and the list is redrawn, and without a
				// playlist a toast is shown.
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.next) {
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if(id == R.id.indicator_shuffle_box) {
				// Each tap switches between SEQUENTIAL and SHUFFLE, using the stored mode as the
				// current one.
				if(getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if(id == R.id.indicator_repeat_box) {
				// Each tap moves the repeat mode one step: OFF to ONE_TRACK, ONE_TRACK to
				// ALL_TRACKS, and ALL_TRACKS back to OFF.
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// The item id holds the list row set in onCreateContextMenu; an id of -1 goes straight to
		// the superclass. The row plus playlistOffset gives the playlist index.
		int position = item.getItemId();
		if(position != -1) {
			position += playlistOffset;
			switch(item.getGroupId()) {
				case ctxGetTrackInfo:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							audioItem.getTrackType().isLiveStream();
							// Only stores the item and opens the progress dialog; onPrepareDialog
							// for that dialog starts the fetch.
							gettingTrackItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				case ctxSetRingtone:
					// Each enabled flag is checked again, so a disabled action does nothing even
					// if its item is selected.
					if(ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case ctxSetNotificationSound:
					if(notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case ctxSetAlarmSound:
					if(alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case ctxShare:
					if(shareEnabled) {
						Intent shareIntent = null;
						if(playlist != null) {
							AudioItem audioItem = playlist.getItem(position);
							if(audioItem != null) {
								// describeTrack supplies the text; only an empty result falls back
								// to the app name. The chooser starts only when an intent was
								// built.
								String trackName = describeTrack(audioItem);
								String shareText = trackName;
								if(shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if(shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case ctxPlay:
					playTrack(position);
					break;
				// Play and play-pause both start the chosen row through playTrack.
				case ctxPlayPause:
					playTrack(position);
					break;
				case ctxPause:
					// Pause and stop act only when the row is the current track of the playlist
					// the service holds; for other rows they do nothing.
					if(audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						if(playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case ctxStop:
					if(audioService != null && playlist != null) {
						Playlist servicePlaylist = audioService.getPlaylist();
						if(playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				case ctxRestart:
					// Restarting the current track seeks the service to 0 and resets the cached
					// progress. For any other row only the cached progress is reset, and only
					// while the cache service is connected. The list is redrawn only when
					// something changed.
					if(audioService != null && playlist != null) {
						boolean notify = false;
						Playlist servicePlaylist = audioService.getPlaylist();
						if(playlist.isSamePlaylist(servicePlaylist) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if(cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
							}
							notify = true;
						}
						else if(cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
							notify = true;
						}
						if(notify) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if(adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case ctxDownloadAndPlay:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						// Only cacheable tracks that are not live streams are downloaded. A
						// connected cache service is called directly; otherwise the request goes
						// as a DOWNLOAD intent whose AUTOPLAY extra is true here and false for
						// plain download.
						if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if(cacheService != null) {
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
				case ctxDownload:
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if(cacheService != null) {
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
				case ctxRemoveFromQueue:
					// Cancelling a queued download needs a connected cache service; there is no
					// intent fallback here.
					if(playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case ctxDeleteFromCache:
					// Deletes directly through a connected cache service, or otherwise by a DELETE
					// intent to AudioCacheService.
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							if(cacheService != null) {
								cacheService.deleteCachedFile(audioItem.getUri());
							}
							else {
								Intent deleteIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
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

		// Fills the controls stub with the music_controls layout. An inflated id of View.NO_ID
		// keeps the ids from the layout, so lookups by R.id.play and the others still find the
		// views.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if(inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView textView = (TextView)inflated.findViewById(R.id.track_title);
				if(textView != null) {
					try {
						// A parse failure is swallowed and the title keeps its layout color.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch(IllegalArgumentException iae) {
					}
				}
			}
		}
		// Views found here are kept in fields that the update methods also fill lazily.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if(prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if(nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if(shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if(repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if(themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView); // Register the ListView to have a context menu.

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145780_background_image);
		}

		// restart is true when a track info fetch was under way or the info dialog was showing;
		// either case makes the playlist load below use a maximum age of 0.
		boolean restart = false;
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			gettingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			restart = (gettingTrackItem != null)? true: showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Autoplay is armed only on a fresh launch, never after recreation.
		autoPlayPending = (savedInstanceState == null);
		// If the manager is idle, an expandable playlist is loaded from its saved file and the
		// refresh action is enabled. Otherwise the playlist is built straight from the resource
		// arrays and shown at once. If the manager is busy, its broadcast delivers the playlist
		// later, and only the flags and spinner are set here.
		if(!Audio145780_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145780_track_types, R.array.Audio145780_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || restart? 0: 24 * 60 * 60 * 1000);
			}
			else {
				playlist = new PlaylistBuilder(this).setName("Audio145780/playlist_609341_499528_145780").setTracks(this, R.array.Audio145780_track_files, R.array.Audio145780_track_titles, R.array.Audio145780_track_descriptions, R.array.Audio145780_track_types).setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(listView);
			}
		}
		else {
			// On a fresh launch during a busy manager, expandability is worked out again because
			// no saved flags exist; after recreation the restored flags are kept.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145780_track_types, R.array.Audio145780_track_files);
				needRefreshAction = playlistExpandable;
			}
			if(Audio145780_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // Limit volume change to audio stream.

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);

		// Rotation stays -1 if no default display is returned.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Builds the menu only for a valid playlist index. Each item stores the list row, not the
		// playlist index, as its item id, and onContextItemSelected adds the offset back.
		int position = info.position + playlistOffset;
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if(audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(ctxGetTrackInfo, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item is left out on devices without telephony.
			if(ringtoneEnabled && hasPhone()) {
				menu.add(ctxSetRingtone, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if(notificationEnabled) {
				menu.add(ctxSetNotificationSound, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if(alarmEnabled) {
				menu.add(ctxSetAlarmSound, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if(shareEnabled) {
				menu.add(ctxShare, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch(dialogId) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// Cancelling the progress dialog is handled by CancelLoadListenerAlt; the fetch
				// itself starts in onPrepareDialog.
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new CancelLoadListenerAlt(this));
				break;
			case DIALOG_TRACK_INFO:
				// The inflated view is kept in a field so onPrepareDialog can fill it each time
				// the dialog is shown.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new PlayerDialogClickListenerAlt(this))
					.setOnCancelListener(new PlayerCancelListenerAlt(this))
					.create();
				break;
			default:
				dialog = super.onCreateDialog(dialogId);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share intent is built when the menu is created, so the provider shares the track
		// that was current then.
		if(shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if(shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if(shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		// The refresh item exists only for expandable playlists, and a spinner requested before
		// the menu existed is shown now.
		inflater.inflate(R.menu.default_options_menu, menu);
		if(needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if(progressPending) {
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
		// A running metadata task is cancelled with interruption allowed, and the service, fetch
		// item and background drawables are released.
		if(infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

// Start playback at the selected position in the list of tracks.
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index does nothing; the superclass is called in both cases.
		int trackIndex = position + playlistOffset;
		if(trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int itemId = item.getItemId();
		switch(itemId) {
			case R.id.stop:
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.refresh:
				// The scroll position is saved first so that updateList can restore it once the
				// expanded playlist arrives.
				savePosition();
				expandPlaylist();
				break;
			case R.id.share:
				startActivity(buildShareIntent());
				break;
			// Shuffle items report themselves unhandled after acting, so ActionBarHelper and the
			// superclass also see them.
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// The repeat items act only when a playlist exists; otherwise they are reported
				// unhandled and passed on.
				if(playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if(playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				if(playlist != null) {
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
			default:
				handled = false;
				break;
		}
		// Later handlers run only while earlier ones return false, so an item handled here never
		// reaches ActionBarHelper or the superclass.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause, so it survives the activity being killed in
		// the background.
		savePosition();
		retainingConfig = false;
	}

// Fill the dialogs with info about the selected track.
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		// The track info dialog is filled only while showingTrackInfo is set. The title falls back
		// to track_has_no_title. The artist, album, year, Shoutcast and description sections each
		// show their heading, divider and text only when the value is non-empty, and hide all
		// three otherwise.
		if(dialogId == DIALOG_TRACK_INFO) {
			if(showingTrackInfo) {
				if(trackInfoView != null) {
					TextView msg = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(msg != null) {
						if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
							msg.setText(trackInfoTitle);
						}
						else {
							msg.setText(getString(R.string.track_has_no_title));
						}
					}
					View label = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					msg = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(msg != null) {
							msg.setText(trackInfoArtist);
							msg.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(label != null) {
							label.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(msg != null) {
							msg.setVisibility(View.GONE);
						}
					}
					label = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					msg = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(msg != null) {
							msg.setText(trackInfoAlbum);
							msg.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(label != null) {
							label.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(msg != null) {
							msg.setVisibility(View.GONE);
						}
					}
					label = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					msg = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(msg != null) {
							msg.setText(trackInfoYear);
							msg.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(label != null) {
							label.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(msg != null) {
							msg.setVisibility(View.GONE);
						}
					}
					label = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					msg = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(msg != null) {
							msg.setText(trackInfoShoutcast);
							msg.setVisibility(View.VISIBLE);
						}
					}
					else {
						if(label != null) {
							label.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(msg != null) {
							msg.setVisibility(View.GONE);
						}
					}
					label = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					msg = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(label != null) {
							label.setVisibility(View.VISIBLE);
						}
						if(line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if(msg != null) {
							msg.setText(trackInfoDescription);
							msg.setVisibility(View.VISIBLE);
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null) {
								// Posted so it runs on the scroll view's message queue after the
								// current layout pass, not straight away.
								scrollView.post(new ScrollRunnableAlt(this, scrollView));
							}
						}
					}
					else {
						if(label != null) {
							label.setVisibility(View.GONE);
						}
						if(line != null) {
							line.setVisibility(View.GONE);
						}
						if(msg != null) {
							msg.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		else if(dialogId == DIALOG_GETTING_TRACK_INFO) {
			// Starts the background fetch for the item chosen in onContextItemSelected. Live
			// streams use MetadataFetchTask, asset tracks MetadataLoadTask, and other tracks
			// StreamFetchTask. With no item, an error runnable is posted instead.
			AudioItem audioItem = gettingTrackItem;
			if(audioItem != null) {
				if(audioItem.getTrackType().isLiveStream()) {
					// The URI is compared with lastBadHtml. An unchanged value skips the fetch and
					// goes straight on with empty metadata; a null URI also skips it.
					if(shouldFetchInfo(audioItem.getUri())) {
						gettingTrackItem = audioItem;
						TrackLoadListenerAlt streamListener = new TrackLoadListenerAlt(this, audioItem);
						MetadataFetchTask streamTask = new MetadataFetchTask(streamListener);
						infoTask = streamTask;
						streamTask.execute(audioItem.getUri());
					}
					else {
						scheduleTrackInfo(audioItem, TrackMetadata.empty());
					}
				}
				else {
					gettingTrackItem = audioItem;
					TrackInfoListenerAlt145780 listener = new TrackInfoListenerAlt145780(this, audioItem);
					if(audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						infoTask = task;
						try {
							// Asset files sit under a folder named after the playlist id when it
							// is non-empty. For example, id "p" and URI "a.mp3" open "p/a.mp3".
							String audioName = audioItem.getUri();
							String prefix = (playlist != null)? playlist.getId(): null;
							if(prefix != null && !"".equals(prefix)) {
								audioName = prefix + "/" + audioName;
							}
							task.execute(getAssets().openFd(audioName));
						} catch(IOException ioe) {
							ioe.printStackTrace();
							infoTask = null;
							gettingTrackItem = null;
							if(handler != null) {
								handler.post(new PlayTrackRunnableAlt(this, audioItem));
							}
						}
					}
					else {
						StreamFetchTask task = new StreamFetchTask(listener);
						infoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			}
			else if(handler != null) {
				handler.post(new TrackInfoErrorRunnableAlt(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Ticks the submenu entries that match the stored shuffle and repeat modes each time the
		// menu is about to be shown.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if(item != null) {
			SubMenu subMenu = item.getSubMenu();
			if(subMenu != null) {
				item = subMenu.findItem((getPlaylistMode() == ShuffleMode.SEQUENTIAL)? R.id.shuffle_mode_off: R.id.shuffle_mode_on);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if(item != null) {
			SubMenu subMenu = item.getSubMenu();
			if(subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id;
				switch(repeatMode) {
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
				if(item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed. An EXPANDED status runs the expansion again, a
		// SAVED status reloads the file, and any other status does nothing.
		if(playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus playlistStatus = Audio145780_PlaylistManager.getStatus(this);
			if(playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000); // Maximum age of one day.
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only kept here; onResume applies it after the list has its adapter.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once and cleared, so a later resume without new saved state keeps the current
		// scroll.
		if(listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is under way; onPause resets the flag.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The keys written here are the ones onCreate reads back. The fetch item is written only
		// when present, and the scroll offset only while the info dialog is showing.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if(gettingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View scView = trackInfoView.findViewById(R.id.scrollview);
			if(scView != null) {
				trackInfoScrollY = scView.getScrollY();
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
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

		// Read on every start so changes made elsewhere apply when the activity comes back.
		streamMode = PodcastPreferences.getStreamType(this);
		// bindRequested stops a second bind while the first is still connecting; onStop resets
		// both flags.
		if(!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered once per start, since its field is non-null until onStop
		// clears it. Every filter includes CATEGORY_DEFAULT.
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Runs after the bind is issued, so while the service is not yet connected the bar is just
		// disabled.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on every stop unless the manager is already saving or
		// expanding.
		if(playlistExpandable && !Audio145780_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbinding resets both flags so that the next onStart binds again.
		if(serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so that the lazy lookups find them again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Clears the fetch state and posts the follow-up runnable with the item and its metadata. The
	 * live stream path uses it with empty metadata when the fetch is skipped.
	 */
	void scheduleTrackInfo(AudioItem audioItem, TrackMetadata metaData) {
		infoTask = null;
		gettingTrackItem = null;
		if(handler != null) {
			handler.post(new PlayTrackAfterLoadRunnable(this, audioItem, metaData));
		}
	}

// Declare a class to receive broadcasts from AudioService.
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Audio145780 activity;

		public AudioServiceReceiver(Audio145780 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every broadcast is ignored unless the service holds this activity's playlist.
			if(isPlayingPlaylist()) {
				if("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) { // One of the MediaPlayer instances changed its state.
					String stateString = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
					intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					// The state string is turned into a PlayerState with valueOf, which throws for
					// a missing or unknown name.
					switch(PlayerState.valueOf(stateString)) {
						case Stopped:
							// On Stopped the bar and time go back to 0:00, the play button shows
							// and progressController stops. The title is blanked unless it already
							// reads no_track.
							if(seekBar == null) {
								seekBar = (SeekBar)findViewById(R.id.seekbar);
							}
							if(seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							updatePlayPauseButtons(false);
							if(progressController != null && currentTimeView != null) {
								progressController.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							if(statusText != null && !statusText.equals(getString(R.string.no_track))) {
								setTrackTitle("");
							}
							break;
						// On Paused the play button shows and progressController starts.
						case Paused:
							updatePlayPauseButtons(false);
							if(progressController != null) {
								progressController.start();
							}
							break;
						case Preparing:
							if(audioService != null) {
								setTrackTitle(audioService.getNowPlayingText());
							}
							updatePlayPauseButtons(true);
							if(progressController != null && currentTimeView != null) {
								progressController.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							if(seekBar != null) {
								seekBar.setProgress(0);
							}
							setCurrentTime("0:00");
							break;
						case Playing:
							updateSeekBar();
							updatePlayPauseButtons(true);
							if(progressController != null && currentTimeView != null) {
								progressController.stop();
								currentTimeView.setVisibility(View.VISIBLE);
							}
							break;
					}
					// The list is redrawn after every state change so rows can show the new state.
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) { // The current MediaPlayer playing or paused position has changed.
					// Position updates are dropped while the seek bar has not been found.
					if(seekBar != null) {
						int position = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
				}
				else if("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) { // The now playing text has changed.
					String titleText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
					// Empty text shows the no_track string. While the service is stopped, any
					// other text is blanked unless the title already reads no_track.
					if(titleText == null || titleText.length() == 0) {
						titleText = getString(R.string.no_track);
					}
					else if(audioService != null && audioService.getState() == PlayerState.Stopped && (statusText != null && !statusText.equals(getString(R.string.no_track)))) {
						titleText = "";
					}
					setTrackTitle(titleText);
				}
				else if("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) { // The track changed.
				}
				else if("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) { // A MediaPlayer instance is broadcasting an error message.
					// An error message replaces the track title; a null message changes nothing.
					String message = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
					if(message != null) {
						setTrackTitle(message);
					}
				}
			}
		}
	}

// Declare a class to receive broadcasts from AudioCacheService.
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio145780 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			Audio145780 owner = activity;
		}
	}

// Declare a class to receive broadcasts from SetRingtoneService.
	public class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio145780 activity;

		public SetRingtoneReceiver(Audio145780 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) { // A ringtone has been set.
			}
			else if("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) { // An error has occurred.
			}
		}
	}

// Declare a class to receive broadcasts from Audio145780_PlaylistManager.
	public class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio145780 activity;

		public PlaylistManagerReceiver(Audio145780 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) { // The Playlist was loaded from disk.
				// Worked out before the playlist is replaced: true when the service has no
				// playlist or holds the same one as the old activity playlist, so the service
				// follows the reload only in those cases.
				boolean servicePlaylistEqual = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getPlaylistMode();
				Playlist newPlaylist = Audio145780_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					// The loaded playlist takes the stored modes, is aligned with the service,
					// shown and saved. The seek bar is then updated, and progressController starts
					// again if the service is paused on this playlist.
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncServicePlaylist(playlist);
					updateList(getListView());
					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());
					savePlaylist(); // Save playlist to stable storage.
					if(servicePlaylistEqual) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
					updateSeekBar();
					if(audioService != null && isPlayingPlaylist() && audioService.getState() == PlayerState.Paused) {
						if(progressController != null) {
							progressController.start();
						}
					}
				}
			}
			else if("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) { // Unable to load playlist.
				// A failed load falls back to expanding the playlist from the resource arrays.
				expandPlaylist();
			}
			else if("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) { // Playlist was expanded.
				// Handled like PLAYLIST_LOADED, but without saving, since expandPlaylist already
				// asked for SAVE_AFTER_EXPANDING. The spinner is hidden even when no playlist was
				// delivered.
				boolean servicePlaylistEqual = (audioService != null && (audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist)));
				RepeatMode repeatMode = getRepeatMode();
				ShuffleMode shuffleMode = getPlaylistMode();
				Playlist newPlaylist = Audio145780_PlaylistManager.getCurrentPlaylist();
				if(newPlaylist != null) {
					playlist = newPlaylist;
					playlist.setRepeatMode(repeatMode);
					playlist.setShuffleMode(shuffleMode);
					syncServicePlaylist(playlist);
					updateList(getListView());
					updateShuffleIndicator(getPlaylistMode());
					updateRepeatIndicator(getRepeatMode());
					if(servicePlaylistEqual) {
						audioService.setPlaylist(playlist);
						audioService.refresh();
					}
				}
				hideRefreshProgress();
			}
			else if("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) { // Playlist was saved.
			}
			else if("com.CyleRia.AghaniWarda.Audio145780.PlaylistManager.broadcast.ERROR".equals(action)) { // An error has occurred.
				// Only ERROR_EXPANDING hides the spinner; other statuses are ignored, and an
				// unknown status name makes valueOf throw.
				String statusString = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
				if(statusString != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch(status) {
						case ERROR_EXPANDING:
							hideRefreshProgress();
							break;
						default:
							break;
					}
				}
			}
		}
	}

}
