/*
 * Shows one playlist of tracks in a list and drives a separately running AudioService through
 * intents, while a bound connection gives direct access to that service for reading state and
 * handing it the playlist. The playlist either comes straight from resource arrays or, when
 * Playlist.isExpandable says so, from Audio145622_PlaylistManager, which loads a saved JSON file
 * or expands the arrays and answers through broadcasts handled by PlaylistManagerReceiver. onStart
 * binds the service and registers the receivers, onStop unbinds and unregisters them, and
 * AudioServiceReceiver keeps the controls in step only while the service plays this activity's
 * playlist. Shuffle and repeat modes persist in one preferences file and the list scroll position
 * in the activity's own preferences. Track info runs as a context menu choice, then a progress
 * dialog whose preparation starts a background fetch, then postTrackInfo.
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

/**
 * Audio activity which plays a single track, or an entire playlist of tracks, in this application.
 */
public class Audio145622 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means no theme has been looked up yet; onCreate fetches it from ActionBarHelper only
	 * while it is still -1, and the value is passed to the action bar and app name helpers.
	 */
	int themeIndex = -1;
	/**
	 * Replaced on every onStart with the value from PodcastPreferences, so this default only holds
	 * before the first start.
	 */
	private StreamType streamMode = StreamType.STREAM;
	private AsyncTask cacheStateTask;
	/**
	 * True only on a fresh creation without saved state; restoreListPosition reads it once both
	 * the playlist and the service exist, then clears it so later reloads do not autoplay again.
	 */
	boolean shouldAutoPlay;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; set only for playlists that go
	 * through the playlist manager and carried across recreation in the instance state.
	 */
	private boolean needRefreshAction;
	/**
	 * Records that a spinner was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Set when the playlist goes through the playlist manager; it gates saving the playlist in
	 * onStop and reloading it in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * onStop unbinds only while this is true and then clears it together with
	 * serviceBindRequested.
	 */
	boolean serviceBound = false;
	/**
	 * Stops onStart from issuing a second bindService while an earlier bind has been requested but
	 * not yet connected.
	 */
	private boolean serviceBindRequested = false;
	boolean cacheBound;
	private int lastRotation = -1;
	private ImageView backgroundImage;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Id of the indeterminate progress dialog; preparing it is what starts the track info fetch.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * The playlist shown in the list; it may be a different object from the service's playlist,
	 * which is why isSamePlaylist comparisons appear throughout.
	 */
	Playlist playlist;
	/**
	 * Last text handed to setTrackTitle; saved in the instance state and used on stop to tell
	 * whether a real title has ever been shown.
	 */
	String statusText;
	PlaylistLoader pendingPlaylistLoad;
	/**
	 * Added to list positions in onListItemClick, onCreateContextMenu and onContextItemSelected to
	 * turn an adapter position into a playlist index.
	 */
	private int listOffset;
	private boolean configChanging;
	/**
	 * List view state from the saved bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	/**
	 * Stays null until onCreateOptionsMenu finds the refresh item, and is null whenever
	 * needRefreshAction is false; the spinner methods check it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Null until the service connection supplies the service and again after onDestroy, so each
	 * use first checks it.
	 */
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * A single toast reused by showToast, so repeated mode changes replace the text instead of
	 * stacking new toasts.
	 */
	private Toast toast = null;
	/**
	 * Whether the track info dialog is open; it controls filling that dialog and saving its scroll
	 * offset.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, saved across recreation and reapplied by a posted
	 * scrollTo.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched; it is saved in the instance state, and a non-null value
	 * after recreation makes onCreate load the playlist with a max age of 0.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info fetch task; onDestroy cancels it, and postTrackInfo and the asset failure
	 * path clear it.
	 */
	InfoTask trackInfoTask;
	/**
	 * Compared with a live stream's location before fetching its metadata; being volatile, a write
	 * on any thread is visible to the UI thread's read.
	 */
	volatile String lastBadHtml;
	/**
	 * These flags gate which context menu entries are added and which selections are acted on;
	 * shareMenuEnabled controls the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Preferences file shared by the shuffle and repeat modes; each mode is stored as its enum
	 * name under one of the two keys below.
	 */
	private static final String PREF_NAME = "com.CyleRia.AghaniWarda.AudioActivity";
	private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Created with the activity, so it posts onto the main thread's looper; info results and error
	 * toasts reach the UI through it.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Null unless the cache service is bound; download and delete actions fall back to starting
	 * AudioCacheService with an intent when it is null.
	 */
	AudioCacheService audioCacheService;
	
	/**
	 * Receives broadcasts from the {@link AudioService}.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * The activity whose controls are updated; the receiver is created and registered in
		 * onStart and unregistered in onStop.
		 */
		final Audio145622 activity;

		public AudioServiceReceiver(Audio145622 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Every broadcast is ignored unless the service is playing this activity's playlist,
			// so activity for another playlist never moves these controls.
			if (activity.isPlayingFromPlaylist()) {
				// When changing the playing state of the current track, we
				// will redraw both the list and the buttons.
				if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
					int playerType = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					// valueOf needs the extra to hold an exact PlayerState name; a missing or
					// unknown name throws instead of falling to the default case.
					PlayerState newState = PlayerState.valueOf(stateName);

					switch (newState) {
					// Preparing shows the pause button, the service's now-playing title and a
					// zeroed seek bar and time before any position arrives.
					case Preparing:
						if (activity.audioService != null) { activity.setTrackTitle(activity.audioService.getNowPlayingText()); }
						activity.updatePlayPauseButtons(true);
						// The ticker is started only for the Paused state; every other state stops
						// it and forces the current time view visible again.
						if (activity.progressTicker != null && activity.currentTimeView != null) { activity.progressTicker.stop(); activity.currentTimeView.setVisibility(View.VISIBLE); }
						if (activity.seekBar != null) { activity.seekBar.setProgress(0); }
						activity.setCurrentTime("0:00");
						break;
					case Playing:
						// updatePlaybackUi sets the seek bar range, position and total time and
						// schedules the progress updater while playing.
						activity.updatePlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.currentTimeView != null) { activity.progressTicker.stop(); activity.currentTimeView.setVisibility(View.VISIBLE); }
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) { activity.progressTicker.start(); }
						break;
					case Stopped:
						// onStop nulls seekBar, so it is looked up again before the progress is
						// zeroed.
						if (activity.seekBar == null) { activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar); }
						if (activity.seekBar != null) { activity.seekBar.setProgress(0); }
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null && activity.currentTimeView != null) { activity.progressTicker.stop(); activity.currentTimeView.setVisibility(View.VISIBLE); }
						// The title is blanked only after a real title has been shown; a null
						// status or the no_track text is left as it is.
						if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
							// Don't blank the title until we've played a song
						}
						else {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
					}

					// Redrawing the list lets the rows show the new playing state of the current
					// track.
					BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are dropped until a seek bar exists; the extra is used both
					// as the bar's progress and as the formatted current time.
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);

						activity.seekBar.setProgress(seekPosition);
						activity.setCurrentTime(TimeFormatter.format(seekPosition));
					}
				}
				else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingInfo = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");

					// An empty text shows no_track; a non-empty text while the service is stopped
					// and a real title was already shown becomes blank, matching what the Stopped
					// case does.
					if (nowPlayingInfo == null || nowPlayingInfo.length() == 0) {
						nowPlayingInfo = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
							(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))) {
						nowPlayingInfo = "";
					}

					activity.setTrackTitle(nowPlayingInfo);
				}
				else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");

					// A broadcast without a message leaves the current title unchanged.
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
	
	/**
	 * Builds a text description of the given track.
	 */
	private String buildTrackLabel(AudioItem track) {
		// The label is the title followed by the non-empty parts among album, artist and year in
		// brackets, then the URI when the item allows sharing it. Example: title T, album A, no
		// artist, year Y gives T (A, Y). A track with no title uses only its URI, and a null track
		// yields an empty string; either way the text is wrapped in the listening_to string.
		String trackInfo = "";

		if (track != null) {
			trackInfo = track.getTitle();

			if (trackInfo != null && trackInfo.length() > 0) {
				String album = track.getAlbum();
				String artist = track.getArtist();
				String year = track.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					trackInfo += " (";

					if (hasAlbum) {
						trackInfo += album;

						if (hasArtist) {
							trackInfo += ", " + artist;
						}
						if (hasYear) {
							trackInfo += ", " + year;
						}
					}
					else if (hasArtist) {
						trackInfo += artist;

						if (hasYear) {
							trackInfo += ", " + year;
						}
					}
					else if (hasYear) {
						trackInfo += year;
					}

					trackInfo += ")";
				}

				if (track.shouldShareUri()) {
					// A space separates the URI from any text already built.
					if (trackInfo.length() > 0) { trackInfo += " "; }
					trackInfo += track.getUri();
				}
			}
			else {
				String url = track.getUri();

				if (url != null && url.length() > 0) {
					trackInfo = track.getUri();
				}
				else {
					trackInfo = "";
				}
			}
		}

		return getString(R.string.listening_to, trackInfo);
	}
	
	/**
	 * Sets the given track as the sound for a particular event.
	 */
	private void setAsSound(int position, int audioType) {
		// Checks run in order: mounted external storage, a playlist, a valid index, not a live
		// stream, and for ringtones a device that can place calls; each failure shows its own
		// toast.
		String storageState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			if (playlist != null) {
				AudioItem item = null;

				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}

				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						// ringtoneTypeName throws IllegalArgumentException for any type other than
						// ringtone, notification or alarm, so only those three may be passed here.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(audioType)), Toast.LENGTH_LONG).show();
					}
					else if (!isVoiceCapable() && audioType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						// SetRingtoneService receives the item, the playlist id as the folder and
						// the sound type; its result comes back as a broadcast to
						// SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);

						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", audioType);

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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(audioType)), Toast.LENGTH_LONG).show();
		}
	}
		
	/**
	 * Loads the saved playlist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Begin reading the playlist from its cached location. If it's too old, this will trigger a new expansion.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.action.LOAD", null, this, Audio145622_PlaylistManager.class);

		// The same file name is used by expandPlaylist and savePlaylist; the manager answers with
		// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver call
		// expandPlaylist.
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145622_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		startService(intent);
	}
	
	/**
	 * Binds the playlist to the list and scrolls to the saved position.
	 */
	void restoreListPosition(ListView listView) {
		// The adapter is created on the first call and otherwise given the new playlist, so the
		// list keeps one adapter across reloads.
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145622));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// The scroll is restored from listIndex and listTop written by savePlaylistState; with
			// none saved, both default to 0 and the list starts at the top.
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int firstVisible = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				this.getListView().setSelectionFromTop(firstVisible, top);
			}

			// If we were waiting for the playlist to be loaded before doing anything else, autoplay it
			if (shouldAutoPlay && playlist != null && audioService != null) {
				// Compared before autoplay so that a paused service already on this playlist is
				// not restarted from the first track.
				boolean isPlayingFromPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Track 0 autoplays when the service is stopped, or paused and not already on
				// this playlist.
				if (audioService.isStopped() || (audioService.isPaused() && !isPlayingFromPlaylist)) {
					playTrackAt(0);
				}

				// Cleared only in this branch, so the autoplay request waits until both the
				// playlist and the service are present.
				shouldAutoPlay = false;
			}
		}
	}

	/**
	 * Fills the track info fields from the given track and its stream metadata.
	 */
	final void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
		// The check against TrackMetadata.empty() uses reference identity; the instance it
		// returns, or null, gives just the item title and an empty stream block.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				// Example: item title T and stream song S give T, two line separators, then S.
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}

			// The stream block lists online or offline status (any non-zero status counts as
			// online), current and unique listeners, peak, maximum and bitrate, one per line.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always cleared here, so onPrepareDialog hides those rows for
		// info built this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Hands the retrieved metadata of the given track to the UI thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Both fields are cleared before posting, so onSaveInstanceState stops saving the item and
		// a recreation does not start the fetch again.
		trackInfoTask = null;
		pendingTrackInfoItem = null;

		if (uiHandler != null) {
			// The result travels as a PlayTrackTask carrying the item and metadata, posted to run
			// on the UI thread.
			uiHandler.post(new PlayTrackTask(this, item, metadata));
		}
	}
		
	/**
	 * Updates the indicator image to reflect a change in playlist shuffle mode.
	 */
	void updateShuffleIndicator(ShuffleMode mode) {
		// Any mode other than SHUFFLE shows the off image.
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (shuffleIndicator != null) {
			switch (mode) {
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
	 * Sets the playlist's shuffle mode.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastMessage) {
		// The activity's own list is reshuffled each time SHUFFLE is chosen.
		if (playlist != null) {
			playlist.setShuffleMode(mode);

			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);

			if (mode == ShuffleMode.SHUFFLE) {
				// The service's list is shuffled only when there is no activity list or it is not
				// already in the same order as the activity's list.
				if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		// The mode is stored by enum name; getPlaylistMode reads it back and later playlists are
		// built with it.
		SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putString(KEY_PLAYLIST_MODE, mode.name());
				prefsEditor.commit();
			}
		}

		// Menu paths pass null and the shuffle button passes a message, so only button presses
		// show a toast.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Updates the indicator image to reflect a change in repeat mode.
	 */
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
	
	/**
	 * Sets the repeat mode of the current playlist and its associated service (if any).
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		// Set the playlist's mode
		if (audioService != null) {
			// Service and activity lists both get the mode, so the choice holds whichever list is
			// playing.
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);

		// Remember this mode for future use
		SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				// Stored by enum name for getRepeatMode, which onClick uses to pick the next mode
				// in the cycle.
				prefsEditor.putString(KEY_REPEAT_MODE, mode.name());
				prefsEditor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Shows either the play or the pause button in the global controls.
	 */
	private void updatePlayPauseButtons(boolean wantPauseButton) {
		// The pause button can show only while the service plays this playlist; otherwise the play
		// button shows even if the caller asked for pause.
		wantPauseButton = wantPauseButton && isPlayingFromPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		// The two buttons are kept opposite: exactly one of them is visible whenever both are
		// found.
		if (playButton != null) {
			if (wantPauseButton) {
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
			if (wantPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts playback of the given track.
	 */
	private void playTrackAt(int trackPosition) {
		// The index is set on the activity's list even when no service is available to play it.
		if (playlist != null) {
			playlist.setCurrentIndex(trackPosition);
		}

		// Reads the item through the list adapter, so restoreListPosition must have set the
		// adapter before a track can be played.
		AudioItem items = (AudioItem) this.getListAdapter().getItem(trackPosition);

		if (items != null) {
			if (audioService != null) {
				// Create a new intent, using the service's Intent type, and start it so it will run until we stop it
				audioService.setPlaylist(playlist);
				// The service receives this playlist first so that TRACK_INDEX refers to an index
				// in it.
				audioService.refresh();
				audioService.setAutoPlay(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackPosition);
				startService(intent);
				// Nulling the view makes updatePlaybackUi call setTrackTitle with the service's
				// now-playing text, which also looks the view up again.
				trackTitleView = null;

				if (!serviceBound) {
					// Bind to the service so we can receive its updates
					serviceBindRequested = true;
					// Binding uses the same play intent; serviceBindRequested keeps onStart from
					// binding a second time.
					bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updatePlaybackUi();
				}
			}
		}
	}
	
	/**
	 * Displays a toast, reusing the previous instance.
	 */
	private void showToast(String toastText) {
		// Null or empty text is ignored without creating a toast.
		if (toastText != null && toastText.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(toastText);
				toast.show();
			}
		}
	}
	
	/**
	 * Gets the resource string for the given type of ringtone sound.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String ringtoneTypeName;

		// Maps the RingtoneManager sound type to its display name for toast messages.
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeName = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeName = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeName = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return ringtoneTypeName;
	}
	
	/**
	 * Sets the text of the total time view.
	 */
	private void setTotalTime(String totalTime) {
		// The view is looked up lazily and the text dropped if the layout has no such view.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}
	
	/**
	 * Sets the text of the current time view.
	 */
	final void setCurrentTime(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Indicates whether the given track has a cached copy.
	 */
	boolean isCached(String location) {
		// False when no cache service is bound or the location is empty; otherwise the file at the
		// cache service's path for that location must exist.
		return audioCacheService != null && location != null && location.length() > 0
			&& new File(audioCacheService.getFilePath(location)).exists();
	}
	
	/**
	 * Expands the playlist in the background.
	 */
	final void expandPlaylist() {
		// Uses the application context for the intent to the playlist manager.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio145622_PlaylistManager.class);

		// An empty named playlist carrying the saved modes is handed to the manager through a
		// static setter; the manager fills it from the resource arrays, saves it to the shared
		// file and broadcasts PLAYLIST_EXPANDED.
		Playlist tempPlaylist = new PlaylistBuilder(this).setName("Audio145622/playlist_609341_499528_145622")
			.setSource(PlaylistSource.AUTOMATIC)
			.setShuffleMode(this.getPlaylistMode())
			.setRepeatMode(this.getRepeatMode())
			.setOwner(this.getClass().getName())
			.build();

		if (tempPlaylist != null) {
			Audio145622_PlaylistManager.setCurrentPlaylist(tempPlaylist);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145622_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145622_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145622_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145622_track_types);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145622_playlist.json");
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);
			// The spinner stays until PLAYLIST_EXPANDED or an ERROR broadcast with status
			// ERROR_EXPANDING reaches the receiver.
			showProgressSpinner();
		}
		else {
			// If no playlist could be built, the existing list is rebound and its position
			// restored instead.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListPosition(this.getListView());
		}
	}
	
	/**
	 * Sets the text of the track title view.
	 */
	final void setTrackTitle(String trackTitle) {
		// statusText is updated even when the view is missing, so the title survives recreation
		// through the instance state.
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}
	
	/**
	 * Gets the last applied playlist repeat mode, used for initializing new playlists.
	 * 
	 * @return The repeat mode that was last applied.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode savedMode = null;
		SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

		if (prefs != null) {
			// valueOf never returns null and throws on an unknown name, so the fallbacks below run
			// only when no preferences object is returned.
			savedMode = RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
		}

		if (savedMode == null) {
			if (playlist != null) {
				savedMode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				savedMode = audioService.getRepeatMode();
			}
			else {
				savedMode = RepeatMode.OFF;
			}
		}

		return savedMode;
	}

	/**
	 * Gets the last applied playlist shuffle mode, used for initializing new playlists.
	 * 
	 * @return The shuffle mode that was last applied.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode savedMode = null;
		SharedPreferences prefs = this.getSharedPreferences(PREF_NAME, MODE_PRIVATE);

		if (prefs != null) {
			// Same pattern as getRepeatMode: a stored name decides, with SEQUENTIAL when nothing
			// is stored.
			savedMode = ShuffleMode.valueOf(prefs.getString(KEY_PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name()));
		}

		if (savedMode == null) {
			if (playlist != null) {
				savedMode = playlist.getShuffleMode();
			}
			else if (audioService != null) {
				savedMode = audioService.getShuffleMode();
			}
			else {
				savedMode = ShuffleMode.SEQUENTIAL;
			}
		}

		return savedMode;
	}
	
	/**
	 * Saves the list position and the state of the playlist.
	 */
	private void savePlaylistState() {
		// The first visible row and its pixel offset are saved so restoreListPosition can restore
		// a partly scrolled row. Example: row 5 showing 20 pixels cut off saves 5 and -20, and
		// setSelectionFromTop(5, -20) returns to the same spot.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		// getPreferences is private to this activity and separate from the PREF_NAME file that
		// holds the modes.
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();

			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", index);
				prefsEditor.putInt("listTop", top);

				// The player state and current index are written only when a playlist exists.
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Indicates whether the service is playing from the current playlist.
	 */
	final boolean isPlayingFromPlaylist() {
		// True only when a service is bound, a playlist exists and the service's list is the same
		// playlist.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Determines whether the device supports placing phone calls.
	 */
	private boolean isVoiceCapable() {
		TelephonyManager telephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as capable; only a phone type of NONE counts as unable
		// to place calls.
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Creates a share intent for the currently playing track.
	 */
	private Intent createShareIntent() {
		// The caption comes from the service's now-playing text plus its shareable URI, else from
		// the activity's current item, else from the app name.
		String caption = "";

		if (audioService != null && (audioService.hasTrack())) {
			String trackTitle = audioService.getNowPlayingText();

			// The no_track placeholder is never shared as a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				caption = getString(R.string.listening_to, trackTitle);
			}

			AudioItem trackUrl = audioService.getCurrentItem();

			if (trackUrl != null && trackUrl.shouldShareUri()) {
				if (caption.length() > 0) { caption += " "; }
				caption += trackUrl.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			caption = buildTrackLabel(playlist.getCurrentItem());
		}

		if (caption.length() == 0) {
			caption = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, caption);

		return intent;
	}
	
	/**
	 * Starts the progress indicator in the action bar.
	 */
	private void showProgressSpinner() {
		// Without the menu item the request is remembered, and onCreateOptionsMenu shows the
		// spinner once the item exists.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
	
	/**
	 * Stops the progress indicator in the action bar.
	 */
	final void hideProgressSpinner() {
		// Clears the pending flag even when there is no menu item, so a spinner requested earlier
		// will not appear later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
	}

	/**
	 * Receives broadcasts from {@link SetRingtoneService}.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio145622 activity;

		public SetRingtoneReceiver(Audio145622 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}

	/**
	 * Receives broadcasts from the {@link AudioCacheService}.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio145622 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Receives broadcasts from the {@link Audio145622_PlaylistManager} service and loads the new playlist.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		/**
		 * The activity whose playlist is replaced; registered in onStart and unregistered in
		 * onStop.
		 */
		final Audio145622 activity;

		public PlaylistManagerReceiver(Audio145622 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The playlist is available now, and we may need to do something with it
				boolean needToSetService = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				// The saved preferences override whatever modes the loaded playlist carries.
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getPlaylistMode();
				// The loaded playlist is read from the manager's static holder rather than from
				// the intent.
				Playlist loadedPlaylist = Audio145622_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					// applyPlaylist runs before restoreListPosition, so autoplay there sees the
					// service already holding this list.
					applyPlaylist(activity, activity.playlist);
					activity.restoreListPosition(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					// The list is saved back straight away with the modes just applied.
					activity.savePlaylist();

					if (needToSetService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}

					activity.updatePlaybackUi();

					// A service paused on this playlist starts the ticker, as a Paused broadcast
					// would have.
					if (activity.audioService != null && activity.isPlayingFromPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
					}
				}
			}
			else if ("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing could be loaded, so the playlist is built again from the resource
				// arrays.
				activity.expandPlaylist();
			}
			else if ("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// The playlist is available now, and we may need to do something with it
				boolean needToSetService = (activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
				RepeatMode repeatMode = activity.getRepeatMode();
				ShuffleMode shuffleMode = activity.getPlaylistMode();
				Playlist loadedPlaylist = Audio145622_PlaylistManager.getCurrentPlaylist();

				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;

					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					applyPlaylist(activity, activity.playlist);
					activity.restoreListPosition(activity.getListView());
					activity.updateShuffleIndicator(activity.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					if (needToSetService) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}

				// The spinner is hidden even when no playlist came back.
				activity.hideProgressSpinner();
			}
			else if ("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra must hold an exact PlaylistStatus name; only ERROR_EXPANDING
				// affects the screen, by stopping the spinner.
				String playlistStatusStr = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");

				if (playlistStatusStr != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(playlistStatusStr);

					switch (status) {
						case ERROR_EXPANDING:
							activity.hideProgressSpinner();
							break;
						default:
							break;
					}
				}
			}
		}

		/**
		 * Hands the given playlist to the service, keeping the service's current track selected where possible.
		 */
		private void applyPlaylist(Audio145622 activity, Playlist playlist) {
			// This hands the playlist to the service while keeping the service's current track
			// selected. Example: the service list points at index 3, but the new list's item there
			// no longer matches the playing item. The new list is then searched by item, then by
			// location, and its index moves only if a valid match is found. With no playing item,
			// the index is left as it is.
			if (activity.audioService == null || playlist == null) {
				// Nothing happens without a bound service or a playlist.
				return;
			}

			Playlist serviceList = activity.audioService.getPlaylist();

			if (serviceList != null) {

				// When the service already holds this very list object, the index matching below
				// is skipped.
				if (serviceList != activity.playlist) {
					if (!serviceList.isSamePlaylist(playlist)) {
						return; // the service is using a different playlist
					}

					// Try to position the new playlist's pointer to be in the same position as the last list, so that
					// track changes don't seem so jarring
					int newTrack = serviceList.getCurrentIndex();

					// A pointer of -1, one past the end of the new list, or one pointing at a
					// different item triggers the search by item and then by location.
					if (newTrack == -1 || !playlist.isValidIndex(newTrack) || !AudioItem.isSame(playlist.getItem(newTrack), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();

						if (currentItem != null) {
							newTrack = playlist.indexOf(currentItem);

							if (newTrack == -1) {
								newTrack = playlist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							newTrack = -1;
						}
					}

					// If switching tracks, don't do it unless the item's still in the list
					if (playlist.isValidIndex(newTrack)) {
						playlist.setCurrentIndex(newTrack);
					}
				}

				// The player state is copied onto the new list whenever the service has a list, so
				// the rows draw the right playing state.
				playlist.setPlayerState(activity.audioService.getState());
			}

			// Runs whether or not the service had a list before.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView must come before any findViewById; the controls stub is inflated next so
		// the buttons it holds can be wired.
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.audio_list);

		// Inflate the global music controls
		ViewStub globalControlsStub = (ViewStub) findViewById(R.id.music_controls);

		if (globalControlsStub != null) {
			globalControlsStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own layout id rather than
			// taking one from the stub.
			globalControlsStub.setInflatedId(-1);
			
			View globalControlsView = globalControlsStub.inflate();

			if (globalControlsView == null) {
				globalControlsStub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) globalControlsView.findViewById(R.id.track_title);

				if (trackTitle != null) {
					try {
						// If the color can't be parsed, the exception is swallowed and the
						// layout's color stays.
						trackTitle.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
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

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);

		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);

		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);

		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = this.getSupportActionBar();

		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
		}

		ListView listView = getListView();
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		// Set the background image
		backgroundImage = (ImageView) this.findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145622_background_image);
		}

		// Set when recreation finds a track info fetch in progress; it forces a zero max age when
		// loading the playlist.
		boolean fileLoadPending = false;

		// If there was a previously saved instance, restore some state from it
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			// These keys must match the ones written in onSaveInstanceState, including the
			// LastBad7Html spelling.
			lastBadHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

			if (pendingTrackInfoItem != null) {
				fileLoadPending = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// A saved title is reapplied to the view straight away.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			// Only a fresh start autoplays; recreation keeps whatever the service is doing.
			shouldAutoPlay = true;
		}

		// Determine what playlist we're playing, and where
		if (!Audio145622_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145622_track_types, R.array.Audio145622_track_files);

			if (playlistExpandable) {
				// Load the saved playlist; it's refreshed when older than a day
				needRefreshAction = true;
				// A max age of 0 instead of a day (1000 * 60 * 60 * 24 = 86,400,000 ms) is used
				// when the info dialog was showing or a fetch was pending.
				loadPlaylist((showingTrackInfo || fileLoadPending) ? 0 : (1000 * 60 * 60 * 24));
			}
			else {
				// Use the resource playlist
				playlist = new PlaylistBuilder(this).setName("Audio145622/playlist_609341_499528_145622")
					.setTracks(this, R.array.Audio145622_track_files, R.array.Audio145622_track_titles,
						R.array.Audio145622_track_descriptions, R.array.Audio145622_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setShuffleMode(this.getPlaylistMode())
					.setRepeatMode(this.getRepeatMode())
					.setOwner(this.getClass().getName())
					.build();
				// The resource playlist is ready at once, so the list is bound here and autoplay
				// may start.
				restoreListPosition(listView);
			}
		}
		else {
			// The playlist manager is busy; its results arrive by broadcast
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145622_track_types, R.array.Audio145622_track_files);
				needRefreshAction = playlistExpandable;
			}

			// The spinner is shown only while expanding, not while loading.
			if (Audio145622_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}
		
		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);

		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (display != null) {
			// Rotation is recorded when a display is available.
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Handles presses on the playback controls.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			// Play hands this playlist to the service and plays its current index, or 0 when there
			// is no playlist, through the service's own play action.
			if (id == R.id.play) {
				if (audioService != null) {
					// Create a new intent, using the service's Intent type, and start it so it will run until we stop it
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					// Pause and stop go through the service's own actions and do nothing while
					// unbound.
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service is on this playlist it changes track; otherwise only this
				// list's pointer moves and the rows are redrawn, without playing.
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();

					BaseAdapter selectedAdapter = ((BaseAdapter) this.getListAdapter());

					if (selectedAdapter != null) {
						selectedAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingFromPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

					startService(intent);
				}
				else if (playlist != null) {
					// MANUAL tells the playlist the step came from the user.
					playlist.next(AdvanceReason.MANUAL);

					BaseAdapter selectedAdapter = ((BaseAdapter) this.getListAdapter());

					if (selectedAdapter != null) {
						selectedAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// If we're in sequential mode, pressing this button switches to shuffle mode, and vice-versa
				ShuffleMode shuffleMode = getPlaylistMode();

				// Only SEQUENTIAL switches to shuffle; any other mode switches back to sequential.
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycle through the repeat modes: repeat a single track, repeat the playlist, then turn repeat off
				RepeatMode mode = this.getRepeatMode();

				// The cycle is OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its own
				// toast.
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
		
	/**
	 * Called when a context menu item is selected.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retVal = false;

		// Entries with id -1 go to the superclass; others use the adapter position stored as the
		// item id by onCreateContextMenu.
		if (item.getItemId() != -1) {
			// listOffset turns that position back into a playlist index.
			int index = listOffset + item.getItemId();

			switch (item.getGroupId()) {
				case 1:
					// Set as ringtone
					if (ringtoneEnabled) { setAsSound(index, RingtoneManager.TYPE_RINGTONE); }
					break;
				case 2:
					// Set as notification sound
					if (notificationEnabled) { setAsSound(index, RingtoneManager.TYPE_NOTIFICATION); }
					break;
				case 3:
					// Set as alarm tone
					if (alarmEnabled) { setAsSound(index, RingtoneManager.TYPE_ALARM); }
					break;
				case 4:
					// Share
					if (shareEnabled) {
						Intent intent = null;

						if (playlist != null) {
							// Share builds the label with the same method as the share action and
							// sends it as plain text.
							AudioItem detail = playlist.getItem(index);

							if (detail != null) {
								String trackInfo = buildTrackLabel(detail);

								// An empty label is replaced with the app name text.
								if (trackInfo.length() == 0) {
									trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeIndex));
								}

								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}

						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					// Track Info
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);

						if (selectedItem != null) {
							// The item must be stored before showDialog, since onPrepareDialog
							// reads it to start the fetch.
							pendingTrackInfoItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					
					break;
				case 11:
					// Download and auto-play
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);

						// Only cacheable, non-live items are downloaded; the bound service is
						// called directly, otherwise an intent starts AudioCacheService with
						// AUTOPLAY true.
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.requestDownload(selectedItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case 12:
					// Download
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);

						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								// The same as group 11 but with the last boolean and the AUTOPLAY
								// extra set to false.
								audioCacheService.requestDownload(selectedItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs a bound cache service; there is no intent fallback for it.
					if (playlist != null && audioCacheService != null) {
						AudioItem selectedItem = playlist.getItem(index);

						if (selectedItem != null) {
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					
					break;
				case 14:
					// Groups 14 and 15 both start playback of the chosen track.
					playTrackAt(index);
					break;
				case 15:
					playTrackAt(index);
					break;
				case 16:
					// Pause is sent only when the chosen row is the current track of the playlist
					// the service is playing.
					if (audioService != null && playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

						startService(intent);
					}
					break;
				case 17:
					// Stop uses the same check as pause.
					if (audioService != null && playlist != null &&
							playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

						startService(intent);
					}
					break;
				case 18:
					// Reset the playback position to the start
					if (audioService != null && playlist != null) {
						boolean invalidateListView = false;

						// For the playing track the service seeks to 0 and the cached progress is
						// reset; for any other track only the cached progress is reset, which
						// needs a bound cache service.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);

							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}

							invalidateListView = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							invalidateListView = true;
						}

						// Rows are redrawn only when a reset actually happened.
						if (invalidateListView) {
							BaseAdapter adapter = ((BaseAdapter) this.getListAdapter());

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					
					break;
				case 19:
					// Delete cache
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);

						if (selectedItem != null) {
							// Deletion uses the bound cache service or, failing that, a DELETE
							// intent carrying the item's location.
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(selectedItem.getUri());
							}
							else {
								Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);

								intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					// Unknown groups return the superclass result directly without setting retVal.
					return super.onContextItemSelected(item);
			}

			retVal = true;
		}
		else {
			retVal = super.onContextItemSelected(item);
		}

		return retVal;
	}

	/**
	 * Builds the context menu for a list item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu info is cast to AdapterContextMenuInfo, which the list registered in onCreate
		// supplies.
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		// Entries are added only for a valid index; each uses the adapter position as its id and
		// the group number that onContextItemSelected switches on.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the item exists; otherwise a generic header is
				// used.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Devices that cannot place calls get no ringtone entry.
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
	 * Clean up.
	 */
	@Override
	protected void onDestroy() {
		// Cancelling the fetch and dropping the drawables keeps a finished activity from receiving
		// results or holding the background image.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Called when the user taps a list item.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; any other index is passed to playTrackAt.
		int trackPosition = position + listOffset;

		if (trackPosition >= 0) {
			playTrackAt(trackPosition);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// The list menu is inflated first and the default menu after it, so both sets of items
		// appear.
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built from the playback state at the moment the menu is
					// created.
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier is shown on it now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showProgressSpinner();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Handles presses on the action bar items.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;

		// Refresh saves the scroll position first so the list can return to it after expansion.
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				retVal = true;
				break;
			case R.id.refresh:
				savePlaylistState();
				expandPlaylist();
				retVal = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				retVal = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(ShuffleMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(ShuffleMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat choices apply only when a playlist exists; otherwise the item falls
				// through to the helpers.
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					retVal = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					retVal = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					retVal = true;
				}
				break;
			case R.id.goto_current_track:
				// This entry only ever shows the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				retVal = true;
				break;
			default:
				break;
		}

		// Unhandled items go to ActionBarHelper and then to the superclass, stopping at the first
		// that handles them.
		return retVal || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	/**
	 * Fills in dialog boxes before they are shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The info dialog is filled only while showingTrackInfo is set and onCreateDialog has
		// inflated its view.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

				if (titleText != null) {
					// An empty or missing title shows the track_has_no_title text.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

				// Each optional field shows its heading, divider and text only when non-empty; the
				// same pattern repeats for album, year, stream and description.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {artistHeading.setVisibility(View.VISIBLE);}
					if (artistLine != null) { artistLine.setVisibility(View.VISIBLE); }
					if (artistText != null) { artistText.setText(trackInfoArtist); artistText.setVisibility(View.VISIBLE); }
				}
				else {
					if (artistHeading != null) {artistHeading.setVisibility(View.GONE);}
					if (artistLine != null) { artistLine.setVisibility(View.GONE); }
					if (artistText != null) { artistText.setVisibility(View.GONE); }
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {albumHeading.setVisibility(View.VISIBLE);}
					if (albumLine != null) { albumLine.setVisibility(View.VISIBLE); }
					if (albumText != null) { albumText.setText(trackInfoAlbum); albumText.setVisibility(View.VISIBLE); }
				}
				else {
					if (albumHeading != null) {albumHeading.setVisibility(View.GONE);}
					if (albumLine != null) { albumLine.setVisibility(View.GONE); }
					if (albumText != null) { albumText.setVisibility(View.GONE); }
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {yearHeading.setVisibility(View.VISIBLE);}
					if (yearLine != null) { yearLine.setVisibility(View.VISIBLE); }
					if (yearText != null) { yearText.setText(trackInfoYear); yearText.setVisibility(View.VISIBLE); }
				}
				else {
					if (yearHeading != null) {yearHeading.setVisibility(View.GONE);}
					if (yearLine != null) { yearLine.setVisibility(View.GONE); }
					if (yearText != null) { yearText.setVisibility(View.GONE); }
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {shoutcastHeading.setVisibility(View.VISIBLE);}
					if (shoutcastLine != null) { shoutcastLine.setVisibility(View.VISIBLE); }
					if (shoutcastText != null) { shoutcastText.setText(trackInfoShoutcast); shoutcastText.setVisibility(View.VISIBLE); }
				}
				else {
					if (shoutcastHeading != null) {shoutcastHeading.setVisibility(View.GONE);}
					if (shoutcastLine != null) { shoutcastLine.setVisibility(View.GONE); }
					if (shoutcastText != null) { shoutcastText.setVisibility(View.GONE); }
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {descriptionHeading.setVisibility(View.VISIBLE);}
					if (descriptionLine != null) { descriptionLine.setVisibility(View.VISIBLE); }
					if (descriptionText != null) {descriptionText.setText(trackInfoDescription); descriptionText.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the dialog lays out, restoring the
						// offset saved in onSaveInstanceState.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							scrollView.post(new Runnable() {
								public void run() {
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else {
					if (descriptionHeading != null) {descriptionHeading.setVisibility(View.GONE);}
					if (descriptionLine != null) { descriptionLine.setVisibility(View.GONE); }
					if (descriptionText != null) { descriptionText.setVisibility(View.GONE); }
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			// The item comes from pendingTrackInfoItem, set by the context menu or restored from
			// the saved bundle.
			final AudioItem item = pendingTrackInfoItem;

			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					// A live stream is fetched again only when its location differs from
					// lastBadHtml. Otherwise empty metadata is posted, giving just the title
					// and description.
					if (isDifferentFromLastHtml(item.getUri())) {
						pendingTrackInfoItem = item;

						// The fetch task runs on the stream location, and the listener receives
						// the item along with the result.
						MetadataFetchTask fetchTask = new MetadataFetchTask(new TrackLoadListenerB(this, item));

						trackInfoTask = fetchTask;
						fetchTask.execute(item.getUri());
					}
					else {
						// Empty metadata goes straight to postTrackInfo, which clears the pending
						// item and posts the result.
						postTrackInfo(item, TrackMetadata.empty());
					}
				}
				else {
					// Non-live items are read from the app's assets or fetched from their
					// location, both reporting to one callback.
					pendingTrackInfoItem = item;

					TrackInfoCallbackB callback = new TrackInfoCallbackB(this, item);

					if (item.isAsset()) {
						MetadataLoadTask loadTask = new MetadataLoadTask(callback);

						trackInfoTask = loadTask;

						try {
							// A non-empty playlist id becomes an asset folder prefix. Example: id
							// F and location a.mp3 open F/a.mp3.
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getId() : null;

							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}

							loadTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;

							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoTaskB(this, item));
							}
						}
					}
					else {
						StreamFetchTask streamTask = new StreamFetchTask(callback);
						trackInfoTask = streamTask;
						// Items that are not assets go through the stream task using their
						// location.
						streamTask.execute(item.getUri());
					}
				}
			}
			else {
				// A null pending item, as after a cancel, only posts the error toast.
				if (uiHandler != null) {
					uiHandler.post(new Audio145622TrackInfoErrorToast(this));
				}
			}
		}
	}

	/**
	 * Compares the given track location to the last one whose info was shown.
	 */
	private boolean isDifferentFromLastHtml(String url) {
		// A null location counts as the same, so a live stream without a location gets empty
		// metadata instead of a fetch.
		return url != null && !url.equals(lastBadHtml);
	}
		
	/**
	 * Saves the list position when the activity is paused.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause so restoreListPosition can reuse it after
		// any reload.
		savePlaylistState();
		configChanging = false;
	}

	/**
	 * Checks the options menu items for the current shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The checked sub-items follow the saved preferences, not the playlist object.
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();

			if (subMenu != null) {
				// Any mode other than SEQUENTIAL checks the shuffle-on item.
				MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == ShuffleMode.SEQUENTIAL
					? R.id.shuffle_mode_off
					: R.id.shuffle_mode_on);

				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);

		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();

			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int checkedId;

				switch (mode) {
					case OFF:
						checkedId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkedId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkedId = R.id.repeat_mode_all;
						break;
					default:
						checkedId = R.id.repeat_mode_off;
						break;
				}

				MenuItem checkedItem = subMenu.findItem(checkedId);

				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}
		
	/**
	 * Restores the saved list state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume, which applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	/**
	 * Called when the activity is ready for user interaction.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// If we saved the list state earlier, restore it now
		if (listState != null) {
			// Cleared after use so the state is applied only once.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}
	
	/**
	 * Notes that the activity is being recreated for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks the pause that follows as part of a configuration change; onPause resets the flag.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Handles the creation of dialog boxes of known types.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_ABOUT:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				// onPrepareDialog fills the fields of the view kept here.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio145622DismissListener(this))
					.setOnCancelListener(new Audio145622CancelResetListener(this))
					.create();
				break;
			case DIALOG_GETTING_TRACK_INFO:
				// The indeterminate dialog stays up while the fetch that onPrepareDialog starts is
				// running.
				ProgressDialog progressDialog = new ProgressDialog(this);

				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Audio145622CancelLoadingListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}
	
	/**
	 * Saves the current state prior to termination.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The list state is saved here and read back in onRestoreInstanceState.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Saved only while a fetch is pending; its presence makes the recreated activity load with
		// max age 0.
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is captured only while the info dialog is open; otherwise the last
		// stored value is saved.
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
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	
	/**
	 * Manages the connection to the audio service.
	 */
	private ServiceConnection serviceConnection = new PlaybackServiceConnectionB(this);
			
	private ServiceConnection cacheServiceConnection = new CacheServiceConnectionB(this);
	
	/**
	 * Started only for the Paused state and stopped for Preparing, Playing and Stopped, each of
	 * which then forces the current time visible.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new VisibilityBlinkTaskB(this));
	
	/**
	 * Updates the UI based on the audio position.
	 */
	Runnable progressUpdater = new ProgressUpdateTaskB(this);
	
	/**
	 * Updates the UI to reflect the current playback status.
	 */
	final void updatePlaybackUi() {
		// The seek bar is looked up on every call because onStop nulls it.
		seekBar = (SeekBar) this.findViewById(R.id.seekbar);

		if (seekBar != null) {
			// The bar can be dragged only while the service plays this playlist; otherwise it is
			// disabled.
			if (audioService != null && isPlayingFromPlaylist()) {
				// Only enable the seekbar if the service is playing from this playlist
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					// The range is the track's duration, so progress values are positions in the
					// same unit.
					seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int progress = audioService.getPosition();

					// A position of -1 shows 0:00; the total time is handled the same way below.
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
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

					if (audioService.isPlaying()) {
						// While playing, the progress updater is scheduled to run once a second
						// later on the seek bar's thread.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				// A new listener is attached on each call, carrying this activity.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));

				// The buttons follow the service's actual playing state.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Saves the playlist in the background.
	 */
	final void savePlaylist() {
		// Uses the same file name that loadPlaylist and expandPlaylist use.
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.action.SAVE", null, this, Audio145622_PlaylistManager.class);

		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145622_playlist.json");
		// The playlist goes to the manager's static holder before the service is started, so the
		// manager finds it when it handles SAVE.
		Audio145622_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	
	@Override
	protected void onStart() {
		// Binds the service, registers receivers that onStop removes, then refreshes the playback
		// controls.
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeIndex);
		
		// Reread on every start so changes made while the activity was stopped take effect.
		this.streamMode = PodcastPreferences.getStreamType(this);
		
		// Binding only when neither bound nor requested avoids a second bind for a pending
		// connection.
		if (!serviceBound && !serviceBindRequested) {
			// Create the service if it does not exist
			serviceBindRequested = true;

			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			
			// The START intent carries player type 0, the same value the play button sends.
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			// Receiver for playback state and progress changes
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");

			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			// Each receiver is created and registered only when its field is null; onStop
			// unregisters it and sets it back to null.
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			// Receiver for the results of setting a ringtone
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Register this class to be notified when the playlist changes
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Brings the controls up to date with whatever the service did while the activity was
		// stopped.
		updatePlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Saves only for manager-based playlists, and only when the manager is not already saving
		// or expanding.
		if (playlistExpandable && !Audio145622_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Any cache state task is cancelled so it cannot touch the activity after it stops.
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		if (serviceBound) {
			// Unbinding clears both flags so the next onStart binds again.
			unbindService(serviceConnection);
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

		// Views cached in fields are dropped; later calls look them up again.
		trackTitleView = null;
		seekBar = null;

		// The spinner goes and its pending request is cleared, since the menu may be rebuilt
		// before expansion finishes.
		hideProgressSpinner();
		LifecycleHelper.onStop(this);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();

		// Only manager-based playlists are refreshed on restart.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			// Re-expand or reload the playlist depending on its stored status
			PlaylistStatus status = Audio145622_PlaylistManager.readStatus(this);

			// A list left in the expanded state is expanded again; a saved one is loaded with a
			// one-day max age; any other status leaves the list as it is.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves
	}
}
