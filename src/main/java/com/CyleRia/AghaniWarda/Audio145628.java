/*
 * Shows a playlist built from the Audio145628 array resources as a list, and lets the user play,
 * pause, skip, shuffle, repeat, share, cache and set ringtones from its items while the controls
 * follow playback. Playback runs in AudioService. The activity binds to it in onStart or
 * playTrack, sends it play, pause, stop, next and previous intents, and hands it the playlist
 * through setPlaylist and refresh. An expandable track list comes from Audio145628_PlaylistManager
 * through LOAD, EXPAND and SAVE intents, with the list passed through the manager's static current
 * playlist and the outcome announced by broadcast. The three receivers are registered in onStart
 * and unregistered in onStop, and they read and write this activity's package-private fields such
 * as playlist, audioService, seekBar, progressTimer and statusText.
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
import android.graphics.drawable.Drawable;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio145628 extends com.actionbarsherlock.app.SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Shared by every instance. onCreate asks it through shouldUseHomeAsUp(this, "list") whether
	 * the action bar shows the home-as-up affordance.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();

	private static boolean sRetainedFlag = true;

	private Audio145628$AudioServiceReceiver audioServiceReceiver;
	private Audio145628$SetRingtoneReceiver setRingtoneReceiver;
	private Audio145628$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Stays -1 until onCreate resolves it with ActionBarHelper.getThemeId, and a value already set
	 * is kept. It is also passed to updateActionBar in onStart and to getAppName for the fallback
	 * share text.
	 */
	int themeId = -1;

	/**
	 * The list shown on screen. PlaylistManagerReceiver replaces it after a load or expand.
	 * isPlayingPlaylist compares it with the service's list through isSamePlaylist, and many UI
	 * paths act only when the two match.
	 */
	Playlist playlist;
	PlaylistLoader playlistAdapter;
	private StreamType playerType = StreamType.STREAM;

	// Audio track info variables
	AudioItem gettingTrackInfoItem;
	/**
	 * The trackInfo strings are filled by applyTrackInfo and rendered by onPrepareDialog for
	 * dialog 2. They are written to the instance state bundle and read back in onCreate, so the
	 * dialog's content survives recreation.
	 */
	String trackInfoTitle;
	String trackInfoDescription;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	/**
	 * Read from the scroll view in onSaveInstanceState only while the dialog is showing, and
	 * restored in onCreate with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * The running metadata task. postTrackInfo and a failed asset open set it back to null, and
	 * onDestroy cancels it.
	 */
	InfoTask trackInfoLoader;
	private View trackInfoView;
	/**
	 * One Toast object is created on first use and then reused, so each showToast call replaces
	 * its text and shows it again.
	 */
	private Toast toast = null;
	/**
	 * playTrack reads serviceBound to choose between binding and refreshing. onStop unbinds only
	 * while it is true, then clears it along with bindRequested. bindRequested keeps onStart from
	 * calling bindService a second time before that reset.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * These flags gate both adding each context menu entry in onCreateContextMenu and acting on it
	 * in onContextItemSelected. shareProviderEnabled decides whether the options menu keeps the
	 * share action provider.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = true;
	boolean cacheBound;
	/**
	 * needRefreshAction decides whether the refresh item stays in the options menu.
	 * progressPending records a spinner requested before that item existed, so
	 * onCreateOptionsMenu can show it later.
	 */
	private boolean needRefreshAction;
	private boolean progressPending;
	/**
	 * Set in onCreate from Playlist.isExpandable over the types and files arrays, and kept across
	 * recreation. When it is true, onStop saves the playlist and onRestart may reload or expand
	 * it.
	 */
	private boolean playlistIsExpandable;
	private boolean retainingConfig;
	/**
	 * Captured in onSaveInstanceState and restored in onRestoreInstanceState. It is then applied
	 * to the list once in onResume and cleared, so later resumes do not reapply it.
	 */
	private Parcelable listState;
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, which happens only when
	 * needRefreshAction is true. showRefreshProgress and hideRefreshProgress touch the item only
	 * when it is set.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Added to each list position to get a playlist index in onListItemClick, onCreateContextMenu
	 * and onContextItemSelected. With the default 0, a position equals its index.
	 */
	private int groupOffset;
	/**
	 * Set to null in onDestroy, and nearly every use checks it for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * Holds the last text passed to setTrackTitle. The receivers compare it with the no_track
	 * string, and onSaveInstanceState keeps it under StatusText so onCreate can show it again.
	 */
	String statusText;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	boolean showingTrackInfo;
	boolean firstCreate;
	private ImageButton playButton;
	private ImageButton pauseButton;
	boolean blinkVisible = false;
	/**
	 * Created when the activity object is built, so runnables posted to it run on the thread that
	 * constructed the activity. The track info results are delivered through it.
	 */
	final private Handler handler = new Handler();
	// Last bad html detected
	volatile String lastBadHtml;
	/**
	 * Assigned in the constructor around SecondaryIndicatorBlinkRunnable, before any lifecycle
	 * method runs. The receivers start it when playback is paused and stop it on the other handled
	 * states.
	 */
	ProgressTimer progressTimer;
	/**
	 * Posted on the seek bar with a 1000 ms delay by refreshSeekBar while the service reports
	 * isPlaying() true.
	 */
	Runnable progressUpdater = new SecondaryProgressUpdater(this);
	/**
	 * Cancelled with interruption allowed and dropped in onStop.
	 */
	private CacheStatusTask2 cacheStateTask;
	/**
	 * Recorded from the default display's getRotation() at the end of onCreate. It stays -1 when
	 * no display is returned.
	 */
	private int displayRotation = -1;

	/**
	 * Creating progressTimer here makes it available before onCreate runs and before any receiver
	 * is registered.
	 */
	public Audio145628() {
		super();
		progressTimer = new ProgressTimer(new SecondaryIndicatorBlinkRunnable(this));
	}

	// Audio service connection objects
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnection3(this);
	private ServiceConnection cacheServiceConnection = new SecondaryCacheConnection(this);

	/**
	 * Builds "title (artist, album, year)", listing only the non-empty parts, then appends getUri()
	 * when shouldShareUri() is true. For example, getTitle()="Song", getArtist()="A", empty
	 * getAlbum() and getYear()="C" give "Song (A, C)". An empty getTitle() falls back to getUri(),
	 * and a null item falls back to "". The result is always formatted through listening_to.
	 */
	private String getNowPlayingText(AudioItem item) {
		int tagLength;
		boolean hasArtist;
		boolean hasAlbum;
		boolean hasYear;
		String nowPlaying;
		String trackName;
		String artist;
		String album;
		String year;
		String tagSeparator = ", ";

		if (item != null) {
			trackName = item.getTitle();
			if (trackName != null && trackName.length() > 0) {
				nowPlaying = trackName;
				artist = item.getArtist();
				album = item.getAlbum();
				// year holds getYear().
				year = item.getYear();
				// hasArtist tests getArtist(), hasAlbum tests getAlbum() and hasYear tests getYear().
				hasArtist = ((artist != null) && (artist.length() > 0));
				hasAlbum = ((album != null) && (album.length() > 0));
				hasYear = ((year != null) && (year.length() > 0));
				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";
					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += tagSeparator + album;
						}
						if (hasYear) {
							nowPlaying += tagSeparator + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += tagSeparator + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				if (item.shouldShareUri()) {
					// nowPlaying already starts with a non-empty getTitle(), so the separating space
					// is always added on this path.
					tagLength = nowPlaying.length();
					if (tagLength > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				// An empty or null getUri() here gives an empty nowPlaying, which is still passed
				// through listening_to below.
				trackName = item.getUri();
				if (trackName != null && trackName.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			}
		} else {
			nowPlaying = "";
		}
		nowPlaying = getString(R.string.listening_to, nowPlaying);
		return nowPlaying;

	}

	/**
	 * Several preconditions must hold before anything is done. External storage must be mounted, a
	 * playlist must exist, isValidIndex() must accept the index, and the item must be non-null. An
	 * item whose getTrackType().isLiveStream() is true is refused. The work itself runs in
	 * SetRingtoneService, and its result comes back as a broadcast. type must be one of the three
	 * RingtoneManager types, because getRingtoneTypeName throws for any other value, even when only
	 * building an error message.
	 */
	private void setRingtone(int trackIndex, int type) {
		AudioItem item;

		// The storage check comes first, so while storage is unmounted that message is shown even
		// for a bad index or a missing playlist.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				if (playlist.isValidIndex(trackIndex)) {
					item = playlist.getItem(trackIndex);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						// isPhoneIdle() is false only when the telephony manager reports
						// PHONE_TYPE_NONE. This refusal applies to TYPE_RINGTONE alone, so
						// notification and alarm sounds go ahead.
						if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							// The playlist's getId() travels as AUDIO_FOLDER along with the item
							// and the type. SetRingtoneReceiver is registered for the RINGTONE_SET
							// and ERROR broadcasts that report the outcome.
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
									playlist.getId());
							intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
							.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	// ==================================================================================
	// Private Methods
	// ==================================================================================

	private void requestPlaylistLoad(long playlistExpiredMillisecs) {
		Intent intent;

		// The LOAD intent names Audio145628_playlist.json and passes the caller's max age in
		// milliseconds. onCreate passes 0 when track info state was restored and 86400000
		// otherwise, and onRestart passes 86400000. The outcome returns to PlaylistManagerReceiver
		// as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts expandPlaylist.
		intent = new Intent("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.action.LOAD", null, this,
				Audio145628_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145628_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
				playlistExpiredMillisecs);
		startService(intent);
	}

	/**
	 * The first call creates the adapter. Later calls hand the current playlist to the existing
	 * adapter through setPlaylist().
	 */
	void updateListView(ListView v) {
		PlaylistAdapter adapter;
		int position;
		int offset;

		// A null view makes the call do nothing, including the autoplay check below.
		if (v != null) {
			if (getListAdapter() == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145628);
				setListAdapter(adapter);
			} else {
				adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// The position saved by saveListPosition is reapplied on every call. With nothing
			// saved, 0 and 0 put the first row at the top.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

			if (preferences != null) {
				position = preferences.getInt("listIndex", 0);
				offset = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, offset);
			}
			// Autoplay happens at most once per fresh start, because firstCreate is true only when
			// onCreate had no saved state and it is cleared here. If no service is set yet, the
			// flag stays true, so a later call can still start track 0. For example, a service
			// paused on another list gives samePlaylist false and plays track 0, while one paused
			// on this list plays nothing.
			if (firstCreate && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
					playTrack(0);
				}
				firstCreate = false;
			}
		}
	}

	// Fills the track info fields from the item and its fetched metadata
	void applyTrackInfo(AudioItem track, TrackMetadata metadata) {
		// A metadata object identical to TrackMetadata.empty() is treated the same as null.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// getSongTitle() must be non-null here, since its length is read without a check.
			if (metadata.getSongTitle().length() > 0) {
				// Example: getTitle()="Song" and getSongTitle()="Live" give "Song", two line
				// separators, then "Live".
				trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = track.getTitle();
			}
			// Five lines joined by the platform line separator. The online or offline status is
			// chosen by getStatus() != 0.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those three rows
		// whenever the info came from this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		// The description is copied even when null, and onPrepareDialog then hides the description
		// row.
		trackInfoDescription = track.getDescription();
	}

	/**
	 * Clears the running task and the pending item first, so neither still points at the finished
	 * request. The track and metadata then reach PlayTrackRunnable2 through handler, on the thread
	 * that built the activity.
	 */
	void postTrackInfo(AudioItem track, TrackMetadata metadata) {
		trackInfoLoader = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable2(this, track, metadata));
		}
	}

	// Hands the new playlist to the service, keeping the track it is on
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service or a null list, nothing is changed, not even the player state.
		if (audioService != null && newPlaylist != null) {
			// With no service playlist, newPlaylist is handed over as it is. Callers assign
			// this.playlist = newPlaylist before calling, so the comparison with playlist is against
			// the new list.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (servicePlaylist != playlist) {
					// Returns without handing anything over when the service's list does not
					// isSamePlaylist()-match the new one.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keeps the service's index only if the item there still AudioItem.isSame()-matches
					// getCurrentItem(). Otherwise getCurrentItem() is looked up in the new list, first
					// by item and then by getUri(). The index must be found before
					// setPlaylist(newPlaylist) replaces the service's list.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 || !newPlaylist.isValidIndex(trackIndex) || !AudioItem.isSame(newPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// A trackIndex of -1 or out of range leaves the new list's own current index
					// alone. For example, if the service is on index 3 and that item now sits at
					// 5, isSame fails at 3, indexOf returns 5, and 5 becomes current.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// Copies the service's getState() onto the new list.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// refresh() follows setPlaylist here, as in the other places this activity hands the
			// service a list.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void updateShuffleIndicator(ShuffleMode mode) {
		ImageView indicator;
		Drawable drawable;

		// The indicator is looked up on each call, so a layout without it makes this a no-op. Any
		// mode other than SHUFFLE shows the off drawable, because default shares the SEQUENTIAL
		// branch.
		indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
			default:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				indicator.setImageDrawable(drawable);
				break;
			case SHUFFLE:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
				indicator.setImageDrawable(drawable);
				break;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's. The service list is
	 * reshuffled with shuffle() only when it does not hasSameOrder()-match the activity list.
	 */
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
			// The activity list is reshuffled on every switch into SHUFFLE, even when it was
			// already shuffled.
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				if (playlist != null) {
					if (!servicePlaylist.hasSameOrder(playlist)) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		// The mode is stored by name under PLAYLIST_MODE with a synchronous commit.
		// getShuffleMode, the indicator click and the options menu checks therefore read the new
		// value at once.
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator;
		Drawable drawable;

		indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
			default:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				indicator.setImageDrawable(drawable);
				break;
			case ONE_TRACK:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
				indicator.setImageDrawable(drawable);
				break;
			case ALL_TRACKS:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
				indicator.setImageDrawable(drawable);
				break;
			}
		}
	}

	/**
	 * Unlike shuffle, the mode goes to the service itself rather than to its playlist, then to the
	 * activity list and the REPEAT_MODE preference. Options menu callers pass null, so only the
	 * indicator click shows a toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause;

		// The pause button is shown only while playing and while the service is on this list, and
		// the play button always gets the opposite visibility. For example, playback of another
		// list shows play.
		if (isPlaying) {
			showPause = isPlayingPlaylist();
		} else {
			showPause = false;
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

	// True if the cache service holds a local file for the uri
	boolean isCachedFile(String uri) {
		// With no cache service or an empty uri, it returns false without touching the file
		// system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	private boolean isDifferentFromLastBad(String html) {
		// A null html gives false, so a live stream with a null URI takes the default-metadata
		// path like a known bad source. With lastBadHtml null and html "x", the result is true.
		return ((html != null) && (!html.equals(lastBadHtml)));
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
	 * The index is selected in the playlist before the adapter item is read. The service is sent
	 * a getPlayAction() start intent with TRACK_INDEX, and the same intent is used for binding when
	 * not yet bound.
	 */
	private void playTrack(int trackIndex) {
		AudioItem item;

		if (playlist != null) {
			// The index moves even when nothing is played afterwards, for example when no service
			// is set yet.
			playlist.setCurrentIndex(trackIndex);
		}
		// getListAdapter() must already be set, so this must not run before updateListView has
		// created the adapter.
		item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Clearing the cached view makes refreshSeekBar reload the title from the service's
			// getNowPlayingText().
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	private void setTimeTotal(String time) {
		// The view is found on first use and cached. onStop does not drop this view, unlike the
		// title view and the seek bar.
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	final void setTimeCurrent(String time) {
		// The receivers read timeCurrentView directly, and this is the only place it is assigned.
		// Their progress timer branches therefore act only after this has run once with the view
		// present.
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	final void expandPlaylist() {
		Intent intent;
		Playlist newPlaylist;
		final String playlistFile = "Audio145628/playlist_609341_499528_145628";
		int playlistResId;
		int titlesResId;
		int descriptionsResId;
		int typesResId;

		intent = new Intent("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio145628_PlaylistManager.class);

		playlistResId = R.array.Audio145628_track_files;
		titlesResId = R.array.Audio145628_track_titles;
		descriptionsResId = R.array.Audio145628_track_descriptions;
		typesResId = R.array.Audio145628_track_types;

		// The playlist is built with only a name, the stored shuffle and repeat modes and this
		// class as owner. It is published through setCurrentPlaylist before EXPAND starts, and the
		// intent itself carries just the resource ids, the file name and the save flag. The
		// outcome comes back as PLAYLIST_EXPANDED or an ERROR broadcast, and both paths can hide
		// the spinner shown here.
		newPlaylist = new PlaylistBuilder(this).setName(playlistFile)
				.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			Audio145628_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", playlistResId);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", titlesResId);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					descriptionsResId);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", typesResId);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					"Audio145628_playlist.json");
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If build() gives null, the list is rebound to the existing playlist and no spinner
			// appears.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}

	}

	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so the saved state and the
		// receivers' no_track checks see the latest title.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode mode;
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE);
		// valueOf never returns null, so the fallback chain below runs only when
		// getSharedPreferences returns null. A stored name that matches no RepeatMode constant
		// makes valueOf throw IllegalArgumentException.
		if (preferences != null) {
			String value = preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(value);
		} else {
			mode = null;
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

	final ShuffleMode getShuffleMode() {
		ShuffleMode mode;
		SharedPreferences preferences = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", Context.MODE_PRIVATE);
		// This is the same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the
		// default. The preference wins over the modes of both lists.
		if (preferences != null) {
			String value = preferences.getString("PLAYLIST_MODE",
					ShuffleMode.SEQUENTIAL.name());
			mode = ShuffleMode.valueOf(value);
		} else {
			mode = null;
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

	private void saveListPosition() {
		int position;
		int offset;
		View view;
		SharedPreferences preferences;
		SharedPreferences.Editor editor;

		// Save the list position, so the user returns to the same
		// place
		position = getListView().getFirstVisiblePosition();
		view = getListView().getChildAt(0);
		// The offset is the first child's top in pixels, and it goes negative when that row is
		// partly scrolled off. For example, row 12 with its top 30 px above the list gives
		// listIndex 12 and listTop -30, which setSelectionFromTop in updateListView restores.
		offset = (view == null ? 0 : view.getTop());
		preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", offset);
				// playerState and currentTrack are written only when a playlist exists.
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

	/**
	 * True only when a service is bound and its getPlaylist() isSamePlaylist()-matches this
	 * playlist. The receivers and the prev/next buttons depend on this.
	 */
	final boolean isPlayingPlaylist() {
		return ((audioService != null) && (playlist != null)
				&& (playlist.isSamePlaylist(audioService.getPlaylist())));
	}

	private boolean isPhoneIdle() {
		boolean idle;
		TelephonyManager manager;

		// Returns false only when a telephony manager exists and reports PHONE_TYPE_NONE. A null
		// manager or any other phone type gives true.
		idle = false;
		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (manager != null) {
			if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				idle = true;
			}
		} else {
			idle = true;
		}
		return idle;
	}

	/**
	 * Share text is chosen in this order. First the service's getNowPlayingText() when hasTrack() is
	 * true and the text is not no_track, with getUri() appended when shouldShareUri() is true. Next
	 * the playlist's current item, when getCurrentIndex() != -1. Last a generic listening_to line.
	 */
	private Intent createShareIntent() {
		String shareText;
		Intent intent;
		String extra;
		AudioItem item;

		shareText = "";
		if (audioService != null && audioService.hasTrack()) {
			extra = audioService.getNowPlayingText();
			if (extra != null && extra.length() > 0
					&& !extra.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, extra);
			}
			item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else {
			// This branch also runs when a service is set but has no track.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				shareText = getNowPlayingText(playlist.getCurrentItem());
			}
		}
		// For example, when the service text equals no_track and the item does not share its URI,
		// shareText stays empty and the app-name line is used.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * If the menu item does not exist yet, the request is remembered in progressPending and
	 * replayed by onCreateOptionsMenu. Once the spinner is shown, the flag is cleared.
	 */
	private void showRefreshProgress() {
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
		// The pending flag is cleared even with no menu item, so onCreateOptionsMenu will not
		// bring back a spinner after the work has ended.
		progressPending = false;
	}

	/**
	 * The seek bar is looked up on every call because onStop drops it. A value of -1 from
	 * getPosition() or getDuration() is shown as 0:00. The listener is reattached each time.
	 */
	final void refreshSeekBar() {
		int current;
		int total;

		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					current = audioService.getPosition();
					if (current != -1) {
						seekBar.setProgress(current);
						setTimeCurrent(TimeFormatter.format(current));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					total = audioService.getDuration();
					if (total != -1) {
						setTimeTotal(TimeFormatter.format(total));
					} else {
						setTimeTotal("0:00");
					}
					// progressUpdater is posted once, one second later, and only while isPlaying()
					// is true. A paused or stopped service gets no update scheduled here.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// When the service is not on this list, the bar is disabled and left at whatever
				// progress it had.
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		Intent intent;

		intent = new Intent("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.action.SAVE", null, this,
				Audio145628_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145628_playlist.json");
		// The SAVE intent names only the file, so the playlist is published through
		// setCurrentPlaylist before the service starts. The resulting PLAYLIST_SAVED broadcast
		// needs no handling.
		Audio145628_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// ==================================================================================
	// App Lifecycle Methods
	// ==================================================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper runs before super, which by default finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		RepeatMode repeatMode;

		if (v != null) {
			switch (v.getId()) {
			case R.id.play:
				// The play button hands the playlist over again and starts the service's play
				// action at the list's current index, or at 0 without a list. Without a service,
				// the tap does nothing.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				break;
			case R.id.prev:
				// When the service is on this list, the service moves. Otherwise only the local
				// index moves and the list redraws, and nothing starts playing.
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			case R.id.next:
				if (isPlayingPlaylist()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			case R.id.indicator_shuffle_box:
				ShuffleMode shuffleMode;
				String message;
				// The toggle reads the stored mode from preferences, not from the playlist, and
				// flips it.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					shuffleMode = ShuffleMode.SHUFFLE;
					message = getString(R.string.audio_shuffle_is_on);
				} else {
					shuffleMode = ShuffleMode.SEQUENTIAL;
					message = getString(R.string.audio_shuffle_is_off);
				}
				setShuffleMode(shuffleMode, message);
				break;
			case R.id.indicator_repeat_box:
				repeatMode = getRepeatMode();
				// Each tap advances OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int trackIndex;
		Intent intent;
		AudioItem audioItem;

		// onCreateContextMenu uses the list position as the item id, so groupOffset is added back
		// here to get the playlist index. The group id then chooses the action.
		trackIndex = item.getItemId();
		// An item id of -1 goes straight to super.
		if (trackIndex != -1) {
			trackIndex += groupOffset;
			switch (item.getGroupId()) {
			case 1:
				// Set ringtone
				if (ringtoneEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// Set notification sound
				if (notificationEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// Set alarm sound
				if (alarmEnabled) {
					setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share
				if (shareEnabled) {
					// Unlike createShareIntent, this shares the long-pressed item rather than the
					// current one, with text built by getNowPlayingText.
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem shareItem = playlist.getItem(trackIndex);
						if (shareItem != null) {
							String shareText = getNowPlayingText(shareItem);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// Show track information
				if (playlist != null) {
					// Only the item is stored here. showDialog(3) leads to onPrepareDialog, which
					// starts the fetch.
					audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						gettingTrackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:
			case 12:
				// Progressive download
				boolean autoPlay;
				// Group 11 downloads with autoplay, and 12 downloads without it. Only items with
				// isCacheable() true and getTrackType().isLiveStream() false are downloaded.
				autoPlay = (item.getGroupId() == 11);
				if (playlist != null) {
					audioItem = playlist.getItem(trackIndex);
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getTrackType().isLiveStream()) {
						// With the cache service set, the download is requested directly.
						// Otherwise a DOWNLOAD intent starts AudioCacheService with the URI and
						// the autoplay flag.
						if (audioCacheService != null) {
							audioCacheService.requestDownload(audioItem.getUri(), false,
									autoPlay);
						} else {
							intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", autoPlay);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the cache service to be set, and there is no intent fallback as
				// in groups 11, 12 and 19.
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// Play track
				playTrack(trackIndex);
				break;
			case 15:
				// Play track
				playTrack(trackIndex);
				break;
			case 16:
				// Pause currently playing trackIndex
				if (audioService != null && playlist != null) {
					boolean samePlaylist;
					// Acts only when the service plays this list and isCurrentIndex() is true for the
					// index.
					samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex) ? true : false);
					if (samePlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				// Stop currently playing trackIndex
				if (audioService != null && playlist != null) {
					boolean pausePlaylist;
					pausePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex) ? true : false);
					// Stopping, like pausing in group 16, acts only when the service plays this
					// list and the index is the list's current one.
					if (pausePlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18:
				// Reset
				if (audioService != null && playlist != null) {
					boolean changed;
					boolean resetPlaylist;
					changed = false;
					resetPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(trackIndex) ? true : false);
					// Resets the service position through seekTo(0) when it is on this list and track.
					// The cache entry is reset in both branches.
					if (resetPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
						}
						changed = true;
					}
					if (resetPlaylist == false) {
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete cached file
				if (playlist != null) {
					audioItem = playlist.getItem(trackIndex);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							intent = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// An unknown group returns super's result directly instead of reporting the item
				// as handled.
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

		// setContentView must come before every findViewById below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ListView listView;
		TextView textView;
		ActionBar actionBar;
		ViewStub controlsStub;
		View controlsView;
		boolean isPlaying;

		controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// -1 equals View.NO_ID, so the inflated controls keep the id from their own layout.
			controlsStub.setInflatedId(-1);
			controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				textView = (TextView) controlsView.findViewById(R.id.track_title);
				if (textView != null) {
					int color;
					try {
						// A color string that ColorParser rejects leaves the default text color.
						color = ColorParser.parse("#bebebe");
						textView.setTextColor(color);
					} catch (IllegalArgumentException e) {
						// Keep the default text color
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
		ImageButton ib = (ImageButton) findViewById(R.id.prev);
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		ib = (ImageButton) findViewById(R.id.next);
		if (ib != null) {
			ib.setOnClickListener(this);
		}
		View button = findViewById(R.id.indicator_shuffle_box);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = findViewById(R.id.indicator_repeat_box);
		if (button != null) {
			button.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		listView = getListView();
		// Long-pressing a row now calls onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio145628_background_image);
		}
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// This local is true when a track info fetch was pending or the dialog was showing. It
			// then makes the playlist load below use a max age of 0.
			isPlaying = (gettingTrackInfoItem != null ? true : showingTrackInfo);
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
			// Whether the refresh progress must be shown once the action bar is ready
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			isPlaying = false;
		}
		// firstCreate is true only on a fresh start, and it enables the one-time autoplay in
		// updateListView.
		firstCreate = (savedInstanceState == null);
		// Load the audio playlist
		if (!Audio145628_PlaylistManager.isLoading(this)) {
			// When no load is running, an expandable list is requested from the manager and the
			// refresh action is enabled. Otherwise the playlist is built here from the four arrays
			// and bound to the list at once.
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio145628_track_types,
					R.array.Audio145628_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long playlistExpiredMillisecs = 0L;
				if (showingTrackInfo == false && isPlaying == false) {
					playlistExpiredMillisecs = 86400000L;
				}
				requestPlaylistLoad(playlistExpiredMillisecs);
			} else {
				final String playlistName = "Audio145628/playlist_609341_499528_145628";
				playlist = new PlaylistBuilder(this).setName(playlistName)
						.setTracks(this,
								R.array.Audio145628_track_files,
								R.array.Audio145628_track_titles,
								R.array.Audio145628_track_descriptions,
								R.array.Audio145628_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListView(listView);
			}
		} else {
			// While a load is already running, the flags come from saved state after recreation
			// and are recomputed only on a fresh start. An expand in progress requests the
			// spinner, which progressPending holds until the menu exists.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio145628_track_types,
						R.array.Audio145628_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Audio145628_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AudioItem item;
		int id;

		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The list position plus groupOffset is the playlist index. Each entry's item id is the
		// bare position, and onContextItemSelected adds the offset back.
		id = (info.position + groupOffset);
		// No entries are added for an index that isValidIndex() rejects.
		if (playlist != null && playlist.isValidIndex(id)) {
			item = playlist.getItem(id);
			// Only a non-null item gets the track info entry. The ringtone entry also needs
			// isPhoneIdle() to be true, in addition to its flag.
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				if (isPhoneIdle()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		ProgressDialog progressDialog;

		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// trackInfoView is kept in a field so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new SecondaryClickFlagListener(this))
					.setOnCancelListener(new SecondaryCancelFlagListener(this)).create();
			break;
		case 3:
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TaskCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater;
		MenuItem item;
		ShareActionProvider provider;

		inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareProviderEnabled) {
			item = menu.findItem(R.id.share);
			if (item != null) {
				provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// The share intent is built when the menu is created, so its text reflects the
					// playback state at that moment.
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is true, and a spinner requested
		// before the menu existed is shown now.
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
		AudioService service;
		service = audioService;
		// The metadata task is cancelled, the service reference dropped and the background
		// drawables released. Unbinding is done in onStop, not here.
		if (trackInfoLoader != null) {
			trackInfoLoader.cancel(true);
			trackInfoLoader = null;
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
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex;

		trackIndex = position + groupOffset;
		// A negative index is ignored. Otherwise a tap plays the track.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		Intent intent;
		RepeatMode repeatMode;
		ShuffleMode shuffleMode;

		handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			// Stop all play
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle entries leave handled false, so the item is afterwards also passed to
		// ActionBarHelper.handleOptionsItem and, if that does not handle it, to super.
		case R.id.shuffle_mode_on:
			shuffleMode = ShuffleMode.SHUFFLE;
			setShuffleMode(shuffleMode, null);
			break;
		case R.id.shuffle_mode_off:
			shuffleMode = ShuffleMode.SEQUENTIAL;
			setShuffleMode(shuffleMode, null);
			break;
		case R.id.repeat_mode_off:
			// The repeat entries act only with a playlist. Without one, they fall through the same
			// way.
			if (playlist != null) {
				repeatMode = RepeatMode.OFF;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				repeatMode = RepeatMode.ONE_TRACK;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				repeatMode = RepeatMode.ALL_TRACKS;
				setRepeatMode(repeatMode, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			// This entry always shows no_current_track.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			if (ActionBarHelper.handleOptionsItem(this, item)) {
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The list position is saved on every pause so that updateListView can restore it.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		TextView textView;
		View heading;
		View bullet;
		ScrollView scrollView;

		super.onPrepareDialog(id, dialog);
		// Each section of dialog 2 is shown with its heading and line only when its text is
		// non-empty, and hidden otherwise. The title instead falls back to track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				heading = trackInfoView.findViewById(R.id.artist_heading);
				bullet = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				bullet = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				bullet = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				bullet = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				bullet = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// A ScrollToPositionRunnable6 is posted to the scroll view, so it runs
							// after the view has processed the text just set.
							scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
						}

					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (bullet != null) {
						bullet.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			if (gettingTrackInfoItem != null) {
				AudioItem selectedItem = gettingTrackInfoItem;
				// When getTrackType().isLiveStream() is true, getUri() is fetched remotely unless it
				// equals lastBadHtml, in which case default metadata is posted straight away.
				if (selectedItem.getTrackType().isLiveStream()) {
					SecondaryTrackListener listener;
					if (isDifferentFromLastBad(selectedItem.getUri())) {
						gettingTrackInfoItem = selectedItem;
						listener = new SecondaryTrackListener(this, selectedItem);
						MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
						trackInfoLoader = fetchTask;
						fetchTask.execute(selectedItem.getUri());
					} else {
						// Known bad source: post the default metadata
						TrackMetadata metadata = TrackMetadata.empty();
						postTrackInfo(selectedItem, metadata);
					}
				} else {
					SecondaryTrackInfoCallback2 callback;
					StreamFetchTask streamFetchTask;
					gettingTrackInfoItem = selectedItem;
					callback = new SecondaryTrackInfoCallback2(this, selectedItem);
					// When isAsset() is true, the file is read from assets at "getId()/getUri()", with
					// the folder prefix added only when getId() is non-empty. Otherwise it goes through
					// StreamFetchTask.
					if (selectedItem.isAsset()) {
						MetadataLoadTask loadTask;
						AssetFileDescriptor fileDescriptor;
						loadTask = new MetadataLoadTask(callback);
						trackInfoLoader = loadTask;
						try {
							String filePath = selectedItem.getUri();
							String folderName = (playlist != null ? playlist.getId() : null);
							if (folderName != null && !"".equals(folderName)) {
								// For example, getId() "dir" and getUri() "a.mp3" open
								// "dir/a.mp3".
								filePath = folderName + "/" + filePath;
							}
							fileDescriptor = getAssets().openFd(filePath);
							loadTask.execute(fileDescriptor);
						} catch (IOException e) {
							// A failure to open the file clears the task and the pending item and
							// posts SecondaryPrepareTrackRunnable instead of starting the load.
							e.printStackTrace();
							trackInfoLoader = null;
							gettingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new SecondaryPrepareTrackRunnable(this, selectedItem));
							}
						}
					} else {
						streamFetchTask = new StreamFetchTask(callback);
						trackInfoLoader = streamFetchTask;
						streamFetchTask.execute(selectedItem.getUri());
					}
				}
			} else {
				// Without a pending item, SecondaryTrackInfoErrorRunnable2 is posted instead.
				if (handler != null) {
					handler.post(new SecondaryTrackInfoErrorRunnable2(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item;
		SubMenu subMenu;
		ShuffleMode shuffleMode;
		MenuItem shuffleModeItem;
		RepeatMode repeatMode;
		int modeItemId;
		MenuItem repeatModeItem;
		boolean handled;

		item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				// The checked shuffle and repeat entries come from the stored preferences each
				// time the menu is shown. Any repeat mode other than ONE_TRACK and ALL_TRACKS
				// checks the off entry.
				shuffleMode = getShuffleMode();
				modeItemId = (shuffleMode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				shuffleModeItem = subMenu.findItem(modeItemId);
				if (shuffleModeItem != null) {
					shuffleModeItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			subMenu = item.getSubMenu();
			if (subMenu != null) {
				repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
				default:
					modeItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeItemId = R.id.repeat_mode_all;
					break;
				}
				repeatModeItem = subMenu.findItem(modeItemId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		handled = super.onPrepareOptionsMenu(menu);
		return handled;
	}

	@Override
	protected void onRestart() {
		PlaylistStatus playlistStatus;
		super.onRestart();
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();
			// Only expandable playlists react. An EXPANDED status expands again, SAVED reloads
			// with a max age of 86400000 ms, and any other status does nothing.
			playlistStatus = Audio145628_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only the list state is read here, and onCreate restores everything else.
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
		// retainingConfig is set before returning and is cleared again in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		View scrollView;

		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		// These keys must match those read in onCreate and onRestoreInstanceState, including
		// LastBad7Html. The pending item is written only when set, and onCreate otherwise reads it
		// back as null.
		outState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is written only while the dialog shows. Otherwise no key is written,
		// and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	// ==================================================================================
	// Other Lifecycle Methods
	// ==================================================================================
	@Override
	protected void onStart() {
		Intent intent;
		IntentFilter filter;

		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getStreamType(this);
		// Binding happens at most once per start, because bindRequested blocks a second
		// bindService until onStop resets it.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null. This pairs with onStop, which
		// unregisters all three and sets their fields to null.
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio145628$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio145628$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145628.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio145628$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// refreshSeekBar runs last, so the bar follows the service if it is already set. Otherwise
		// the bar is disabled.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager reports it is already saving.
		if (playlistIsExpandable && !Audio145628_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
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
		// The cached title view and seek bar are dropped, so setTrackTitle and refreshSeekBar look
		// them up again. The spinner is then hidden and its pending request cleared.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service;

		service = audioService;
	}
}
