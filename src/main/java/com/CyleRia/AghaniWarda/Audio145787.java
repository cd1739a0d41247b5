/*
 * Runs a track list screen whose playback controls drive a separately running audio service.
 * onStart binds to the service and registers three receivers, and onStop undoes each of these
 * steps. The receivers read and write this activity's package-private fields, such as
 * audioService, playlist, seekBar, progressTimer and the time views. Commands reach the service as
 * intents sent with startService, built from the service's action names. The playlist is either
 * built directly from resource arrays or, when expandable, loaded from a cached JSON file or
 * expanded by the playlist manager service, with results returned as broadcasts. Shuffle and
 * repeat modes persist in shared preferences, and the track info dialog gets its metadata from
 * background tasks.
 */
package com.CyleRia.AghaniWarda;

import com.actionbarsherlock.widget.ShareActionProvider;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Audio145787 extends SherlockListActivity implements
		View.OnClickListener {

	private static boolean sFlag = true;
	private ImageView backgroundImage;
	
	/**
	 * Static and shared by all instances; onCreate asks it whether the action bar shows home as up
	 * for the list screen.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();
	private boolean alarmEnabled = true;
	/**
	 * Item whose info dialog is waiting for metadata. It is set by the track info context item and
	 * saved in instance state. It is cleared when results are posted, when opening an asset fails,
	 * or in onDestroy.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Compared with a live stream's URI before fetching metadata, and a match skips the fetch. It
	 * is kept across recreation under the bundle key LastBad7Html.
	 */
	volatile String lastBadHtml;
	/**
	 * Null whenever no service is attached, including after onDestroy; most uses check it first.
	 */
	AudioService audioService;
	String trackInfoTitle;
	PlaylistLoader playlistLoader;
	private Audio145787$AudioServiceReceiver audioServiceReceiver;
	String trackInfoDescription;
	String trackInfoAlbum;
	String trackInfoArtist;
	SeekBar seekBar;
	String statusText;
	private Audio145787$PlaylistManagerReceiver playlistManagerReceiver;
	int trackInfoScrollY;
	String trackInfoShoutcast;
	/**
	 * True only when onCreate ran without saved state. updateListAdapter consumes it once to start
	 * track 0 when that applies.
	 */
	boolean autoPlayPending;
	private View trackInfoView;
	boolean showingTrackInfo;
	String trackInfoYear;
	/**
	 * -1 means the theme is not resolved yet. onCreate fills it once, and it is then passed to the
	 * action bar helpers and used for the share text fallback.
	 */
	int themeId = -1;
	Playlist playlist;
	InfoTask metadataTask;
	private CacheStateRefreshTask cacheRefreshTask;
	private TextView totalTimeView;
	TextView currentTimeView;
	private Toast toast = null;
	private StreamType streamType = StreamType.STREAM;
	private boolean playlistExpandable;
	private TextView trackTitleView;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	boolean cacheServiceBound;
	boolean blinkVisible = false;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * replays it. It is saved as StartProgressWhenActionReady.
	 */
	private boolean refreshPending;
	/**
	 * List view state from the last restore. onResume applies it once and then drops it, so later
	 * resumes keep the current scroll.
	 */
	private Parcelable listState;
	private ServiceConnection audioConnection = new PlayerServiceConnection22(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnection22(
			this);
	/**
	 * Added to list positions to get playlist indices in clicks and in both context menu methods.
	 */
	private int listOffset;
	/**
	 * Whether the options menu keeps the refresh item; it is true whenever the playlist is
	 * expandable.
	 */
	private boolean needRefreshAction;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Marks that a bind was requested so onStart does not issue a second one. onStop resets it
	 * together with serviceBound.
	 */
	private boolean bindRequested = false;
	private Audio145787$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Checked before binding and before unbinding; onStop clears it after unbindService.
	 */
	boolean serviceBound = false;
	private boolean retainedForConfigChange;
	AudioCacheService audioCacheService;
	private boolean shareMenuEnabled = true;
	private boolean shareEnabled = true;
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	/**
	 * Receivers start it when playback pauses and stop it on preparing, playing and stopped. After
	 * each stop they make the current-time view visible again.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable22(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar, but only while the service is
	 * playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable22(this);

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int IDD_TRACK_INFO = 2;
	private static final int IDD_WAITING_FOR_INFO = 3;

	/**
	 * Builds the "listening to" text for one track. Example: title "T", artist "A", no album,
	 * year "1999" gives "T (A, 1999)". If the URI is shareable it is added after a space: "T (A,
	 * 1999) uri". With an empty title only the URI is used. A null item still yields the formatted
	 * string with an empty name.
	 */
	private String describeItem(AudioItem item) {
		String string;
		String description;
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The artist, album and year are joined with ", " in that order. The
				// parentheses are added only when at least one of them is non-empty.
				if (hasArtist || hasAlbum || hasYear) {

					description += " (";
					if (hasArtist) {
						description += artist;
						if (hasAlbum) {
							description += ", " + album;
						}
						if (hasYear) {
							description += ", " + year;
						}
					} else {
						if (hasAlbum) {
							description += album;
							if (hasYear) {
								description += ", " + year;
							}
						} else {
							if (hasYear) {
								description += year;
							}
						}
					}
					description += ")";
				}

				if (item.shouldShareUri()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				string = item.getUri();
				description = "";
				if (string != null && string.length() > 0) {
					description = item.getUri();
				}
			}
		} else {
			description = "";
		}
		return getString(R.string.listening_to, new Object[] { description });
	}

	/**
	 * Checks run in this order: external storage must be mounted, a playlist must exist, the index
	 * must be valid, the track must not be a live stream, and a ringtone (type 1) needs telephony.
	 * Each failure shows a long toast. requestedType uses the RingtoneManager values 1, 2 and 4,
	 * and getRingtoneTypeName throws for any other value on the toast paths. On success,
	 * SetRingtoneService receives the item, the playlist id as its folder, and the type.
	 */
	private void setRingtoneFromList(int offset, int requestedType) {
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							new Object[] { getRingtoneTypeName(requestedType) }),
					Toast.LENGTH_LONG).show();
		}

		else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(offset)) {
				item = playlist.getItem(offset);
			}
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									new Object[] { getRingtoneTypeName(requestedType) }),
							Toast.LENGTH_LONG).show();
				} else if (!hasTelephony() && requestedType == 1) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					Intent i = new Intent(this, SetRingtoneService.class);
					i.putExtra(
							"com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM",
							item);
					i.putExtra(
							"com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
							playlist.getId());
					i.putExtra(
							"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
							requestedType);
					startService(i);
				}
			}

			else {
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
	 * Asks the playlist manager service to load Audio145787_playlist.json, passing maxAge in
	 * milliseconds. The playlist manager receiver handles the PLAYLIST_LOADED and
	 * PLAYLIST_NOT_LOADED broadcasts. Callers pass one day (86400000) or 0.
	 */
	private void loadPlaylistCache(long maxAge) {
		Intent i = new Intent(
				"com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.action.LOAD",
				null, this, Audio145787_PlaylistManager.class);
		i.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145787_playlist.json");
		i.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(i);
	}

	/**
	 * Creates the adapter once; later calls only swap in the current playlist, so the list keeps
	 * the same adapter object. The scroll position that saveListPosition stored under listIndex
	 * and listTop is reapplied on every call. A null list view skips all of this, including the
	 * one-time auto-play.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {

				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio145787));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences state = getPreferences(0);
			if (state != null) {
				int firstVisibleItem = state.getInt("listIndex", 0);
				int offset = state.getInt("listTop", 0);
				getListView().setSelectionFromTop(firstVisibleItem,
						offset);
			}
			// On a fresh start playback jumps to track 0 when the service is stopped, or when it is
			// paused on a different playlist. The flag is cleared even if neither applies, so this
			// runs at most once per create.
			if (autoPlayPending && playlist != null && audioService != null) {
				boolean same = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrack(0);
				} else if (audioService.isPaused() && !same) {
					playTrack(0);
				}
				autoPlayPending = false;
			}
		}
	}

	// Fills the track info fields from the item and, when available, its stream metadata.
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// empty() is compared by identity, so only that shared instance counts as missing
		// metadata. item must be non-null, since both branches read its title. For example, title
		// "A" with song title "B" gives "A", two line separators, then "B". A non-zero status
		// reads as online.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineEnd = System.getProperty("line.separator");
			String songTitle = metadata.getSongTitle();

			if (songTitle.length() > 0) {
				trackInfoTitle = (item.getTitle() + lineEnd + lineEnd + metadata
						.getSongTitle());
			} else {
				trackInfoTitle = item.getTitle();
			}
			String status = metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline);
			StringBuilder builder = new StringBuilder().append(status).append(lineEnd);

			builder.append(getString(R.string.metadata_current_listeners,
					new Object[] { Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()) }))
					.append(lineEnd)
					.append(getString(R.string.metadata_peak_listeners,
							new Object[] { Integer.valueOf(metadata.getPeakListeners()) }))
					.append(lineEnd)
					.append(getString(R.string.metadata_max_listeners,
							new Object[] { Integer.valueOf(metadata.getMaxListeners()) }))
					.append(lineEnd)
					.append(getString(R.string.metadata_bitrate,
							new Object[] { Integer.valueOf(metadata.getBitrate()) }));
			trackInfoShoutcast = builder.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on every call, so the info dialog hides those
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the in-flight task and the pending item, then posts ShowLoadingRunnable to uiHandler.
	 * That handler was created with the activity, so the runnable runs on the main thread.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		metadataTask = null;
		pendingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ShowLoadingRunnable(this, item, metadata));
		}
	}

	/**
	 * A missing indicator view is skipped, and any unlisted mode shows the off icon.
	 */
	void updateShuffleIndicator(ShuffleMode mode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);
		if (iv != null) {
			switch (mode) {
			case SEQUENTIAL:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the mode to the local playlist, which is shuffled when the mode is SHUFFLE. It also
	 * applies the mode to the service's playlist, which is shuffled only when there is no local
	 * playlist or the two orders differ. The mode is stored under PLAYLIST_MODE, which
	 * getShuffleMode reads. A non-empty message is toasted; the menu passes null to get no toast.
	 */
	private void setShuffleMode(ShuffleMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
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
			if (mode == ShuffleMode.SHUFFLE
					&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences p = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (p != null) {
			SharedPreferences.Editor prefEditor = p.edit();
			if (prefEditor != null) {
				prefEditor.putString("PLAYLIST_MODE", mode.name());
				prefEditor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);
		if (iv != null) {
			switch (mode) {
			case OFF:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				iv.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Unlike shuffle, the repeat mode goes to the service itself rather than to its playlist. It
	 * is stored under REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences p = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (p != null) {
			SharedPreferences.Editor prefEditor = p.edit();
			if (prefEditor != null) {
				prefEditor.putString("REPEAT_MODE", mode.name());
				prefEditor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * One of the play and pause buttons is shown and the other hidden. Pause shows only when
	 * isPlaying is true and this activity's playlist is the service's, so playing another playlist
	 * still shows play. The buttons are looked up lazily and skipped if absent.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean playingThis = isPlaying ? isPlayingThisPlaylist() : false;
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingThis) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingThis) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is attached, the URI is non-empty, and a file exists at the
	 * path the service maps the URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * A null URI counts as unchanged, so no fetch starts for it.
	 */
	private boolean differsFromLast(String html) {
		boolean result;
		if (html != null && !html.equals(lastBadHtml)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Selects the track locally, then hands the service this playlist and sends the play action
	 * with the index. The list adapter must be set, because the item is read from it; a null item
	 * or a missing service stops here. Clearing trackTitleView makes the next updateSeekBar
	 * rewrite the title from the service. When not yet bound, the method binds with flag 1
	 * (BIND_AUTO_CREATE); otherwise it refreshes the seek bar at once.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent i = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				i.putExtra(
						"com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
						trackIndex);
				startService(i);
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(i, audioConnection, 1);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	// Hands the loaded playlist to the service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds this activity's playlist object, the index is not
				// reconciled. When it holds an unrelated playlist, the method returns and the
				// service keeps that playlist.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept if it points at the same item in the new
					// playlist. Otherwise the current item is looked up by equality, then by URI.
					// For example, a service at index 3 whose track sits at 5 in the new list
					// gives 5. An index of -1 is not applied.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !newPlaylist.isValidIndex(index)
							|| !AudioItem.isSame(newPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The service's player state is copied into the new playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * A single Toast is reused, so each new message replaces the text of the same toast; duration
	 * 0 is LENGTH_SHORT.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", 0);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Maps the RingtoneManager constants 1, 2 and 4 to display names; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	/**
	 * The time views are found lazily and cached, and a missing view turns these setters into
	 * no-ops.
	 */
	private void setTotalTime(CharSequence time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void setCurrentTime(CharSequence time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Creates an empty named playlist with the current modes and publishes it through the
	 * manager's current-playlist slot. It then asks the manager service to fill that playlist from
	 * the four resource arrays and save it to the JSON file. The name equals the one onCreate uses
	 * when it builds the playlist directly. The refresh spinner is shown until a receiver hides
	 * it. If the builder returns null, a toast appears and the list is refreshed with the existing
	 * playlist.
	 */
	final void expandPlaylist() {
		Intent i = new Intent(
				"com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio145787_PlaylistManager.class);
		String stationIdentifier = "Audio145787";
		Playlist playl = new PlaylistBuilder(this).setName(
				stationIdentifier + "/playlist_609341_499528_145787")
				.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playl != null) {
			Audio145787_PlaylistManager.setCurrentPlaylist(playl);
			i.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145787_track_files);
			i.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145787_track_titles);
			i.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145787_track_descriptions);
			i.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145787_track_types);
			i.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					"Audio145787_playlist.json");
			i.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);

			startService(i);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());
		}
	}

	/**
	 * statusText is stored even when the view is missing. The receivers compare it with the
	 * no-track string, and it is saved across recreation.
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
	 * The stored REPEAT_MODE wins and defaults to OFF; valueOf throws on an unknown stored name.
	 * The playlist, then the service, is consulted only if no preferences object comes back.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences p = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (p != null) {
			result = RepeatMode.valueOf(p.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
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
	 * Uses the same lookup as getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode result = null;
		SharedPreferences p = getSharedPreferences(
				"com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (p != null) {
			result = ShuffleMode.valueOf(p.getString("PLAYLIST_MODE",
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

	/**
	 * Stores the first visible row and its pixel offset from the top of the list, which
	 * updateListAdapter restores. With no visible child the offset is 0. When a playlist exists,
	 * its player state and current index are stored as well.
	 */
	private void saveListPosition() {
		int firstVisibleItem = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int offset = v == null ? 0 : v.getTop();
		SharedPreferences p = getPreferences(0);
		if (p != null) {
			SharedPreferences.Editor prefEditor = p.edit();
			if (prefEditor != null) {
				prefEditor.putInt("listIndex", firstVisibleItem);
				prefEditor.putInt("listTop", offset);
				if (playlist != null) {
					prefEditor.putString("playerState",
							playlist.getPlayerState().name());
					prefEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefEditor.commit();
			}
		}
	}

	/**
	 * False when either side is missing; otherwise the playlist decides whether the service holds
	 * the same one.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null ? playlist.isSamePlaylist(audioService
				.getPlaylist()) : false;
	}

	/**
	 * Phone type 0 is PHONE_TYPE_NONE. A missing telephony manager counts as having telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager mgr = (TelephonyManager) getSystemService("phone");
		return mgr == null || mgr.getPhoneType() != 0;
	}

	/**
	 * Picks the share text in this order: the service's now-playing text plus any shareable URI,
	 * then the local current item through describeItem, then the app name. For example, a service
	 * text equal to the no-track string with no shareable URI leaves the text empty, so the
	 * app-name fallback is used.
	 */
	private Intent createShareIntent() {
		String toShare = "";
		String title;
		AudioItem item;
		if (audioService != null && audioService.hasTrack()) {
			title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				toShare = getString(R.string.listening_to,
						new Object[] { title });
			}
			item = audioService.getCurrentItem();
			if (item != null && item.shouldShareUri()) {
				if (toShare.length() > 0) {
					toShare += " ";
				}
				toShare += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			item = playlist.getCurrentItem();
			toShare = describeItem(item);
		}
		if (toShare.length() == 0) {
			title = ActionBarHelper.getAppName(this, themeId);
			toShare = getString(R.string.listening_to,
					new Object[] { title });
		}
		Intent i = new Intent("android.intent.action.SEND");
		i.setType("text/plain");
		i.putExtra("android.intent.extra.TEXT", toShare);
		return i;
	}

	/**
	 * The refresh item exists only after onCreateOptionsMenu, so an early request is kept in
	 * refreshPending and replayed there.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * The seek bar is looked up on every call, because onStop drops the cached one. It is enabled
	 * only when this playlist is the service's. Its max is the track duration, and a position or
	 * duration of -1 shows 0:00. The position updater is posted only while the service is playing,
	 * and the change listener is replaced on each call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean enabled = (audioService != null && isPlayingThisPlaylist());
			if (enabled) {
				seekBar.setEnabled(true);
				int progress = -1;
				int duration = -1;
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTime(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The intent carries only the file name; the playlist is published with setCurrentPlaylist
	 * just before the service starts.
	 */
	final void savePlaylist() {
		Intent i = new Intent(
				"com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.action.SAVE",
				null, this, Audio145787_PlaylistManager.class);
		i.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145787_playlist.json");
		Audio145787_PlaylistManager.setCurrentPlaylist(playlist);
		startService(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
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
			// Play first hands the service this playlist, then sends the current index (0 when
			// there is no playlist) with player type 0.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent i = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					i.putExtra(
							"com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					i.putExtra(
							"com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
							0);

					startService(i);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When this playlist is not the one playing, prev and next only move the local
				// selection and redraw the list; the service is not told.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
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
				}
			}
		}
	}

	/**
	 * The item id is the list position that onCreateContextMenu stored, so listOffset is added
	 * again to get the playlist index, and the group id picks the action. Groups 1, 2 and 3 map to
	 * ringtone types 1, 2 and 4. Each handled group returns true even when a disabled flag or
	 * missing data means nothing happened. An item id of -1, or an unknown group, goes to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int originalOffset = item.getItemId();
		if (originalOffset != -1) {
			int offset = listOffset + originalOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setRingtoneFromList(offset, 1);
				}
				result = true;
				break;
			case 2:
				if (notificationEnabled) {
					setRingtoneFromList(offset, 2);
				}
				result = true;
				break;
			case 3:
				if (alarmEnabled) {
					setRingtoneFromList(offset, 4);
				}
				result = true;
				break;
			case 4:
				Intent i = null;
				if (shareEnabled) {
					if (playlist != null) {
						AudioItem track = playlist.getItem(offset);
						if (track != null) {
							String toShare;
							toShare = describeItem(track);
							if (toShare.length() == 0) {
								String title = ActionBarHelper.getAppName(
										this, themeId);
								toShare = getString(
										R.string.listening_to,
										new Object[] { title });
							}
							i = new Intent("android.intent.action.SEND");
							i.setType("text/plain");
							i.putExtra("android.intent.extra.TEXT", toShare);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (i != null) {
						startActivity(i);
					}
				}
				result = true;
				break;
			// Only records the item and opens the waiting dialog; onPrepareDialog starts the
			// fetch.
			case 6:
				boolean isLiveStream = false;
				if (playlist != null) {
					AudioItem track = playlist.getItem(offset);
					if (track != null) {
						isLiveStream = track.getTrackType().isLiveStream();
						pendingTrackItem = track;
						showDialog(IDD_WAITING_FOR_INFO);
					}
				}
				result = true;
				break;
			// Groups 11 and 12 download a cacheable track that is not a live stream, with
			// auto-play on for 11 and off for 12. The download goes through the bound cache
			// service or, when none is bound, a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(offset);
					if (track != null && track.isCacheable()
							&& !track.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(track.getUri(), false, true);
						} else {
							Intent download = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							download.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									track.getUri());
							download.putExtra(
									"com.CyleRia.AghaniWarda.extra.AUTOPLAY",
									true);
							startService(download);
						}
					}
				}
				result = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(offset);
					if (track != null && track.isCacheable()
							&& !track.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.requestDownload(track.getUri(), false, false);
						} else {
							Intent download = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(),
									AudioCacheService.class);
							download.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									track.getUri());
							download.putExtra(
									"com.CyleRia.AghaniWarda.extra.AUTOPLAY",
									false);
							startService(download);
						}
					}
				}
				result = true;
				break;
			// Cancelling works only through the bound cache service; it has no intent fallback.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem track = playlist.getItem(offset);
					if (track != null) {
						audioCacheService.cancelDownload(track.getUri());
					}
				}
				result = true;
				break;
			case 14:
				playTrack(offset);
				result = true;
				break;
			case 15:
				playTrack(offset);
				result = true;
				break;
			// Groups 16 and 17 pause or stop only when the chosen row is the current track of the
			// playlist the service holds; auto-play is turned off first.
			case 16:
				if (audioService != null && playlist != null) {
					boolean wasPlaying = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(offset);

					if (wasPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getPauseAction(), null, this,
								audioService.getClass()));
					}
				}
				result = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean wasPlaying = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(offset);
					if (wasPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(
								audioService.getStopAction(), null, this,
								audioService.getClass()));
					}
				}
				result = true;
				break;
			// Resets the row's cached progress to 0, and when it is the playing track, also seeks
			// playback to the start. The list is redrawn only when something was reset.
			case 18:
				boolean uncached = false;
				if (audioService != null && playlist != null) {
					boolean wasPlaying = playlist
							.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(offset);
					if (wasPlaying) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService
									.setProgress(playlist.getItemUri(offset), 0);
						}
						uncached = true;
					}

					else if (audioCacheService != null) {
						uncached = true;
						audioCacheService.setProgress(playlist.getItemUri(offset), 0);
					}

					if (uncached) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;
			// Deletion goes through the bound cache service or falls back to a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(offset);
					if (track != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(track.getUri());
						} else {
							Intent delete = new Intent(
									"com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							delete.putExtra(
									"com.CyleRia.AghaniWarda.extra.FROM_URI",
									track.getUri());
							startService(delete);
						}
					}
				}
				result = true;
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
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		boolean showTrackInfo = false;
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID (-1) keeps the id that the controls layout sets, instead of replacing it.
			stub.setInflatedId(-1);
			View stubView = stub.inflate();
			if (stubView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) stubView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color that fails to parse leaves the default text color.
					try {
						int color = ColorParser
								.parse("#bebebe");
						trackTitle.setTextColor(color);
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) {
			indicatorShuffleBox.setOnClickListener(this);
		}
		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) {
			indicatorRepeatBox.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeUpChecker
					.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio145787_background_image);
		}
		// Restores the fields written by onSaveInstanceState; a pending track item means the info
		// dialog was waiting for metadata.
		if (icicle != null) {
			showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
			lastBadHtml = icicle.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;

			pendingTrackItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
			if (pendingTrackItem != null) {
				showTrackInfo = true;
			}

			trackInfoTitle = icicle.getString("TrackInfoTitle");
			trackInfoAlbum = icicle.getString("TrackInfoAlbum");
			trackInfoArtist = icicle.getString("TrackInfoArtist");
			trackInfoYear = icicle.getString("TrackInfoYear");
			trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
			trackInfoDescription = icicle.getString("TrackInfoDescription");
			trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
			statusText = icicle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = icicle
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh start, with no saved state, may auto-play in updateListAdapter.
		autoPlayPending = icicle == null;
		// If the manager is already loading or expanding, nothing new is started; only the
		// expandable flag, on a fresh start, and the spinner are restored.
		if (!Audio145787_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio145787_track_types,
					R.array.Audio145787_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Accepts a cache up to one day old (86400000 ms), or passes max age 0 when the
				// track info dialog was showing or pending.
				long maxAge = 86400000L;
				if (showingTrackInfo || showTrackInfo) {
					maxAge = 0L;
				}
				loadPlaylistCache(maxAge);
			} else {
				// A playlist that is not expandable is built directly from the resource arrays and
				// shown at once.
				playlist = new PlaylistBuilder(this)
						.setName("Audio145787/playlist_609341_499528_145787")
						.setTracks(this, R.array.Audio145787_track_files,
								R.array.Audio145787_track_titles,
								R.array.Audio145787_track_descriptions,
								R.array.Audio145787_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			if (icicle == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio145787_track_types,
						R.array.Audio145787_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio145787_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this
		// screen.
		setVolumeControlStream(3);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		LifecycleHelper.onCreate(this, contentLayout);
		ActionBarHelper.init(this);
		Display display = ((WindowManager) getSystemService("window"))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * The raw list position, not the playlist index, is used as the item id, and
	 * onContextItemSelected adds the offset again. Nothing is added for an invalid index. The info
	 * entry appears only when the track exists, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int offset = info.position + listOffset;
		AudioItem track;
		if (playlist != null && playlist.isValidIndex(offset)) {
			track = playlist.getItem(offset);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6,
						info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case IDD_TRACK_INFO:
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new LoadDismissClickListener(this))
					.setOnCancelListener(new LoadCancelListener(this))
					.create();
			break;
		case IDD_WAITING_FOR_INFO:
			ProgressDialog progressDialog = null;
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new LoadTaskCancelListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is built here, so it reflects the track at the time the menu is created.
	 * The refresh item is kept only when needRefreshAction is set, and a spinner requested earlier
	 * is then shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareMenuItem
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
	 * Cancels any running metadata task and drops the references to the service, the pending item
	 * and the background image drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored, but the click still reaches the superclass.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();
		boolean done = false;
		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			done = true;
		} else if (id == R.id.refresh) {
			// The list position is saved first so updateListAdapter can restore it once the
			// expanded playlist arrives.
			saveListPosition();
			expandPlaylist();
			done = true;
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
			done = true;
		} else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(ShuffleMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			// Without a playlist, a repeat choice is not handled here and falls through to
			// ActionBarHelper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				done = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				done = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				done = true;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			done = true;
		}
		return done || ActionBarHelper.handleOptionsItem(this, menuItem)
				|| super.onOptionsItemSelected(menuItem);
	}

	/**
	 * The scroll position is saved on every pause.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retainedForConfigChange = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == IDD_TRACK_INFO) {
			// The artist, album, year, stream info and description sections are each shown only
			// when their text is non-empty, and hidden otherwise. A missing title shows
			// track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText
								.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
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
						// ScrollToPositionRunnable is posted to the scroll view, so it runs later
						// on the UI thread rather than during this call.
						ScrollView descriptionScrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (descriptionScrollView != null) {
							descriptionScrollView
									.post(new ScrollToPositionRunnable(
											this, descriptionScrollView));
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
		} else if (id == IDD_WAITING_FOR_INFO) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				boolean stream = item.getTrackType().isLiveStream();
				// For a live stream, a fetch starts only when its URI differs from lastBadHtml.
				// Otherwise the dialog is fed empty metadata at once.
				if (stream) {
					String html = item.getUri();
					boolean newHtml = differsFromLast(html);
					if (newHtml) {
						pendingTrackItem = item;
						PlaybackErrorListener2 callback = new PlaybackErrorListener2(
								this, item);
						MetadataFetchTask task = new MetadataFetchTask(
								callback);
						metadataTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, TrackMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					PlaylistLoadCallback2 callback = new PlaylistLoadCallback2(
							this, item);
					// Asset tracks are read from a file descriptor, with the playlist id as the
					// folder. For example, id "f" and URI "a.mp3" open "f/a.mp3", while a null or
					// empty id uses the URI alone. If opening fails, the task and pending item are
					// cleared and TrackInfoReadyRunnable is posted with the item.
					boolean isLocal = item.isAsset();
					if (isLocal) {
						MetadataLoadTask task = new MetadataLoadTask(
								callback);
						metadataTask = task;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getId() : null;
							filename = folder != null && !""
									.equals(folder) ? folder + "/" + filename
									: filename;
							AssetFileDescriptor afd = getAssets().openFd(
									filename);
							task.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							e.printStackTrace();
							metadataTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoReadyRunnable(
										this, item));
							}
						}
					} else {
						// Tracks that are neither assets nor live streams are fetched by URI in
						// StreamFetchTask.
						StreamFetchTask task = new StreamFetchTask(
								callback);
						metadataTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else if (uiHandler != null) {
				// With no pending item, an error runnable is posted instead of starting a fetch.
				uiHandler.post(new TrackInfoErrorRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is prepared; an unlisted repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		SubMenu shuffleSubmenu;
		if (shuffleMenuItem != null) {
			shuffleSubmenu = shuffleMenuItem.getSubMenu();
			if (shuffleSubmenu != null) {
				MenuItem activeMenuItem = null;
				ShuffleMode mode = getShuffleMode();
				activeMenuItem = shuffleSubmenu.findItem(mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (activeMenuItem != null) {
					activeMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		SubMenu repeatSubmenu;
		if (repeatMenuItem != null) {
			repeatSubmenu = repeatMenuItem.getSubMenu();
			if (repeatSubmenu != null) {
				int activeId = -1;
				MenuItem modeItem = null;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					activeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					activeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					activeId = R.id.repeat_mode_all;
					break;
				default:
					activeId = R.id.repeat_mode_off;
				}
				modeItem = repeatSubmenu.findItem(activeId);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Acts only for expandable playlists. An EXPANDED status expands again, SAVED reloads the
	 * cache with the one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145787_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylistCache(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle icicle) {
		super.onRestoreInstanceState(icicle);
		// Kept until onResume, which applies it to the list and clears it.
		listState = icicle.getParcelable("listState");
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

	/**
	 * Only flags that the instance is being retained for a configuration change; onPause resets
	 * the flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		Object result = null;
		retainedForConfigChange = true;
		result = super.onRetainNonConfigurationInstance();
		return result;
	}

	/**
	 * The keys match those read in onCreate. The dialog's scroll offset is captured only while
	 * track info is showing and its view exists.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		// Binds once per start cycle with the START action and player type 0; flag 1 is
		// BIND_AUTO_CREATE.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent bindIntent = new Intent(
					"com.CyleRia.AghaniWarda.audio.action.START", null,
					this, AudioService.class);

			bindIntent
					.putExtra(
							"com.CyleRia.AghaniWarda.extra.PLAYER_TYPE",
							0);

			bindService(bindIntent, audioConnection, 1);
		}

		// Each receiver is created and registered only if absent, and onStop unregisters and nulls
		// it, so each registration is paired with one unregistration.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");

			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio145787$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			setRingtoneReceiver = new Audio145787$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistManagerReceiver = new Audio145787$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// With no service attached yet, this only disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved only when it is expandable and no load or expand is running.
		if (playlistExpandable) {
			if (!Audio145787_PlaylistManager
					.isLoadingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		// Both bind flags are reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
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
		// The cached views are dropped so they are looked up again on the next start.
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
