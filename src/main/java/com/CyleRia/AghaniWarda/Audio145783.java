/*
 * List screen for one fixed playlist whose tracks come from resource arrays, with play, pause,
 * seek, shuffle and repeat controls. Playback runs in AudioService, which is bound in onStart and
 * unbound in onStop. Loading, expanding and saving the playlist run in
 * Audio145783_PlaylistManager, which is started with intents and answers through broadcasts; the
 * playlist object itself passes through the manager's static current-playlist slot. Three
 * receivers registered in onStart read and write this activity's package-private fields (playlist,
 * audioService, seekBar, statusText), so they act only between onStart and onStop. Shuffle and
 * repeat modes are kept in shared preferences and re-applied to every playlist loaded or built.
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

public class Audio145783 extends SherlockListActivity
implements View.OnClickListener {
	/**
	 * Bundle key for lastBadHtml, written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String LAST_BAD_7_HTML = "LastBad7Html";
	/**
	 * Keys in the activity's own preferences file (getPreferences). saveListPosition writes all
	 * four, and refreshListAdapter reads LIST_INDEX and LIST_TOP back to restore the scroll
	 * position.
	 */
	private static final String CURRENT_TRACK_INDEX = "currentTrack";
	private static final String PLAYER_STATE = "playerState";
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	/**
	 * Shared preferences file for the shuffle and repeat modes, kept apart from the per-activity
	 * file that holds the list position. Both modes are stored by enum name.
	 */
	private static final String AUDIO_PREFS_NAME = "com.CyleRia.AghaniWarda.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";

	// Dialogs
	private static final int DIALOG_ABOUT = 0;
	/**
	 * Ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills it on
	 * every show.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_WAITING_FOR_TRACK = 3;

	/**
	 * Bundle keys for state that onSaveInstanceState writes and onCreate reads back, so an open or
	 * pending track info dialog survives a restart.
	 */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_GETTING_TRACK_INFO_ITEM = "GettingTrackInfo";

	private static boolean flag = true;

	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_STATUS_TEXT = "StatusText";

	// Context menu group ids
	private static final int MENU_AUDIO_RINGTONE = 1;
	/**
	 * Context menu group ids. The item id of each entry is the list row position, so
	 * onContextItemSelected picks the action from the group and the track from the item id.
	 */
	private static final int MENU_AUDIO_NOTIFICATION = 2;
	private static final int MENU_AUDIO_ALARM = 3;
	private static final int MENU_AUDIO_SHARE = 4;
	private static final int MENU_AUDIO_TRACK_INFO = 6;
	private static final int MENU_AUDIO_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_AUDIO_DOWNLOAD = 12;
	private static final int MENU_AUDIO_CANCEL_DOWNLOAD = 13;
	private static final int MENU_AUDIO_PLAY = 14;
	private static final int MENU_AUDIO_RESUME = 15;
	private static final int MENU_AUDIO_PAUSE = 16;
	private static final int MENU_AUDIO_STOP = 17;
	private static final int MENU_AUDIO_REWIND = 18;
	private static final int MENU_AUDIO_DELETE = 19;

	private static ThemeHelper themeHelper = new ThemeHelper();

	private Audio145783$PlaylistManagerReceiver playlistManagerReceiver;
	private android.os.AsyncTask cacheStateTask;

	/**
	 * Inflated once in onCreateDialog for the track info dialog. onPrepareDialog fills it from the
	 * trackInfo fields, and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset and text fields of the track info dialog. setTrackInfo fills the text, and the
	 * saved-instance Bundle carries all of them across a restart.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before the waiting dialog is shown and cleared
	 * by applyMetadata or by a failed asset open. A non-null value at onCreate makes the playlist
	 * load ignore the file's age.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running fetch or load task for track info; onDestroy cancels it.
	 */
	InfoTask trackInfoTask;

	/**
	 * Declared volatile so isNewHtml sees the latest write from any thread. A live stream URI
	 * equal to this value gets empty metadata instead of a new fetch.
	 */
	volatile String lastBadHtml;

	/**
	 * True when the resource tracks need expanding by the playlist manager. It gates the reload in
	 * onRestart and the save in onStop, and it is saved across restarts.
	 */
	private boolean playlistExpandable;
	/**
	 * True only for a launch without saved state. refreshListAdapter uses it for a one-time
	 * autoplay and clears it once both the playlist and the service exist.
	 */
	boolean freshStart;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared by onPause.
	 */
	private boolean stateRetained;
	/**
	 * ListView state taken from onRestoreInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Expand progress requested before the options menu existed. onCreateOptionsMenu shows it once
	 * refreshMenuItem has been found.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; true for expandable playlists.
	 */
	private boolean needsRefreshAction;
	boolean showingTrackInfo;

	/**
	 * Added to list positions to form playlist indices. The class leaves it at 0, so the two are
	 * equal.
	 */
	private int playlistOffset;
	/**
	 * Playlist shown on this screen. The playlist manager receiver replaces it after a load or
	 * expand. It is matched against the service's playlist with isSamePlaylist rather than by
	 * identity.
	 */
	Playlist playlist;
	PlaylistLoader nowPlayingTask;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle, recorded even when the title view is missing. The service
	 * receiver compares it with the no-track string, and it is saved across restarts.
	 */
	String statusText;
	/**
	 * Service set through playerConnection. It is null until the connection arrives and again
	 * after onDestroy, so every use is null-checked.
	 */
	AudioService audioService;
	private Audio145783$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Audio145783$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means the theme has not been looked up yet; onCreate resolves it.
	 */
	int themeIndex = -1;
	private StreamType playerType = StreamType.STREAM;
	/**
	 * One Toast reused by showToast, created on first use.
	 */
	private Toast toast = null;
	/**
	 * bindRequested keeps onStart and playTrackAt from binding again while a bind is pending.
	 * onStop clears both flags after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate both the context menu entries and the handling of those entries.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkVisible = false;
	/**
	 * Created with the activity, so runnables posted to it run on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded in onCreate.
	 */
	private int rotation = -1;

	/**
	 * Connection used for every bind of AudioService; onStop unbinds it.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnectionAlt(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt4(this);

	/**
	 * Timer that runs ProgressBlinkTaskAlt. The service receiver starts it while playback of this
	 * playlist is paused and stops it in the other states.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new ProgressBlinkTaskAlt(this));

	/**
	 * Posted to run one second later by updatePlaybackUi while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateTaskAlt(this);

	/**
	 * Maps a RingtoneManager type to its label for messages. setAsSound passes only the three
	 * handled types; any other value throws.
	 */
	private String getSoundTypeName(int soundType) {
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
	}

	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the track is not a live stream and, for ringtones only, that the device has a
	 * phone. Each failure shows its own toast. Otherwise SetRingtoneService receives the item, the
	 * playlist id as its folder and the sound type, and it replies by broadcast to
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(int index, int soundType) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		} else {
			AudioItem audioItem;

			if (playlist != null) {
				audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;

				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the playlist manager to read the saved JSON playlist, passing the age limit in the
	 * MAX_AGE_MILLISECS extra. onRestart passes 86400000 ms (24 hours); onCreate passes that value
	 * or 0. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillisecs) {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.action.LOAD", null,
				this,
				Audio145783_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145783_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}

    /**
     * Does nothing without a list view. The first call creates the PlaylistAdapter, and later
     * calls hand the same adapter the current playlist. It then restores the saved scroll position
     * and, on a fresh start with the service bound, may autoplay. The scroll is set on
     * getListView(), not on the argument.
     */
    void refreshListAdapter(ListView listView) {
    	if (listView != null) {
	    	if (getListAdapter() == null) {
				setListAdapter(
						new PlaylistAdapter(
								this, playlist, R.layout.audio_list_row_audio145783));
	    	} else {
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

	    		if (adapter != null) {
	    			adapter.setPlaylist(playlist);
	    		}
	    	}

    		// Defaults of 0 and 0 put the first row at the top when nothing has been saved yet.
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);

    		if (prefs != null) {
    			int listIndex = prefs.getInt(LIST_INDEX, 0);
    			int listTop = prefs.getInt(LIST_TOP, 0);

        		getListView().setSelectionFromTop(listIndex, listTop);
        	}

    		if (freshStart && playlist != null && audioService != null) {
    			boolean playingPlaylist =
    					playlist.isSamePlaylist(audioService.getPlaylist());

    			// Autoplay starts from track 0 when the service is stopped, or paused and not
    			// already on this playlist. Reopening the screen during playback does not restart
    			// it.
    			if (audioService.isStopped() ||
    					(audioService.isPaused() && !playingPlaylist)) {
    				playTrackAt(0);
    			}

    			// Cleared only here, so when the service is not yet bound, the one-time autoplay
    			// check waits for a later call.
    			freshStart = false;
    		}
    	}
    }

    // Fills the track info fields from the item and its stream metadata.
    void setTrackInfo(AudioItem audioItem, TrackMetadata metadata) {
    	// TrackMetadata.empty() is compared by identity and means there is no stream data.
    	// Example: with item title A and song title B, trackInfoTitle becomes A, two line
    	// separators, then B.
    	if (metadata != null && metadata != TrackMetadata.empty()) {
    		String lineSeparator = System.getProperty("line.separator");

    		if (metadata.getSongTitle().length() > 0) {
    			trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
    		} else {
    			trackInfoTitle = audioItem.getTitle();
    		}

    		// A status of 0 reads as offline and any other value as online. The listener counts,
    		// peak, maximum and bitrate follow, one per line.
    		trackInfoShoutcast = new StringBuilder()
    				.append(metadata.getStatus() != 0
    						? getString(R.string.metadata_status_online)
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
    		trackInfoTitle = audioItem.getTitle();
    		trackInfoShoutcast = "";
    	}

    	// Artist, album and year are always cleared, so onPrepareDialog hides those sections.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = audioItem.getDescription();
    }

    void applyMetadata(AudioItem audioItem, TrackMetadata metadata) {
    	// Clearing the task and the item marks the fetch as finished before the result is handed
    	// on. The DeferredPlaybackTask posted to the handler runs after the current main-thread
    	// message.
    	trackInfoTask = null;
    	trackInfoItem = null;

    	if (handler != null) {
    		handler.post(new DeferredPlaybackTask(this, audioItem, metadata));
    	}
    }

    /**
     * Any mode other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(ShuffleMode shuffleMode) {
        ImageView img = (ImageView)findViewById(R.id.indicator_shuffle);

        if (img != null) {
        	switch (shuffleMode) {
        	case SEQUENTIAL:
        		img.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_shuffle_off));
        		break;
        	case SHUFFLE:
        		img.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_shuffle_on));
        		break;
        	default:
        		img.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_shuffle_off));
        		break;
        	}
        }
    }

    /**
     * The activity's playlist takes the mode and is reshuffled when SHUFFLE is chosen. The
     * service's playlist also takes the mode, but it is reshuffled only when there is no activity
     * playlist or hasSameOrder reports a different order. The mode is then stored and committed at
     * once, and any non-empty description is toasted.
     */
    private void setShuffleMode(ShuffleMode playlistMode, String description) {
    	if (playlist != null) {
    		playlist.setShuffleMode(playlistMode);

    		if (playlistMode == ShuffleMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}

    	Playlist newPlaylist =
    			(audioService != null ?
    					audioService.getPlaylist() :
    						null);

    	if (newPlaylist != null) {
    		newPlaylist.setShuffleMode(playlistMode);

    		if (playlistMode == ShuffleMode.SHUFFLE) {
    			if (playlist == null || !newPlaylist.hasSameOrder(playlist)) {
    				newPlaylist.shuffle();
    			}
    		}
    	}

    	updateShuffleIcon(playlistMode);
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				// Stored by enum name and read back with valueOf, so renaming a constant
				// invalidates stored values.
				editor.putString(PLAYLIST_MODE, playlistMode.name());
				editor.commit();
			}
		}

    	if (description != null && description.length() > 0) {
    		showToast(description);
    	}
    }

    private void updateRepeatIcon(RepeatMode repeatMode) {
        ImageView img = (ImageView)findViewById(R.id.indicator_repeat);

        if (img != null) {
        	switch (repeatMode) {
        	case OFF:
        		img.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_repeat_off));
        		break;
        	case ONE_TRACK:
        		img.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_repeat_one));
        		break;
        	case ALL_TRACKS:
        		img.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_repeat_all));
        		break;
        	default:
        		img.setImageDrawable(getResources().getDrawable(
        				R.drawable.ic_indicator_repeat_off));
        		break;
        	}
        }
    }

    /**
     * Applies the mode to the service and to the activity's playlist, then stores it and shows the
     * description the same way setShuffleMode does.
     */
    private void setRepeatMode(RepeatMode repeatMode, String description) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}

    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}

		updateRepeatIcon(repeatMode);
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if (description != null && description.length() > 0) {
			showToast(description);
		}
    }

    /**
     * Both icons follow the stored modes, not the playlist object.
     */
    void updateModeIcons() {
    	updateShuffleIcon(getPlaylistMode());
    	updateRepeatIcon(getRepeatMode());
    }

    /**
     * Pause is shown only when playing is true and the service is on this screen's playlist; in
     * every other case play is shown. Both buttons are looked up lazily when not yet found.
     */
    void updatePlayButtons(boolean playing) {
    	boolean isPlayingPlaylist = (playing && isPlayingPlaylist());

    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}

    	if (playButton != null) {
        	if (isPlayingPlaylist) {
        		playButton.setVisibility(View.GONE);
        	} else {
        		playButton.setVisibility(View.VISIBLE);
        	}
    	}

    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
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
     * False when the cache service is not bound or the URI is null or empty. Otherwise true only
     * if a file exists at the path the cache service maps the URI to.
     */
    boolean isCached(String uri) {
    	return audioCacheService != null &&
    			uri != null &&
    			uri.length() > 0 &&
    			new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * True for a non-null URI that differs from lastBadHtml.
     */
    boolean isNewHtml(String html) {
    	return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Moves the playlist cursor, then reads the item from the list adapter, which must already be
     * set. With the service present, it hands over this playlist, turns autoplay off and starts
     * the play action with TRACK_INDEX. It binds if not yet connected and otherwise redraws the
     * playback controls. Nothing is started while the service is null.
     */
    void playTrackAt(int index) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(index);
    	}

    	AudioItem selectedItem =
    			(AudioItem)getListAdapter().getItem(index);

    	if (selectedItem != null) {
	    	if (audioService != null) {
	    		audioService.setPlaylist(playlist);
	    		audioService.refresh();
	    		audioService.setAutoPlay(false);

    			Intent intent = new Intent(audioService.getPlayAction(), null, this,
    					audioService.getClass());
	    		intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
	    		startService(intent);
	    		// Dropping the title view makes updatePlaybackUi reload the title from the
	    		// service, and setTrackTitle then looks the view up again.
	    		trackTitleView = null;

	    		if (!serviceConnected) {
	    			bindRequested = true;
	    			bindService(intent, playerConnection, BIND_AUTO_CREATE);
	    		} else {
	    			updatePlaybackUi();
	    		}
	    	}
    	}
    }

    // Hands the given playlist to the service, keeping the now playing track selected.
    void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist existingPlaylist = audioService.getPlaylist();

    		if (existingPlaylist != null) {
    			// When the service already holds this screen's own playlist object, its index is
    			// left alone. Only a different object that isSamePlaylist matches needs its index
    			// worked out.
    			if (existingPlaylist != playlist) {
    				if (!existingPlaylist.isSamePlaylist(newPlaylist)) {
    					// A different playlist in the service is left playing, and nothing is
    					// handed over.
    					return;
    				}

    				int index = existingPlaylist.getCurrentIndex();

    				// The service's index is kept only if the new playlist has the same item
    				// there. Otherwise the current item is looked up first by item, then by URI.
    				// For example, a track moved from index 3 to 5 yields 5, while a track that is
    				// gone yields -1, which leaves the cursor as it is.
    				if (index == -1 || !newPlaylist.isValidIndex(index) || !AudioItem.isSame(
    						newPlaylist.getItem(index),
    						audioService.getCurrentItem())) {
    					AudioItem nowPlayingItem = audioService.getCurrentItem();

    					if (nowPlayingItem != null) {
    						index = newPlaylist.indexOf(nowPlayingItem);

    						if (index == -1) {
    							index = newPlaylist.indexOfUri(nowPlayingItem.getUri());
    						}
    					} else {
    						index = -1;
    					}
    				}

    				if (newPlaylist.isValidIndex(index)) {
    					newPlaylist.setCurrentIndex(index);
    				}
    			}

    			// Runs for any existing service playlist, so the new playlist carries the
    			// service's playing, paused or stopped state.
    			newPlaylist.setPlayerState(audioService.getState());
    		}

    		// When the service has no playlist, the new one is handed over directly.
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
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

    /**
     * Builds the title, then artist, year and album in brackets joined by commas, then the URI
     * when the item asks for it, and wraps the result in listening_to. Example: title T, artist A,
     * no year, album B gives T (A, B). Without a title, only the URI is used and no details are
     * added. A null item gives an empty name.
     */
    private String describeItem(AudioItem audioItem) {
    	String itemName = "";

    	if (audioItem != null) {
    		itemName = audioItem.getTitle();

    		if (itemName == null || itemName.length() == 0) {
    			String name = audioItem.getUri();

    			if (name == null || name.length() == 0) {
    				itemName = "";
    			} else {
    				itemName = audioItem.getUri();
    			}
    		} else {
    			String artist = audioItem.getArtist();
    			String pubDate = audioItem.getYear();
    			String album = audioItem.getAlbum();
    			boolean hasArtist =
    					(artist != null && artist.length() > 0);
    			boolean hasPubDate =
    					(pubDate != null && pubDate.length() > 0);
    			boolean hasAlbum =
    					(album != null && album.length() > 0);

    			if (hasArtist ||
    					hasPubDate ||
    					hasAlbum) {
        			itemName += " (";

    				if (hasArtist) {
    					itemName += artist;

    					if (hasPubDate) {
    	        			itemName += ", " + pubDate;
    					}

    					if (hasAlbum) {
    	        			itemName += ", " + album;
        				}
    				} else if (hasPubDate) {
    					itemName += pubDate;

    					if (hasAlbum) {
	            			itemName += ", " + album;
    					}
    				} else if (hasAlbum) {
    					itemName += album;
    				}

    				itemName += ")";
    			}

    			// Append the URI when the item asks for it to be shared.
    			if (audioItem.shouldShareUri()) {
    				if (itemName.length() > 0) {
    					itemName += " ";
    				}

    				itemName += audioItem.getUri();
    			}
    		}
    	}

    	return getString(R.string.listening_to, itemName);
	}

	/**
	 * While the service has a track, the text is its now playing text (unless that is empty or the
	 * no-track string), plus the URI for items that ask to share it. Otherwise the playlist's
	 * current item is described. If neither gives any text, the app name is used.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		String title = "";

		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null &&
					trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, trackTitle);
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null && audioItem.shouldShareUri()) {
				if (title.length() > 0) {
					title += " ";
				}

				title += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = describeItem(playlist.getCurrentItem());
		}

		if (title.length() == 0) {
			title =
					getString(R.string.listening_to,
							ActionBarHelper.getAppName(this,
									themeIndex));
		}

		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);

		return shareIntent;
	}

	/**
	 * The refresh item exists only once the options menu is built. Before that, the request is
	 * remembered in progressPending and applied by onCreateOptionsMenu.
	 */
	private void showExpandProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
    }

    /**
     * Also cancels any pending progress request.
     */
    final void hideExpandProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		progressPending = false;
    }

    void startProgressTimer() {
    	if (progressTimer != null) {
    		progressTimer.start();
    	}
    }

    /**
     * Stops the timer only once the time label has been found, and then makes that label visible
     * again.
     */
    void stopProgressTimer() {
    	if (progressTimer != null && timeCurrentView != null) {
    		progressTimer.stop();
    		timeCurrentView.setVisibility(View.VISIBLE);
    	}
    }

    /**
     * Looks the seek bar up again when onStop has cleared it.
     */
    void resetSeekBar() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}

    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}

    	setCurrentTime("0:00");
    }

    /**
     * Looks up the seek bar on every call because onStop clears it. The bar is disabled unless the
     * service plays this playlist. Otherwise its range is the track duration, a position of -1
     * shows 0:00, and while the service is playing, seekUpdater is scheduled for one second later.
     * The change listener is installed again on every call.
     */
    final void updatePlaybackUi() {
    	seekBar = (SeekBar)findViewById(R.id.seekbar);

    	if (seekBar != null) {
	    	if (audioService == null || !isPlayingPlaylist()) {
	    		seekBar.setEnabled(false);
	    	} else {
	    		seekBar.setEnabled(true);

		    	if (audioService.hasTrack()) {
		    		seekBar.setMax(audioService.getDuration());

		    		// A null title view means playTrackAt or onStop dropped it, so the title is
		    		// reloaded from the service.
		    		if (trackTitleView == null) {
		    			setTrackTitle(audioService.getNowPlayingText());
		    		}

		    		int position = audioService.getPosition();

		    		if (position != -1) {
		        		seekBar.setProgress(position);
		    			setCurrentTime(TimeFormatter.format(position));
		    		} else {
		    			seekBar.setProgress(0);
		    			setCurrentTime("0:00");
		    		}

		    		int duration = audioService.getDuration();

		    		if (duration != -1) {
			    		setTotalTime(TimeFormatter.format(duration));
		    		} else {
		    			setTotalTime("0:00");
		    		}

		    		if (audioService.isPlaying()) {
		    			seekBar.postDelayed(seekUpdater, 1000L);
		    		}
		    	} else {
		    		seekBar.setProgress(0);
		    	}

		    	seekBar.setOnSeekBarChangeListener(
		    			new SeekBar.OnSeekBarChangeListener() {
		    		public void onProgressChanged(SeekBar seekBar,
		    				int progress,
		    				boolean fromUser) {
		    			// Only user drags seek. setProgress calls made in code also fire this
		    			// callback, but with fromUser false.
		    			if (fromUser && audioService != null) {
		    	    		audioService.seekTo(progress);
		    	    	}
		    		}

		    		public void onStartTrackingTouch(SeekBar seekBar) {
		    		}

		    		public void onStopTrackingTouch(SeekBar seekBar) {
		    		}
		    	});

		    	updatePlayButtons(audioService.isPlaying());
	    	}
    	}
    }

    private void setTotalTime(String totalTime) {
    	if (timeTotalView == null) {
    		timeTotalView = (TextView)findViewById(R.id.time_total);
    	}

    	if (timeTotalView != null) {
    		timeTotalView.setText(totalTime);
    	}
    }

    /**
     * Looked up lazily; stopProgressTimer does nothing until this lookup has found the label.
     */
    final void setCurrentTime(String currentTime) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}

    	if (timeCurrentView != null) {
    		timeCurrentView.setText(currentTime);
    	}
    }

    /**
     * statusText is recorded even without a view, because it is saved across restarts and compared
     * by the service receiver.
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
     * Builds an empty playlist that carries only the name, the source, the stored modes and this
     * class as owner. It puts that playlist in the manager's current slot and asks the manager to
     * fill it from the four resource arrays and save it afterwards. The answer is
     * PLAYLIST_EXPANDED or ERROR, and the refresh item shows progress until then. If no playlist
     * is built, the list is redrawn with the one already held.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.action.EXPAND", null,
    			getApplicationContext(),
    			Audio145783_PlaylistManager.class);
    	Playlist newPlaylist = new PlaylistBuilder(this)
    			.setName("Audio145783/playlist_609341_499528_145783")
    			.setSource(PlaylistSource.AUTOMATIC)
    			.setShuffleMode(getPlaylistMode())
    			.setRepeatMode(getRepeatMode())
    			.setOwner(this.getClass().getName())
    			.build();

    	if (newPlaylist != null) {
    		// Must be set before the service starts, because the intent carries only resource ids
    		// and the file name.
    		Audio145783_PlaylistManager.setCurrentPlaylist(newPlaylist);
	    	intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
	    			R.array.Audio145783_track_files);
	    	intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
	    			R.array.Audio145783_track_titles);
	    	intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    			R.array.Audio145783_track_descriptions);
	    	intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	    			R.array.Audio145783_track_types);
	    	intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
	    			"Audio145783_playlist.json");
	    	intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	showExpandProgress();
    	} else {
    		Toast.makeText(this,
    				R.string.unable_to_expand_playlist,
    				Toast.LENGTH_LONG).show();
    		refreshListAdapter(getListView());
    	}
    }

    final void savePlaylist() {
    	Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.action.SAVE", null,
    			this,
    			Audio145783_PlaylistManager.class);
    	intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145783_playlist.json");
    	// The playlist travels through the manager's static slot, not the intent, so it is set
    	// before startService.
    	Audio145783_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

    /**
     * Reads the stored mode, defaulting to OFF; valueOf throws for a stored name that is no longer
     * a constant. The playlist and the service are consulted only when no preferences object is
     * returned, because getString returns the OFF default whenever the key is absent.
     */
    final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				AUDIO_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			repeatMode =
					RepeatMode.valueOf(prefs.getString(REPEAT_MODE,
							RepeatMode.OFF.name()));
    	}

		if (repeatMode == null) {
	    	if (playlist != null) {
	    		repeatMode = playlist.getRepeatMode();
	    	} else {
	    		repeatMode = (audioService != null ?
	    				audioService.getRepeatMode() :
	    					RepeatMode.OFF);
	    	}
		}

    	return repeatMode;
    }

    /**
     * Works like getRepeatMode, with SEQUENTIAL as the default.
     */
    final ShuffleMode getPlaylistMode() {
    	ShuffleMode playlistMode = null;
		SharedPreferences prefs =
				getSharedPreferences(AUDIO_PREFS_NAME, Context.MODE_PRIVATE);

		if (prefs != null) {
			playlistMode = ShuffleMode.valueOf(
    				prefs.getString(PLAYLIST_MODE,
    						ShuffleMode.SEQUENTIAL.name()));
		}

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getShuffleMode();
			} else {
				playlistMode = (audioService != null ?
						audioService.getShuffleMode() :
							ShuffleMode.SEQUENTIAL);
			}
		}

		return playlistMode;
    }

    /**
     * Stores the first visible row and its top pixel offset so setSelectionFromTop can restore the
     * exact position. For example, row 12 scrolled 30 px out of view is stored as 12 and -30. The
     * playlist's player state and current index are stored as well.
     */
    private void saveListPosition() {
    	int lastPosition = getListView().getFirstVisiblePosition();
    	int lastOffset = 0;
    	View item = getListView().getChildAt(0);

    	if (item != null) {
    		lastOffset = item.getTop();
    	}

    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);

    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();

    		if (editor != null) {
    			editor.putInt(LIST_INDEX, lastPosition);
    			editor.putInt(LIST_TOP, lastOffset);

    			if (playlist != null) {
	    			editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
	    			editor.putInt(CURRENT_TRACK_INDEX, playlist.getCurrentIndex());
				}

    			editor.commit();
    		}
    	}
    }

    /**
     * Matches with isSamePlaylist, so an equal playlist that was loaded afresh still counts as the
     * one playing.
     */
    final boolean isPlayingPlaylist() {
    	return (audioService != null &&
    			playlist != null &&
    			playlist.isSamePlaylist(audioService.getPlaylist()));
    }

	/**
	 * Assumes a phone when no TelephonyManager is returned. PHONE_TYPE_NONE marks a device without
	 * a voice radio.
	 */
	private boolean isPhoneAvailable() {
	    boolean available = true;
    	TelephonyManager telephonyManager =
	    		(TelephonyManager)getSystemService(TELEPHONY_SERVICE);

	    if (telephonyManager != null) {
	    	available =
	    			(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	    }

	    return available;
	}

    @Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * Play hands this playlist to the service and starts at its current index, or at 0 when there
	 * is no playlist. Previous and next go through the service when it plays this playlist;
	 * otherwise they only move the local cursor and redraw the rows. Repeat cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF, and shuffle flips between SEQUENTIAL and SHUFFLE.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

		    		Intent intent = new Intent(audioService.getPlayAction(), null, this,
		    				audioService.getClass());
		    		intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
		    				(playlist != null ? playlist.getCurrentIndex() : 0));
		    		intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
		    		startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
	    			Intent intent = new Intent(audioService.getPauseAction(), null, this,
	    					audioService.getClass());
	    			startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
	    			Intent intent = new Intent(audioService.getStopAction(), null, this,
	    					audioService.getClass());
	    			startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
	    			Intent intent = new Intent(audioService.getPreviousAction(), null, this,
	    					audioService.getClass());
	    			startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();

						BaseAdapter adapter =
								(BaseAdapter)getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
			    		Toast.makeText(this,
			    				R.string.error_no_playlist,
			    				Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);

						BaseAdapter adapter =
								(BaseAdapter)getListAdapter();

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
			    		Toast.makeText(this,
			    				R.string.error_no_playlist,
			    				Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode playlistMode =
						getPlaylistMode();

				if (playlistMode == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				}
			}
    	}
	}

    /**
     * Adds playlistOffset to the item id, which onCreateContextMenu set to the row position.
     * Unknown groups and an item id of -1 go to the superclass. Every known group counts as
     * handled, even when its action did nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
    	boolean handled;
    	int itemId = item.getItemId();

    	if (itemId != -1) {
    		int index = playlistOffset + itemId;

    		switch (item.getGroupId()) {
    		case MENU_AUDIO_RINGTONE:
    			if (ringtoneEnabled) {
    				setAsSound(index, RingtoneManager.TYPE_RINGTONE);
    			}
    			break;
    		case MENU_AUDIO_NOTIFICATION:
    			if (notificationEnabled) {
    				setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
    			}
    			break;
    		case MENU_AUDIO_ALARM:
    			if (alarmEnabled) {
    				setAsSound(index, RingtoneManager.TYPE_ALARM);
    			}
    			break;
    		case MENU_AUDIO_SHARE:
    			Intent intent = null;

    			if (shareEnabled) {
	    			if (playlist != null) {
	    				AudioItem audioItem = playlist.getItem(index);

	    				if (audioItem != null) {
	    					String itemName = describeItem(audioItem);

	    					if (itemName.length() == 0) {
	    						itemName =
	    								getString(R.string.listening_to,
	    										ActionBarHelper.getAppName(this,
	    												themeIndex));
	    					}

	    					intent = new Intent(Intent.ACTION_SEND);
	    					intent.setType("text/plain");
	    					intent.putExtra(Intent.EXTRA_TEXT, itemName);
	    				} else {
	    		    		Toast.makeText(this,
	    		    				R.string.error_could_not_get_selected_item,
	    		    				Toast.LENGTH_LONG).show();
	    				}
	    			} else {
	    	    		Toast.makeText(this,
	    	    				R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    			}

	    			if (intent != null) {
	    				startActivity(intent);
	    			}
    			}
    			break;
    		// Only records the item and shows the waiting dialog; onPrepareDialog starts the
    		// fetch.
    		case MENU_AUDIO_TRACK_INFO:
    			if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);

	    			if (audioItem != null) {
	    				audioItem.getTrackType().isLiveStream();
	    				trackInfoItem = audioItem;
	            		showDialog(DIALOG_WAITING_FOR_TRACK);
	    			}
    			}
    			break;
    		// Uses the bound cache service when there is one and otherwise starts it with a
    		// DOWNLOAD intent. This entry sets autoplay, while the plain download below does not.
    		// Live streams and items not marked cacheable are skipped.
    		case MENU_AUDIO_DOWNLOAD_AND_PLAY:
    			if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);

	    			if (audioItem != null && audioItem.isCacheable() &&
	    					!audioItem.getTrackType().isLiveStream()) {
		    			if (audioCacheService != null) {
		    				audioCacheService.requestDownload(
		    						audioItem.getUri(), false, true);
		    			} else {
			    			intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
			    					getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
				    		intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
				    		startService(intent);
		    			}
	    			}
    			}
    			break;
    		case MENU_AUDIO_DOWNLOAD:
    			if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);

	    			if (audioItem != null && audioItem.isCacheable() &&
	    					!audioItem.getTrackType().isLiveStream()) {
		    			if (audioCacheService != null) {
		    				audioCacheService.requestDownload(
		    						audioItem.getUri(), false, false);
		    			} else {
			    			intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
			    					getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
				    		intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
				    		startService(intent);
		    			}
	    			}
    			}
    			break;
    		// Cancelling needs the bound cache service; without it, nothing happens.
    		case MENU_AUDIO_CANCEL_DOWNLOAD:
    			if (playlist != null && audioCacheService != null) {
	    			AudioItem audioItem = playlist.getItem(index);

	    			if (audioItem != null) {
	    				audioCacheService.cancelDownload(audioItem.getUri());
	    			}
    			}
    			break;
    		case MENU_AUDIO_PLAY:
	    		playTrackAt(index);
	    		break;
    		case MENU_AUDIO_RESUME:
	    		playTrackAt(index);
	    		break;
    		// Pause and stop act only on the current track of the playlist the service is playing.
    		case MENU_AUDIO_PAUSE:
            	if (audioService != null && playlist != null &&
            			playlist.isSamePlaylist(audioService.getPlaylist()) &&
            			playlist.isCurrentIndex(index)) {
            		audioService.refresh();
            		audioService.setAutoPlay(false);
        			intent = new Intent(audioService.getPauseAction(),
        					null, this,
        					audioService.getClass());
        			startService(intent);
            	}
    			break;
    		case MENU_AUDIO_STOP:
            	if (audioService != null && playlist != null &&
            			playlist.isSamePlaylist(audioService.getPlaylist()) &&
            			playlist.isCurrentIndex(index)) {
            		audioService.refresh();
            		audioService.setAutoPlay(false);
        			intent = new Intent(audioService.getStopAction(),
        					null, this,
        					audioService.getClass());
        			startService(intent);
            	}
        		break;
    		// For the current track of the playing playlist, it seeks to 0 and clears the cached
    		// progress. For any other track, it only clears the cached progress, which needs the
    		// cache service. Rows are redrawn only when something changed.
    		case MENU_AUDIO_REWIND:
            	int itemPosition = index;
            	boolean itemUpdated = false;

	    		if (audioService != null && playlist != null) {
	    			if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
	    					playlist.isCurrentIndex(itemPosition)) {
	    	    		audioService.refresh();
	    	    		audioService.setAutoPlay(false);
	    	    		audioService.seekTo(0);

		    			if (audioCacheService != null) {
		    				audioCacheService.setProgress(
		    						playlist.getItemUri(itemPosition), 0);
		    			}

	    	    		itemUpdated = true;
	        		} else if (audioCacheService != null) {
	    				audioCacheService.setProgress(
	    						playlist.getItemUri(itemPosition), 0);
	    				itemUpdated = true;
	        		}

	        		if (itemUpdated) {
	        			BaseAdapter adapter =
	        					(BaseAdapter)getListAdapter();

	        			if (adapter != null) {
	        				adapter.notifyDataSetChanged();
	        			}
	        		}
	    		}
	    		break;
    		// Deletes the cached file through the bound service, or by starting the service with a
    		// DELETE intent.
    		case MENU_AUDIO_DELETE:
    			if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);

	    			if (audioItem != null) {
		    			if (audioCacheService != null) {
		    				audioCacheService.deleteFile(audioItem.getUri());
		    			} else {
		    				intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
				    				getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
				    		startService(intent);
		    			}
	    			}
	    		}
	    		break;
    		default:
    			return super.onContextItemSelected(item);
    		}

    		handled = true;
    	} else {
    		handled = super.onContextItemSelected(item);
    	}

    	return handled;
    }

	/**
	 * Inflates the controls stub, wires the buttons, sets up the action bar and restores saved
	 * state before choosing how to get a playlist. If the manager is idle, an expandable playlist
	 * is requested from the saved file and arrives by broadcast, while a plain one is built from
	 * the resource arrays and shown at once. If the manager is busy, no new request is sent, and
	 * the result reaches the receiver registered in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout layout;
		TextView textView;

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated layout keep its own id.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();

			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				textView = (TextView)inflated.findViewById(R.id.track_title);

				if (textView != null) {
					try {
						// A colour that cannot be parsed leaves the default text colour.
						textView.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}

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

    	ImageButton button =
    			(ImageButton)findViewById(R.id.prev);

    	if (button != null) {
    		button.setOnClickListener(this);
    	}

    	button = (ImageButton)findViewById(R.id.next);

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

    	if (themeIndex == -1) {
    		themeIndex = ActionBarHelper.getThemeId(this);
    	}

    	ActionBar actionBar =
    			getSupportActionBar();

    	if (actionBar != null) {
			ActionBarHelper.configure(actionBar,
					false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

    	ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145783_background_image);
		}

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
			String message = "got mLastBad7Html: " + lastBadHtml;

			trackInfoItem = savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO_ITEM);

			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);

			if (statusText != null) {
				// Puts the saved title back before any broadcast arrives.
				setTrackTitle(statusText);
			}

			progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needsRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}

		freshStart = (savedInstanceState == null);

		// Checking the manager first keeps a running load or expand from being requested a second
		// time.
		if (!Audio145783_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio145783_track_types, R.array.Audio145783_track_files);

			if (playlistExpandable) {
				// The refresh action is kept for expandable playlists. The normal age limit passed
				// below is 86400000 ms, which is 24 hours.
				needsRefreshAction = true;

				// Reload regardless of age while track info is shown or being fetched.
				loadPlaylist(showingTrackInfo || trackInfoItem != null ?
						0L : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this)
						.setName("Audio145783/playlist_609341_499528_145783")
						.setTracks(this,
								R.array.Audio145783_track_files,
								R.array.Audio145783_track_titles,
								R.array.Audio145783_track_descriptions,
								R.array.Audio145783_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName())
						.build();
				refreshListAdapter(listView);
			}
		} else {
			// With saved state, these flags were already restored above.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio145783_track_types, R.array.Audio145783_track_files);
				needsRefreshAction = playlistExpandable;
			}

			if (Audio145783_PlaylistManager.isExpanding(this)) {
				showExpandProgress();
			}
		}

		// Volume keys control music playback.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		layout = (LinearLayout)findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, layout);
		ActionBarHelper.init(this);
		Display display =
				((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Entries use the row position as the item id and the action as the group id. Track info is
	 * offered only when the row has an item, and the ringtone entry only on devices with a phone.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(MENU_AUDIO_TRACK_INFO, info.position,
						0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

	    	if (ringtoneEnabled &&
	    			isPhoneAvailable()) {
	    		menu.add(MENU_AUDIO_RINGTONE, info.position,
	    				0, R.string.audio_context_menu_ringtone);
	    	}

	    	if (notificationEnabled) {
	    		menu.add(MENU_AUDIO_NOTIFICATION, info.position,
	    				0, R.string.audio_context_menu_notification_sound);
	    	}

	    	if (alarmEnabled) {
	    		menu.add(MENU_AUDIO_ALARM, info.position,
	    				0, R.string.audio_context_menu_alarm_sound);
	    	}

	    	if (shareEnabled) {
	    		menu.add(MENU_AUDIO_SHARE, info.position,
	    				0, R.string.audio_context_menu_share);
	    	}
		}
	}

	/**
	 * Managed dialogs: each id is created once here and refilled in onPrepareDialog on every show.
	 * The track info dialog's OK and cancel listeners and the waiting dialog's cancel listener
	 * hold this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		LayoutInflater factory;
		Dialog dialog;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
            factory = LayoutInflater.from(this);
            trackInfoView =
            		factory.inflate(R.layout.audio_track_info,
            				null);

            dialog = new AlertDialog.Builder(this).
            		setTitle(R.string.track_info_dialog_title).
            		setView(trackInfoView).
            		setPositiveButton(android.R.string.ok,
            				new LoadingDismissListener2(this)).
					setOnCancelListener(new LoadingCancelListener4(this)).
					create();
			break;
		case DIALOG_WAITING_FOR_TRACK:
			ProgressDialog progressDialog =
					new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadingTaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * The share provider gets a share intent built now, so it reflects the track at the moment the
	 * menu is created. The refresh item is kept only when needsRefreshAction is set, and any
	 * progress requested earlier is shown on it.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
  		menuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem =
					menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareActionProvider =
						(ShareActionProvider)shareItem.getActionProvider();

				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

  		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needsRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showExpandProgress();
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

    	final AudioService audioService = this.audioService;

    	// Cancels the track info task and drops the service and background image references so
    	// they are not held after destruction.
    	if (trackInfoTask != null) {
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}

    	trackInfoItem = null;
		this.audioService = null;

    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
    	}
    }

	/**
	 * A tap plays that row's track; negative indices are ignored.
	 */
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = playlistOffset + position;

		if (index >= 0) {
        	playTrackAt(index);
		}

    	super.onListItemClick(l, v, position, id);
    }

    /**
     * Items left unhandled go to ActionBarHelper and then to the superclass. The shuffle items
     * apply their mode but report false, so that chain still runs for them; the repeat items need
     * a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = true;

    	switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.refresh:
			// Save the previous position so we can restore the user back to
			// wherever they were.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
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
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}

			// This item always shows the no-current-track message.
			Toast.makeText(this,
					R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
    		handled = false;
    		break;
    	}

    	if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item);

			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
    	}

    	return handled;
    }

    @Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so refreshListAdapter can restore it.
		saveListPosition();
		stateRetained = false;
	}

	/**
	 * For track info, each section (heading, divider line and text) is shown only when its value
	 * is non-empty, and the description also restores the saved scroll offset. For the waiting
	 * dialog, it starts the matching fetch: live streams use MetadataFetchTask unless the URI
	 * equals lastBadHtml, asset tracks read the asset file with MetadataLoadTask, and other tracks
	 * use StreamFetchTask. Results arrive through the listener objects.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
	            TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);

	            if (titleTextView != null) {
		            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
		            	titleTextView.setText(trackInfoTitle);
	            	} else {
	            		titleTextView.setText(getString(R.string.track_has_no_title));
	            	}
	            }

	            View heading;
	            View line;
	            TextView textView;

	            heading = trackInfoView.findViewById(R.id.artist_heading);
	            line = trackInfoView.findViewById(R.id.artist_line);
	            textView = (TextView)trackInfoView.findViewById(R.id.artist_text);

	            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
	            	if (heading != null) {
	            		heading.setVisibility(View.VISIBLE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.VISIBLE);
	            	}

		            if (textView != null) {
		            	textView.setText(trackInfoArtist);
		            	textView.setVisibility(View.VISIBLE);
		            }
	            } else {
	            	if (heading != null) {
	            		heading.setVisibility(View.GONE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.GONE);
	            	}

	            	if (textView != null) {
		            	textView.setVisibility(View.GONE);
		            }
	            }

	            heading = trackInfoView.findViewById(R.id.album_heading);
	            line = trackInfoView.findViewById(R.id.album_line);
	            textView = (TextView)trackInfoView.findViewById(R.id.album_text);

	            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	            	if (heading != null) {
	            		heading.setVisibility(View.VISIBLE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.VISIBLE);
	            	}

		            if (textView != null) {
		            	textView.setText(trackInfoAlbum);
		            	textView.setVisibility(View.VISIBLE);
		            }
	            } else {
	            	if (heading != null) {
	            		heading.setVisibility(View.GONE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.GONE);
	            	}

	            	if (textView != null) {
		            	textView.setVisibility(View.GONE);
		            }
	            }

	            heading = trackInfoView.findViewById(R.id.year_heading);
	            line = trackInfoView.findViewById(R.id.year_line);
	            textView = (TextView)trackInfoView.findViewById(R.id.year_text);

	            if (trackInfoYear != null && trackInfoYear.length() > 0) {
	            	if (heading != null) {
	            		heading.setVisibility(View.VISIBLE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.VISIBLE);
	            	}

		            if (textView != null) {
		            	textView.setText(trackInfoYear);
		            	textView.setVisibility(View.VISIBLE);
		            }
	            } else {
	            	if (heading != null) {
	            		heading.setVisibility(View.GONE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.GONE);
	            	}

	            	if (textView != null) {
		            	textView.setVisibility(View.GONE);
		            }
	            }

	            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
	            line = trackInfoView.findViewById(R.id.shoutcast_line);
	            textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

	            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	            	if (heading != null) {
	            		heading.setVisibility(View.VISIBLE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.VISIBLE);
	            	}

		            if (textView != null) {
		            	textView.setText(trackInfoShoutcast);
		            	textView.setVisibility(View.VISIBLE);
		            }
	            } else {
	            	if (heading != null) {
	            		heading.setVisibility(View.GONE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.GONE);
	            	}

	            	if (textView != null) {
		            	textView.setVisibility(View.GONE);
		            }
	            }

	            heading = trackInfoView.findViewById(R.id.description_heading);
	            line = trackInfoView.findViewById(R.id.description_line);
	            textView = (TextView)trackInfoView.findViewById(R.id.description_text);

	            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
	            	if (heading != null) {
	            		heading.setVisibility(View.VISIBLE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.VISIBLE);
	            	}

		            if (textView != null) {
		            	textView.setText(trackInfoDescription);
		            	textView.setVisibility(View.VISIBLE);

		            	// Restore the scroll position once the layout has caught up.
		            	ScrollView scrollview =
		            			(ScrollView)trackInfoView.findViewById(R.id.scrollview);

		            	if (scrollview != null) {
			            	scrollview.post(new ScrollToPositionRunnable11(this, scrollview));
		            	}
		            }
	            } else {
	            	if (heading != null) {
	            		heading.setVisibility(View.GONE);
	            	}

	            	if (line != null) {
	            		line.setVisibility(View.GONE);
	            	}

	            	if (textView != null) {
		            	textView.setVisibility(View.GONE);
		            }
	            }
            }
        } else if (id == DIALOG_WAITING_FOR_TRACK) {
        	AudioItem audioItem = trackInfoItem;

        	if (audioItem != null) {
	        	if (audioItem.getTrackType().isLiveStream()) {
	        		if (isNewHtml(audioItem.getUri())) {
	        			trackInfoItem = audioItem;
	        			MetadataFetchTask fetchTask =
	        					new MetadataFetchTask(new ItemLoadListenerAlt(this, audioItem));
	        			trackInfoTask = fetchTask;
	        			fetchTask.execute(audioItem.getUri());
	        		} else {
	        			// A URI equal to lastBadHtml is not fetched again; empty metadata is shown
	        			// instead.
	        			applyMetadata(audioItem,
	        					TrackMetadata.empty());
	        		}
        		} else {
        			trackInfoItem = audioItem;
        			TrackInfoListenerAlt listener = new TrackInfoListenerAlt(this, audioItem);

					if (audioItem.isAsset()) {
						MetadataLoadTask loadTask =
				        		new MetadataLoadTask(listener);
				        trackInfoTask = loadTask;

				        try {
							String filename = audioItem.getUri();
							String folder = playlist != null ? playlist.getId() : null;
							// The asset path is the playlist id as folder plus the URI, for
							// example P/a.mp3, or the URI alone when there is no id.
							String path = folder != null && !"".equals(folder) ?
									folder + "/" + filename :
										filename;

							loadTask.execute(getAssets().openFd(path));
						} catch (IOException e) {
							// On a failed open, the fetch is marked finished and
							// SongInfoLoadedRunnable is posted for the item.
							e.printStackTrace();

							trackInfoTask = null;
							trackInfoItem = null;

							if (handler != null) {
								handler.post(new SongInfoLoadedRunnable(this, audioItem));
							}
						}
					} else {
						StreamFetchTask fetchTask =
								new StreamFetchTask(listener);
						trackInfoTask = fetchTask;
						fetchTask.execute(audioItem.getUri());
					}
        		}
        	} else if (handler != null) {
        		// With no item to fetch, SongInfoErrorRunnable is posted instead.
        		handler.post(new SongInfoErrorRunnable(this));
        	}
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the stored modes, so the menu mirrors them each time
		// it opens.
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				ShuffleMode shuffleMode =
						getPlaylistMode();
				MenuItem modeItem = subMenu.findItem(
						shuffleMode == ShuffleMode.SEQUENTIAL ?
								R.id.shuffle_mode_off :
								R.id.shuffle_mode_on);

				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();

			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;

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
    			}

    			MenuItem repeatItem = subMenu.findItem(id);

    			if (repeatItem != null) {
    				repeatItem.setChecked(true);
    			}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

    @Override
	protected void onRestart() {
		super.onRestart();

		// Expandable playlists re-read the manager's status: EXPANDED expands again, SAVED reloads
		// with a 24 hour age limit, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status =
					Audio145783_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle state) {
    	super.onRestoreInstanceState(state);
    	// Kept until onResume applies it to the list.
    	listState = (Parcelable)state.getParcelable("listState");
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
        // Marks that the restart comes from a configuration change; onPause clears the mark.
        stateRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The list state goes into the Bundle and is also kept in listState.
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);

    	if (trackInfoItem != null) {
    		outState.putParcelable(KEY_GETTING_TRACK_INFO_ITEM, trackInfoItem);
    	}

    	outState.putString(LAST_BAD_7_HTML, lastBadHtml);
    	outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);

    	// The scroll offset is read only while the track info dialog is showing; otherwise no
    	// offset is written.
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
    	outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, progressPending);
    	outState.putBoolean(KEY_NEED_REFRESH_ACTION, needsRefreshAction);
    	outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    	outState.putString(KEY_STATUS_TEXT, statusText);
 }

	/**
	 * Binds the service once, registers the three receivers and redraws the controls. Each
	 * receiver is created only when null. onStop unregisters and nulls them, so every start
	 * registers them afresh.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(
				getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getStreamType(this);

		// bindRequested stops a second bind while the first is still pending.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;

			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145783$AudioServiceReceiver(this);

			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
				"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145783$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
				"com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145783.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145783$PlaylistManagerReceiver(
					this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * cancels the cache state task, unbinds the service and unregisters all three receivers, so no
	 * broadcast reaches this screen until the next onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio145783_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		if (serviceConnected) {
			unbindService(playerConnection);
			serviceConnected = false;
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

		// The dropped views are looked up again on next use, so updatePlaybackUi and setTrackTitle
		// work against the current layout.
		trackTitleView = null;
		seekBar = null;
		hideExpandProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	   	final AudioService audioService =
	    		this.audioService;
	}
}
