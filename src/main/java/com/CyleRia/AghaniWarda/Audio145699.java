/*
 * List screen for one fixed playlist: it shows the tracks, controls playback through a bound
 * AudioService, and can set a track as ringtone, notification or alarm sound. On create it either
 * builds the playlist straight from resource arrays or, when the playlist is expandable, asks
 * Audio145699_PlaylistManager to load or expand it and waits for PlaylistManagerReceiver. Playback
 * commands go to the service as started-service intents, while state, position and title changes
 * come back through AudioServiceReceiver, which writes the package-private view fields here.
 * onStart binds the service and registers the three receivers; onStop saves the playlist, unbinds,
 * unregisters and drops cached views. Shuffle and repeat choices live in shared preferences and
 * are copied onto both the activity's and the service's playlist.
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
import android.content.res.Resources;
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

public class Audio145699 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Actions the three receivers filter on in onStart; the audio and playlist manager groups are
	 * also the keys the receivers switch on.
	 */
	static final String STATE_CHANGED_ACTION = "com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED";
	static final String TRACK_CHANGED_ACTION = "com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED";
	static final String POSITION_CHANGED_ACTION = "com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED";
	static final String NOW_PLAYING_CHANGED_ACTION = "com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String ERROR_ACTION = "com.CyleRia.AghaniWarda.broadcast.ERROR";
	static final String RINGTONE_SET_ACTION = "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET";
	static final String RINGTONE_ERROR_ACTION = "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR";
	static final String PLAYLIST_LOADED_ACTION = "com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String PLAYLIST_NOT_LOADED_ACTION = "com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String PLAYLIST_EXPANDED_ACTION = "com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String PLAYLIST_SAVED_ACTION = "com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String PLAYLIST_ERROR_ACTION = "com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys shared with the receivers; TRACK_INDEX_EXTRA carries the playlist index in every
	 * play intent sent from here.
	 */
	static final String STATE_EXTRA = "com.CyleRia.AghaniWarda.extra.STATE";
	static final String SEEK_POSITION_EXTRA = "com.CyleRia.AghaniWarda.extra.SEEK_POSITION";
	static final String MESSAGE_EXTRA = "com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE";
	static final String PLAYER_TYPE_EXTRA = "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE";
	private static final String TRACK_INDEX_EXTRA = "com.CyleRia.AghaniWarda.extra.TRACK_INDEX";
	static final String NOW_PLAYING_TEXT_EXTRA = "com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT";

	/**
	 * 86400000 ms is 24 hours, the max age sent with a normal load request; onCreate sends 0
	 * instead when track info was shown or being fetched.
	 */
	private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Ids for showDialog, matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;

	/**
	 * Bundle keys written in onSaveInstanceState and read in onCreate; each must be read with the
	 * same type it was written with.
	 */
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String LAST_BADSEVEN_HTML_KEY = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String PROGRESS_ACTIVE_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";

	/**
	 * File name sent to the playlist manager with every load, save and expand request.
	 */
	private static final String PLAYLIST_FILENAME = "Audio145699_playlist.json";

	/**
	 * Delay in milliseconds before the progressUpdater posted by updateSeekBar runs.
	 */
	private static final int UPDATE_RATE_MS = 1000;

	/**
	 * Name given to every playlist built here, both from resources in onCreate and for expansion.
	 */
	private static final String PLAYLIST_REFERENCE = "Audio145699/playlist_609341_499528_145699";

	/**
	 * URI compared with a live stream's URI in onPrepareDialog; a match skips the metadata fetch.
	 * It survives recreation through the instance state.
	 */
	volatile String lastBadHtml;
	/**
	 * True only on a fresh start (no saved state); refreshList clears it after its single
	 * auto-play check.
	 */
	boolean firstLoad;
	Playlist playlist;
	private int listOffset;
	private PlaybackSyncTask cacheStateTask;
	private View trackInfoView;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing, and saved so
	 * onCreate can restore the title.
	 */
	String statusText;
	/**
	 * Track info dialog contents, filled by setTrackInfo and the bundle and read by
	 * onPrepareDialog, which hides a row whose value is empty.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	boolean showingTrackInfo;
	InfoTask infoTask;
	AudioService audioService;
	boolean cacheServiceConnected;
	AudioCacheService cacheService;
	PlaylistLoader pendingLoader;
	private Parcelable listState;
	private int rotation = -1;
	int themeId = -1;
	/**
	 * Timer wrapping ToggleVisibilityRunnable; the audio receiver starts it on pause and stops it
	 * on other states.
	 */
	ProgressTimer progressTimer;
	private StreamType streamType = StreamType.STREAM;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	private Audio145699$AudioServiceReceiver audioServiceReceiver;
	private Audio145699$SetRingtoneReceiver ringtoneReceiver;
	private Audio145699$PlaylistManagerReceiver playlistManagerReceiver;
	private Toast toast = null;
	/**
	 * bindRequested is set when a bind starts, so onStart does not bind a second time; onStop
	 * resets both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private boolean configChanging;
	/**
	 * Feature switches that gate the context menu entries and share actions; all start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	Runnable progressUpdater;
	private final Handler handler = new Handler();
	/**
	 * Track whose info is being fetched; set by the track info menu entry, cleared when results
	 * are posted, and kept across recreation.
	 */
	AudioItem pendingItem;
	private MenuItem refreshItem;
	/**
	 * Set when the spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * then applies it.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private static boolean autoPlayEnabled = true;
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Connections and runnables are made once per instance and hold this activity. The same
	 * audioConnection object is passed to bindService and unbindService, as Android requires.
	 */
	public Audio145699() {
		this.audioConnection = new PlayerServiceConnection5(this);
		this.cacheConnection = new CacheServiceConnection11(this);
		this.progressTimer = new ProgressTimer(new ToggleVisibilityRunnable(this));
		this.progressUpdater = new ProgressUpdateRunnable11(this);
	}

	/**
	 * Returns false only when a TelephonyManager exists and reports phone type 0; a missing
	 * manager counts as telephony being active.
	 */
	private boolean isTelephonyActive() {
		TelephonyManager manager = (TelephonyManager) getSystemService("phone");
		if (manager != null && manager.getPhoneType() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps the playlist into
	 * it. It then scrolls to the row index and pixel offset stored by saveListPosition, 0 and 0 if
	 * never stored. A null list view makes the call do nothing.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this,
						this.playlist, R.layout.audio_list_row_audio145699));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}
			SharedPreferences settings = getPreferences(0);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Auto-play happens once per fresh start. Track 0 plays when the service is stopped, or
			// when it is paused on a different playlist. firstLoad stays set until both playlist
			// and service exist, so a later call can still start playback.
			if (this.firstLoad && this.playlist != null && this.audioService != null) {
				boolean playlistIsPlaying = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				boolean playerStateOk = this.audioService.isStopped();
				if (playerStateOk || (this.audioService.isPaused() && !playlistIsPlaying)) {
					playTrack(0);
				}
				this.firstLoad = false;
			}
		}
	}

	/**
	 * Builds "title (album, artist, year)" from the non-empty parts and wraps it in the
	 * listening_to string. Example: title "Song", empty album, artist "Band", year "1999" gives
	 * "Song (Band, 1999)". With shouldShareUri the URI follows after a space. A missing title uses
	 * the URI alone, and a null item gives an empty inner text.
	 */
	private String getNowPlayingText(AudioItem item) {
		String currentTrack = "";
		boolean hasYear = false;
		boolean hasArtist = false;
		boolean hasAlbum = false;
		String album = "";
		String artist = "";
		String year = "";
		if (item != null) {
			currentTrack = item.getTitle();
			if (currentTrack != null && currentTrack.length() > 0) {
				album = item.getAlbum();
				artist = item.getArtist();
				year = item.getYear();
				hasAlbum = album != null && album.length() > 0;
				hasArtist = artist != null && artist.length() > 0;
				hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					currentTrack += " (";
					if (hasAlbum) {
						currentTrack += album;
						if (hasArtist) {
							currentTrack += ", " + artist;
						}
						if (hasYear) {
							currentTrack += ", " + year;
						}
					} else if (hasArtist) {
						currentTrack += artist;
						if (hasYear) {
							currentTrack += ", " + year;
						}
					} else if (hasYear) {
						currentTrack += year;
					}
					currentTrack += ")";
				}
				if (item.shouldShareUri()) {
					if (currentTrack.length() > 0) {
						currentTrack += " ";
					}
					currentTrack += item.getUri();
				}
			} else {
				currentTrack = item.getUri();
				if (currentTrack == null || currentTrack.length() <= 0) {
					currentTrack = "";
				} else {
					currentTrack = item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, currentTrack);
	}

	/**
	 * A request to show pause is downgraded to play when the service is not playing this playlist.
	 * The play and pause buttons are given opposite visibility and are looked up lazily.
	 */
	void updatePlayPauseButtons(boolean showPause) {
		if (showPause) {
			showPause = isPlayingThisPlaylist();
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Null counts as not new, so a null URI is treated like the stored one.
	 */
	boolean isNewHtml(String html) {
		return html != null && !html.equals(this.lastBadHtml);
	}

	/**
	 * Requires the list adapter to exist and position to be one of its rows. The service gets this
	 * playlist with autoplay off and a play intent carrying the index. If the service is not bound
	 * yet, it is bound with that same intent; otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.refresh();
			this.audioService.setAutoPlay(false);
			Intent playIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			playIntent.putExtra(TRACK_INDEX_EXTRA, position);
			startService(playIntent);
			// Clearing the cached title view makes the next updateSeekBar re-read the now-playing
			// text from the service.
			this.trackTitleView = null;
			if (!this.serviceConnected) {
				this.bindRequested = true;
				bindService(playIntent, this.audioConnection, 1);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Looks the seek bar up on every call because onStop clears the field. It is disabled with no
	 * service or another playlist. Otherwise max and progress come from the service, and a
	 * position or duration of -1 shows as 0:00. While playing, progressUpdater is posted to run
	 * after UPDATE_RATE_MS. The seek listener and button state are set again on each call.
	 */
	void updateSeekBar() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if (this.audioService == null || !isPlayingThisPlaylist()) {
				this.seekBar.setEnabled(false);
			} else {
				this.seekBar.setEnabled(true);
				if (this.audioService.hasTrack()) {
					this.seekBar.setMax(this.audioService.getDuration());
					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}
					int currentTime = this.audioService.getPosition();
					if (currentTime != -1) {
						this.seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = this.audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.progressUpdater, Audio145699.UPDATE_RATE_MS);
					}
				} else {
					this.seekBar.setProgress(0);
				}
				this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
				updatePlayPauseButtons(this.audioService.isPlaying());
			}
		}
	}

	/**
	 * One Toast object is reused and its text replaced, so repeated messages update one toast
	 * instead of creating new ones. Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (this.toast == null) {
				this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (this.toast != null) {
				this.toast.setText(message);
				this.toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name for the error toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneTypeName = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE :
				ringtoneTypeName = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				ringtoneTypeName = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM :
				ringtoneTypeName = getString(R.string.alarm_sound);
				break;
			default :
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneTypeName;
	}

	/**
	 * Checks run in this order: external storage mounted, playlist present, valid index, not a
	 * live stream. Each failed check shows its own toast. An item that passes is sent to
	 * SetRingtoneService with the item, the playlist id as folder, and the type.
	 */
	private void setRingtoneFromItem(int item, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (this.playlist != null) {
				AudioItem audioItem;
				if (this.playlist.isValidIndex(item)) {
					audioItem = this.playlist.getItem(item);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (!audioItem.getTrackType().isLiveStream()) {
						// Without telephony only the ringtone type is refused with a toast;
						// notification and alarm sounds still go to the service.
						if (!isTelephonyActive()) {
							int ringtoneResourceId = R.string.unable_to_set_ringtone_on_wifi;
							if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
								Toast.makeText(this, ringtoneResourceId, Toast.LENGTH_LONG).show();
							} else {
								Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
								ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
								ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", this.playlist.getId());
								ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
								startService(ringtoneIntent);
							}
						} else {
							Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
							ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", this.playlist.getId());
							ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(ringtoneIntent);
						}
					} else {
						String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The view is looked up lazily and cached; before the controls exist the text is dropped.
	 */
	final void setCurrentTime(String time) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is updated even when no view is found, so the title can still be saved and
	 * restored.
	 */
	final void setTrackTitle(String title) {
		this.statusText = title;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(title);
		}
	}

	/**
	 * Starts the playlist manager with a LOAD action, the playlist file name and a max age;
	 * PlaylistManagerReceiver handles the loaded and not-loaded broadcasts that follow.
	 */
	private void requestPlaylistLoad(long maxAgeMillis) {
		Intent playlistIntent = new Intent("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.action.LOAD",
				null,
				this,
				Audio145699_PlaylistManager.class);
		playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistIntent);
	}

	/**
	 * The playlist is put into the manager's static holder before the SAVE intent starts, since
	 * the intent itself carries only the file name.
	 */
	final void savePlaylist() {
		Intent playlistIntent = new Intent("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.action.SAVE",
				null,
				this,
				Audio145699_PlaylistManager.class);
		playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio145699_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(playlistIntent);
	}

	/**
	 * Builds a playlist without tracks, using this screen's name, modes and owner, and puts it
	 * into the manager's static holder. It then sends the ids of the four track resource arrays,
	 * the file name and SAVE_AFTER_EXPANDING. The spinner shows until an expanded or
	 * expansion-error broadcast hides it. If the builder returns null, a toast is shown and the
	 * list is redrawn with the current playlist.
	 */
	final void expandPlaylist() {
		Intent playlistIntent = new Intent("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio145699_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
				.setName(PLAYLIST_REFERENCE)
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio145699_PlaylistManager.setCurrentPlaylist(newPlaylist);
			playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145699_track_files);
			playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145699_track_titles);
			playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145699_track_descriptions);
			playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145699_track_types);
			playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			playlistIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistIntent);
			showExpandProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences file and falls back to OFF when it is unset.
	 * The playlist, service and OFF fallbacks below are reached only when no preferences object is
	 * returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (settings != null) {
			String repeatModeString = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeString);
		}
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same scheme as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (settings != null) {
			String playlistModeString = settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
			shuffleMode = ShuffleMode.valueOf(playlistModeString);
		}
		if (shuffleMode == null) {
			if (this.playlist != null) {
				shuffleMode = this.playlist.getShuffleMode();
			} else if (this.audioService != null) {
				shuffleMode = this.audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels (0 when no row is laid out) for
	 * refreshList. It also stores the playlist's player state and current index. This goes to the
	 * activity-private preferences, not the shared file used for modes.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = v == null ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (this.playlist != null) {
					editor.putString("playerState", this.playlist.getPlayerState().name());
					editor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * The view is looked up lazily and cached; before it exists the text is dropped.
	 */
	private void setTotalTime(String time) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(time);
		}
	}

	/**
	 * repeatMode must not be null, since the switch would throw; any unlisted value shows the
	 * repeat-off icon.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (repeatMode) {
				case OFF :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * shuffleMode must not be null; any unlisted value shows the shuffle-off icon.
	 */
	void updateShuffleIndicator(ShuffleMode shuffleMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (shuffleMode) {
				case SEQUENTIAL :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the service and to the activity playlist, updates the icon, then
	 * persists REPEAT_MODE for getRepeatMode. The toast is optional; menu selections pass null to
	 * skip it.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String indicatorText) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (indicatorText != null && indicatorText.length() > 0) {
			showToast(indicatorText);
		}
	}

	/**
	 * Sets the mode on the activity playlist and on the service's playlist, shuffling each when
	 * SHUFFLE is chosen. It then updates the icon and persists PLAYLIST_MODE for getShuffleMode.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String indicatorText) {
		if (this.playlist != null) {
			this.playlist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		Playlist oldPlaylist;
		if (this.audioService != null) {
			oldPlaylist = this.audioService.getPlaylist();
		} else {
			oldPlaylist = null;
		}
		if (oldPlaylist != null) {
			oldPlaylist.setShuffleMode(shuffleMode);
			if (shuffleMode == ShuffleMode.SHUFFLE) {
				boolean shouldShuffle = true;
				// The service's playlist is not shuffled when it already has the activity
				// playlist's new order, such as when both refer to the same object that was just
				// shuffled.
				if (this.playlist != null && oldPlaylist.hasSameOrder(this.playlist)) {
					shouldShuffle = false;
				}
				if (shouldShuffle) {
					oldPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if (indicatorText != null && indicatorText.length() > 0) {
			showToast(indicatorText);
		}
	}

	/**
	 * True only when service and playlist both exist and isSamePlaylist accepts the service's
	 * playlist.
	 */
	final boolean isPlayingThisPlaylist() {
		if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Takes fetched metadata, clears the running task and pending item, then posts
	 * TrackPrepareRunnable through the handler created with the activity, so the follow-up runs on
	 * the UI thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		this.infoTask = null;
		this.pendingItem = null;
		if (this.handler != null) {
			this.handler.post(new TrackPrepareRunnable(this, item, metadata));
		}
	}

	/**
	 * item must not be null. Metadata other than the TrackMetadata.empty() instance (compared by
	 * reference) adds the stream's song title below the track title after a blank line, and builds
	 * a five-line block: online when status is non-zero, then current and unique listeners, peak,
	 * max and bitrate. Otherwise only the title is set and the block is empty. Artist, album and
	 * year are always blanked, so the dialog hides those rows.
	 */
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				this.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				this.trackInfoTitle = item.getTitle();
			}
			this.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			this.trackInfoTitle = item.getTitle();
			this.trackInfoShoutcast = "";
		}
		this.trackInfoArtist = "";
		this.trackInfoAlbum = "";
		this.trackInfoYear = "";
		this.trackInfoDescription = item.getDescription();
	}

	/**
	 * True only with a bound cache service, a non-empty URI, and an existing file at the path the
	 * service gives for that URI.
	 */
	boolean isCached(String uri) {
		return this.cacheService != null && uri != null && uri.length() > 0
				&& new File(this.cacheService.getFilePath(uri)).exists();
	}

	// Hands the new playlist to the service, keeping the track the service is on selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist. When the service holds no playlist,
		// the new one is handed over without copying index or state.
		if (this.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's current playlist object, the index
				// is not remapped but the player state is still copied.
				if (servicePlaylist != this.playlist) {
					// A service on a different playlist keeps it; the method returns without
					// handing the new one over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is reused only when it points at the service's current
					// item in the new list. Otherwise the item is searched with indexOf, then with
					// indexOfUri. Example: the service is on track X at index 2 and the new list
					// has X at 4; the item at 2 differs, indexOf returns 4, and 4 becomes current.
					// -1 leaves the new playlist's index alone.
					if (index == -1 || !newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), this.audioService.getCurrentItem())) {
						AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the player state keeps the new playlist's row display in step with the
				// service.
				newPlaylist.setPlayerState(this.audioService.getState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refresh();
		}
	}

	/**
	 * Share text comes from the first source that gives one. First the service's now-playing text
	 * (skipped when it is the no-track string), plus the URI when the current item allows sharing.
	 * Next the activity playlist's current item through getNowPlayingText. Last, "listening to"
	 * the app name.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";
		if (this.audioService != null && this.audioService.hasTrack()) {
			String trackTitle = this.audioService.getNowPlayingText();
			if (trackTitle != null
					&& trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track)))
			{
				nowPlaying = getString(R.string.listening_to, trackTitle);
			}
			AudioItem nowPlayingItem = this.audioService.getCurrentItem();
			if (nowPlayingItem != null && nowPlayingItem.shouldShareUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += nowPlayingItem.getUri();
			}
		} else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			nowPlaying = getNowPlayingText(this.playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * If the menu does not exist yet, progressPending records that onCreateOptionsMenu must show
	 * the spinner.
	 */
	private void showExpandProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			this.progressPending = true;
		}
	}

	/**
	 * Clears the refresh item's action view, which removes the spinner, and also cancels a spinner
	 * that was still pending.
	 */
	final void hideExpandProgress() {
		if (this.refreshItem != null) {
			this.refreshItem.setActionView(null);
		}
		this.progressPending = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before the default back handling.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons and indicator boxes wired in onCreate; a null view is
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				// Play hands this playlist to the service and plays from the playlist's current
				// index, or 0 without a playlist.
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.refresh();
					Intent intent = new Intent(this.audioService.getPlayAction(),
							null,
							this,
							this.audioService.getClass());
					intent.putExtra(TRACK_INDEX_EXTRA, this.playlist != null
							? this.playlist.getCurrentIndex()
							: 0);
					intent.putExtra(PLAYER_TYPE_EXTRA, 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getPauseAction(),
							null,
							this,
							this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (this.audioService != null) {
					Intent intent = new Intent(this.audioService.getStopAction(),
							null,
							this,
							this.audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only when it is playing this playlist.
				// Otherwise they just move the playlist's current index and redraw the rows, so
				// the next play starts from there.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(this.audioService.getPreviousAction(),
							null,
							this,
							this.audioService.getClass());
					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(this.audioService.getNextAction(),
							null,
							this,
							this.audioService.getClass());
					startService(intent);
				} else if (this.playlist != null) {
					this.playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast for the
				// new mode.
				ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a
				// toast for each.
				switch (repeatMode) {
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default :
						break;
				}
			}
		}
	}

	/**
	 * Item ids are the row positions set in onCreateContextMenu, and group ids pick the action;
	 * listOffset turns a row into a playlist index. Id -1 and unlisted groups go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		if (id == -1) {
			return super.onContextItemSelected(item);
		}
		boolean handled = true;
		int index = this.listOffset + id;
		switch (item.getGroupId()) {
			// Track info stores the item and shows the getting-info dialog; onPrepareDialog then
			// starts the fetch.
			case 6 :
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						this.pendingItem = audioItem;
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}
				break;
			// Groups 1 to 3 set the sound as ringtone, notification or alarm, each only when its
			// switch is on.
			case 1 :
				if (this.ringtoneEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2 :
				if (this.notificationEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3 :
				if (this.alarmEnabled) {
					setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4 :
				// Share sends this item's text; a missing playlist or item shows a toast and
				// starts nothing.
				if (this.shareEnabled) {
					String nowPlaying = "";
					Intent intent = null;
					if (this.playlist != null) {
						AudioItem audioItem = this.playlist.getItem(index);
						if (audioItem != null) {
							nowPlaying = getNowPlayingText(audioItem);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
				break;
			// Resets the item's stored progress to 0. If it is the current track of the playlist
			// the service plays, the service also seeks to 0; otherwise only the cache service
			// record is reset, and nothing happens without one. Rows redraw only when something
			// was reset.
			case 18 :
				if (this.audioService != null && this.playlist != null) {
					boolean setProgress = false;
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						setProgress = true;
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						this.audioService.seekTo(0);
						if (this.cacheService != null) {
							this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
						}
					} else if (this.cacheService != null) {
						setProgress = true;
						this.cacheService.setProgress(this.playlist.getItemUri(index), 0);
					}
					if (setProgress) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Downloads a cacheable, non-live item without autoplay, through the bound cache
			// service or, when it is not bound, a DOWNLOAD intent.
			case 12 :
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream())
					{
						Intent cacheIntent;
						if (this.cacheService != null) {
							this.cacheService.requestDownload(audioItem.getUri(), false, false);
						} else {
							cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Pause here, and stop in group 17, act only when the item is the current track of the
			// playlist the service is playing.
			case 16 :
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(this.audioService.getPauseAction(),
								null,
								this,
								this.audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17 :
				if (this.audioService != null && this.playlist != null) {
					if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.refresh();
						this.audioService.setAutoPlay(false);
						Intent intent = new Intent(this.audioService.getStopAction(),
								null,
								this,
								this.audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Groups 14 and 15 both play the item.
			case 14 :
				playTrack(index);
				break;
			case 15 :
				playTrack(index);
				break;
			// Deletes the cached file through the bound service, or through a DELETE intent when
			// it is not bound.
			case 19 :
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						Intent cacheIntent;
						if (this.cacheService != null) {
							this.cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			// Same as group 12 but with autoplay requested.
			case 11 :
				if (this.playlist != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null
							&& audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream())
					{
						Intent cacheIntent;
						if (this.cacheService != null) {
							this.cacheService.requestDownload(audioItem.getUri(), false, true);
						} else {
							cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null,
									getApplicationContext(),
									AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; there is no intent fallback.
			case 13 :
				if (this.playlist != null && this.cacheService != null) {
					AudioItem audioItem = this.playlist.getItem(index);
					if (audioItem != null) {
						this.cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Sets up views, theme and listeners, restores saved state, then picks how the playlist is
	 * obtained.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub; -1 leaves the inflated root's own id in
		// place. A null inflation hides the stub.
		ViewStub playbackStub = (ViewStub) findViewById(R.id.music_controls);
		if (playbackStub != null) {
			playbackStub.setLayoutResource(R.layout.music_controls);
			playbackStub.setInflatedId(-1);
			View playbackView = playbackStub.inflate();
			if (playbackView == null) {
				playbackStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) playbackView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						// On a parse failure the layout's text color stays.
						trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
					}
					catch (IllegalArgumentException ex) {
					}
				}
			}
		}
		ImageButton imageButton;
		// Buttons are wired to onClick; play and pause are cached in fields for
		// updatePlayPauseButtons, while prev and next are not.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		// themeId is read only while it still has its -1 initial value.
		if (this.themeId == -1) {
			this.themeId = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean showHomeAsUp = themeHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.configure(actionBar, false, showHomeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, this.themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			Resources res = getResources();
			ImageLoader.load(this.backgroundImage, res, R.drawable.audio145699_background_image);
		}
		boolean expandAfterBackground = false;
		// Restores dialog contents, title and menu flags. A restored pendingItem means track info
		// was being fetched, which forces a max-age-0 load below.
		if (savedInstanceState != null) {
			this.showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
			this.lastBadHtml = savedInstanceState.getString(LAST_BADSEVEN_HTML_KEY);
			String loadedMessage = "got mLastBad7Html: " + this.lastBadHtml;
			this.pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			if (this.pendingItem != null) {
				expandAfterBackground = true;
			}
			this.trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			this.trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			this.trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			this.trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			this.trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			this.trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			this.trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
			this.statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}
			this.progressPending = savedInstanceState.getBoolean(PROGRESS_ACTIVE_KEY);
			this.needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			this.playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE_KEY);
		}
		// Auto-play in refreshList can happen only on a fresh start, not after recreation.
		this.firstLoad = savedInstanceState == null;
		// While the manager is still loading or expanding, no new request is sent and
		// PlaylistManagerReceiver handles its result; the spinner shows during an expansion.
		// Expandability is computed only on a fresh start, since recreation restored the flags.
		if (Audio145699_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145699_track_types, R.array.Audio145699_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Audio145699_PlaylistManager.isExpanding(this)) {
				showExpandProgress();
			}
		} else {
			// Otherwise an expandable playlist is loaded through the manager, with max age 0 when
			// track info was shown or being fetched. A fixed playlist is built directly from the
			// four resource arrays and shown at once.
			this.playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145699_track_types, R.array.Audio145699_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long maxAge = PLAYLIST_MAX_AGE_MILLISECS;
				if (this.showingTrackInfo || expandAfterBackground) {
					maxAge = 0L;
				}
				requestPlaylistLoad(maxAge);
			} else {
				this.playlist = new PlaylistBuilder(this)
						.setName(PLAYLIST_REFERENCE)
						.setTracks(this, R.array.Audio145699_track_files,
								R.array.Audio145699_track_titles, R.array.Audio145699_track_descriptions,
								R.array.Audio145699_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				refreshList(listView);
			}
		}
		setVolumeControlStream(3);
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);
		// The current display rotation is kept in rotation.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			this.rotation = display.getRotation();
		}
	}

	/**
	 * Entries appear only for a valid playlist index. Each uses the row position as item id and a
	 * group id that onContextItemSelected switches on. A null item gets a generic header and no
	 * track info entry.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int item = info.position + this.listOffset;
		if (this.playlist != null && this.playlist.isValidIndex(item)) {
			String menuTitle = "";
			AudioItem audioItem = this.playlist.getItem(item);
			if (audioItem != null) {
				menuTitle = audioItem.getTitle();
				menu.setHeaderTitle(menuTitle);
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs isTelephonyActive, unlike notification and alarm.
			if (this.ringtoneEnabled && isTelephonyActive()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (this.notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The track info dialog's view is inflated once and kept in trackInfoView for onPrepareDialog
	 * and onSaveInstanceState.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progress;
		switch (id) {
			case TRACK_INFO_DIALOG_ID :
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				return new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(this.trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new ResetLoadingClickListener(this))
						.setOnCancelListener(new ResetLoadingCancelListener(
								this))
						.create();
			case GETTING_TRACK_INFO_DIALOG_ID :
				progress = new ProgressDialog(this);
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				progress.setOnCancelListener(new PlaybackTaskCancelListener(
						this));
				return progress;
			case ABOUT_DIALOG_ID :
				return AboutDialogs.createAboutDialog(this);
			default :
				return super.onCreateDialog(id);
		}
	}

	/**
	 * The share provider gets its intent from createShareIntent here, once per menu creation. The
	 * refresh item is kept only when needRefreshAction, and stored so showExpandProgress can swap
	 * in the spinner; a spinner requested before this point is applied now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (this.needRefreshAction) {
			this.refreshItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				showExpandProgress();
			}
		} else {
			this.refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info task with interruption and drops the service reference and the
	 * background image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (this.infoTask != null) {
			this.infoTask.cancel(true);
			this.infoTask = null;
		}
		this.pendingItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	/**
	 * Tapping a row plays its playlist index; negative indices are skipped.
	 */
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		int item = this.listOffset + position;
		if (item >= 0) {
			playTrack(item);
		}
		super.onListItemClick(list, view, position, id);
	}

	/**
	 * Shuffle entries leave handled false, so they also reach ActionBarHelper and the superclass.
	 * Repeat entries count as handled only when a playlist exists. Refresh stores the list
	 * position before expanding, so refreshList can restore it afterwards.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.share) {
			startActivity(createShareIntent());
			handled = true;
		} else if (id == R.id.stop) {
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(),
						null,
						this,
						this.audioService.getClass());
				startService(intent);
			}
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(ShuffleMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
		} else if (id == R.id.refresh) {
			saveListPosition();
			expandPlaylist();
			handled = true;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * The list position is stored on every pause, and configChanging is reset to false.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		this.configChanging = false;
	}

	/**
	 * Runs each time a dialog is shown, filling the track info view or starting the track info
	 * fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG_ID) {
			// Each of the five rows shows its heading, divider and text only for a non-empty
			// value, else hides all three; an empty title shows track_has_no_title.
			if (this.showingTrackInfo && this.trackInfoView != null) {
				TextView titleTextView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
						titleTextView.setText(getString(R.string.track_has_no_title));
					} else {
						titleTextView.setText(this.trackInfoTitle);
					}
				}
				View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				View artistTitleLine = this.trackInfoView.findViewById(R.id.artist_line);
				TextView artistTitle = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistTitleLine != null) {
						artistTitleLine.setVisibility(View.VISIBLE);
					}
					if (artistTitle != null) {
						artistTitle.setText(this.trackInfoArtist);
						artistTitle.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistTitleLine != null) {
						artistTitleLine.setVisibility(View.GONE);
					}
					if (artistTitle != null) {
						artistTitle.setVisibility(View.GONE);
					}
				}
				View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				View albumTitleLine = this.trackInfoView.findViewById(R.id.album_line);
				TextView albumTitle = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumTitleLine != null) {
						albumTitleLine.setVisibility(View.VISIBLE);
					}
					if (albumTitle != null) {
						albumTitle.setText(this.trackInfoAlbum);
						albumTitle.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumTitleLine != null) {
						albumTitleLine.setVisibility(View.GONE);
					}
					if (albumTitle != null) {
						albumTitle.setVisibility(View.GONE);
					}
				}
				View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				View yearTitleLine = this.trackInfoView.findViewById(R.id.year_line);
				TextView yearTitle = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearTitleLine != null) {
						yearTitleLine.setVisibility(View.VISIBLE);
					}
					if (yearTitle != null) {
						yearTitle.setText(this.trackInfoYear);
						yearTitle.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearTitleLine != null) {
						yearTitleLine.setVisibility(View.GONE);
					}
					if (yearTitle != null) {
						yearTitle.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastTitleLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTitle = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastTitleLine != null) {
						shoutcastTitleLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastTitle != null) {
						shoutcastTitle.setText(this.trackInfoShoutcast);
						shoutcastTitle.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastTitleLine != null) {
						shoutcastTitleLine.setVisibility(View.GONE);
					}
					if (shoutcastTitle != null) {
						shoutcastTitle.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionTitleLine = this.trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTitle = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionTitleLine != null) {
						descriptionTitleLine.setVisibility(View.VISIBLE);
					}
					if (descriptionTitle != null) {
						descriptionTitle.setText(this.trackInfoDescription);
						descriptionTitle.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posting defers ScrollToBottomRunnable2 until the scroll view has
							// laid out the new text.
							scrollView.post(new ScrollToBottomRunnable2(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionTitleLine != null) {
						descriptionTitleLine.setVisibility(View.GONE);
					}
					if (descriptionTitle != null) {
						descriptionTitle.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
			// Results come back through the callback objects, which hold the item; infoTask keeps
			// the task so onDestroy can cancel it.
			if (this.pendingItem != null) {
				AudioItem item = this.pendingItem;
				if (item.getTrackType().isLiveStream()) {
					// A live stream whose URI equals lastBadHtml gets empty metadata without a
					// lookup.
					if (isNewHtml(item.getUri())) {
						this.pendingItem = item;
						TrackLoadCallback2 callback = new TrackLoadCallback2(this, item);
						MetadataFetchTask task = new MetadataFetchTask(callback);
						this.infoTask = task;
						String[] value = {item.getUri()};
						task.execute(value);
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					this.pendingItem = item;
					TrackInfoCallback7 callback = new TrackInfoCallback7(this, item);
					// Bundled assets open as file descriptors inside the playlist id folder: id
					// "f" and URI "a.mp3" open "f/a.mp3". An IOException clears task and pending
					// item and posts TrackStartRunnable2.
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						this.infoTask = task;
						try {
							String asset = item.getUri();
							String folder = this.playlist != null ? this.playlist.getId() : null;
							if (folder != null && !"".equals(folder)) {
								asset = folder + "/" + asset;
							}
							AssetFileDescriptor fd = getAssets().openFd(asset);
							AssetFileDescriptor[] fds = {fd};
							task.execute(fds);
						}
						catch (IOException ex) {
							ex.printStackTrace();
							this.infoTask = null;
							this.pendingItem = null;
							if (this.handler != null) {
								this.handler.post(new TrackStartRunnable2(this,
										item));
							}
						}
					} else {
						// Tracks that are not assets are fetched by URI with StreamFetchTask.
						StreamFetchTask task = new StreamFetchTask(callback);
						this.infoTask = task;
						String[] value = {item.getUri()};
						task.execute(value);
					}
				}
			} else if (this.handler != null) {
				this.handler.post(new TrackInfoErrorRunnable7(this));
			}
		}
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the stored modes each time the menu
	 * is shown; an unlisted repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu shuffleMenu = item.getSubMenu();
			if (shuffleMenu != null) {
				ShuffleMode shuffleMode = getShuffleMode();
				int menuItemId = shuffleMode == ShuffleMode.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem menuItem = shuffleMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu repeatMenu = item.getSubMenu();
			if (repeatMenu != null) {
				int menuItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF :
						menuItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK :
						menuItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS :
						menuItemId = R.id.repeat_mode_all;
						break;
					default :
						menuItemId = R.id.repeat_mode_off;
						break;
				}
				MenuItem menuItem = repeatMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist the manager's stored status decides: EXPANDED starts a new
	 * expansion, SAVED reloads with the 24-hour max age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145699_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	/**
	 * The list scroll state is held until onResume applies it and clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	/**
	 * Marks that a configuration change is under way.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		this.configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The track info scroll offset is read from the live view only while the dialog shows;
	 * otherwise nothing is written and onCreate reads 0. pendingItem is written only when set, so
	 * a restore without it gets null.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", this.listState);
		if (this.pendingItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, this.pendingItem);
		}
		outState.putString(LAST_BADSEVEN_HTML_KEY, this.lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, this.showingTrackInfo);
		if (this.showingTrackInfo && this.trackInfoView != null) {
			View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				this.trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, this.trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE_KEY, this.trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, this.trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, this.trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, this.trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, this.trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, this.trackInfoDescription);
		outState.putBoolean(PROGRESS_ACTIVE_KEY, this.progressPending);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, this.needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, this.playlistExpandable);
		outState.putString(STATUS_TEXT_KEY, this.statusText);
	}

	/**
	 * Binds AudioService with a START action unless it is already connected or a bind is pending.
	 * Each receiver is created and registered only when onStop has cleared its field, so repeated
	 * starts never register twice. updateSeekBar then refreshes the controls from the service if
	 * it is already bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
		this.streamType = PodcastPreferences.getStreamType(this);
		if (!this.serviceConnected && !this.bindRequested) {
			this.bindRequested = true;
			Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START",
					null,
					this,
					AudioService.class);
			serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, this.audioConnection, 1);
		}
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(STATE_CHANGED_ACTION);
			filter.addAction(NOW_PLAYING_CHANGED_ACTION);
			filter.addAction(POSITION_CHANGED_ACTION);
			filter.addAction(TRACK_CHANGED_ACTION);
			filter.addAction(ERROR_ACTION);
			filter.addCategory("android.intent.category.DEFAULT");
			this.audioServiceReceiver = new Audio145699$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		if (this.ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(RINGTONE_SET_ACTION);
			filter.addAction(RINGTONE_ERROR_ACTION);
			filter.addCategory("android.intent.category.DEFAULT");
			this.ringtoneReceiver = new Audio145699$SetRingtoneReceiver(this);
			if (this.ringtoneReceiver != null) {
				registerReceiver(this.ringtoneReceiver, filter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(PLAYLIST_LOADED_ACTION);
			filter.addAction(PLAYLIST_NOT_LOADED_ACTION);
			filter.addAction(PLAYLIST_SAVED_ACTION);
			filter.addAction(PLAYLIST_EXPANDED_ACTION);
			filter.addAction(PLAYLIST_ERROR_ACTION);
			filter.addCategory("android.intent.category.DEFAULT");
			this.playlistManagerReceiver = new Audio145699$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. The
	 * service is unbound only if connected, with both bind flags reset so onStart binds again.
	 * Receivers are unregistered and nulled to pair with onStart. Title view and seek bar are
	 * dropped so they are looked up again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (this.playlistExpandable && !Audio145699_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (this.cacheStateTask != null) {
			this.cacheStateTask.cancel(true);
			this.cacheStateTask = null;
		}
		if (this.serviceConnected) {
			unbindService(this.audioConnection);
			this.serviceConnected = false;
			this.bindRequested = false;
		}
		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}
		if (this.ringtoneReceiver != null) {
			unregisterReceiver(this.ringtoneReceiver);
			this.ringtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		this.trackTitleView = null;
		this.seekBar = null;
		hideExpandProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
