/*
 * Runs a list screen for a set of audio tracks defined in resource arrays. It binds to the audio
 * player service and sends play, pause, stop, previous and next commands to it as service intents.
 * When the tracks are expandable, the list comes from a playlist manager service that loads a
 * saved JSON file or rebuilds it, and the results arrive through the playlist receiver; otherwise
 * onCreate builds the playlist directly. Receivers registered in onStart and removed in onStop
 * push player state into the seek bar, time labels, title and play/pause buttons. Shuffle and
 * repeat modes are kept in shared preferences and copied to both the activity's playlist and the
 * player's.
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
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio145697 extends SherlockListActivity
		implements View.OnClickListener {

	/**
	 * Shared by all instances; onCreate asks it whether the action bar home icon acts as up.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();

	/**
	 * These four flags gate the ringtone, notification, alarm and share entries both when the
	 * context menu is built and when an entry is picked.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareProviderEnabled = true;
	/**
	 * True only on a fresh start with no saved state; updateListAdapter uses it to auto-play track
	 * 0 once, then clears it.
	 */
	boolean autoPlayPending;

	// player-related
	Playlist playlist;
	/**
	 * Added wherever a list row position becomes a playlist index, and subtracted from nothing, so
	 * item ids carry raw row positions.
	 */
	private int playlistOffset;
	/**
	 * Refreshed from PodcastPreferences on each onStart.
	 */
	private StreamType audioType = StreamType.STREAM;
	android.os.AsyncTask pendingLoad;
	boolean blinkVisible = false;

	// views
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	private TextView trackTitleView;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Last text given to setTrackTitle; it is saved with instance state, and the receivers compare
	 * it with the no-track string.
	 */
	String statusText;

	private Toast toast = null;

	/**
	 * serviceBindRequested keeps onStart from binding a second time before serviceBound becomes
	 * true; onStop resets both.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	boolean cacheReady;
	/**
	 * May be null, and onDestroy clears audioService, so callers check before each use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;

	// playlist manager-related
	private Audio145697$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Whether the tracks come from the playlist manager; this decides saving in onStop and
	 * reloading in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Display rotation recorded at the end of onCreate; -1 if no display was returned.
	 */
	private int rotation = -1;

	// save state
	private boolean needRefreshAction;
	/**
	 * Set when refresh progress was asked for before the refresh menu item existed;
	 * onCreateOptionsMenu then shows it. Both this and needRefreshAction are saved with instance
	 * state.
	 */
	private boolean refreshPending;
	private boolean retainingConfig;
	private Parcelable listState;

	// metadata-related
	private CacheRefreshTask3 cacheStateTask;

	// track info
	private View trackInfoView;
	/**
	 * Vertical scroll of the info dialog, saved only while the dialog shows and otherwise restored
	 * as 0.
	 */
	int infoScrollY;

	/**
	 * Text for the info dialog sections; onPrepareDialog hides each section whose value is null or
	 * empty.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;

	private final Handler handler = new Handler();

	/**
	 * Item whose info is being fetched. It is set before showDialog(3), cleared when a fetch posts
	 * its result, and saved across recreation.
	 */
	AudioItem pendingItem;
	InfoTask trackInfoTask;
	/**
	 * URI that hasNewHtml compares against; a live item with this URI skips the metadata fetch.
	 */
	volatile String lastBadHtml;
	/**
	 * Whether the info dialog is up; saved, and used to pick the scroll offset to save and a zero
	 * max age for the playlist load.
	 */
	boolean showingTrackInfo;

	/**
	 * -1 until onCreate resolves it through ActionBarHelper.
	 */
	int themeId = -1;
	private static boolean sDefaultFlag = true;

	/**
	 * Null when the menu has no refresh action or has not been created yet.
	 */
	private MenuItem refreshMenuItem;

	private ServiceConnection playerConnection = new MainServiceConnection(this);
	private ServiceConnection playlistConnection = new MainCacheServiceConnection(
			this);
	private Audio145697$AudioServiceReceiver audioServiceReceiver;
	private Audio145697$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Started while paused and stopped on other states by the service receiver.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new MainVisibilityBlinker(
			this));
	/**
	 * updateSeekBar posts this on the seek bar with a one-second delay while the player is
	 * playing.
	 */
	Runnable progressRunnable = new MainProgressUpdater(this);

	/**
	 * Builds share text for an item as the title with "(artist, album, year)", skipping missing
	 * parts, then the URI when the item asks for it; without a title it uses just the URI.
	 * Example: title T, no artist, album A, year Y gives "T (A, Y)". The result is always wrapped
	 * in the listening_to string, so a null item still yields that string around an empty
	 * description.
	 */
	private String describeTrack(AudioItem currentItem) {
		String desc = "";
		if (currentItem != null) {
			desc = currentItem.getTitle();
			if (desc != null && desc.length() > 0) {
				String artist = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					desc += " (";
					if (hasArtist) {
						desc += artist;
						if (hasAlbum) {
							desc += ", " + album;
						}
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasAlbum) {
						desc += album;
						if (hasYear) {
							desc += ", " + year;
						}
					} else if (hasYear) {
						desc += year;
					}
					desc += ")";
				}
				if (currentItem.shouldShareUri()) {
					if (desc.length() > 0) {
						desc += " ";
					}
					desc += currentItem.getUri();
				}
			} else {
				desc = currentItem.getUri();
				if (desc == null || desc.length() <= 0) {
					desc = "";
				} else {
					desc = currentItem.getUri();
				}
			}
		}
		return getString(R.string.listening_to, desc);
	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The activity's playlist is pushed to the player before each play, so the
					// service plays this list from its current index, or from 0 when there is no
					// playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int startIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra(
							"com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
							startIndex);
					playIntent.putExtra(
							"com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the player is on this list, prev and next go to the service; otherwise only
				// the activity playlist's cursor moves and the list is redrawn, without starting
				// playback.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
					Intent nextIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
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
				// The shuffle box toggles between its two modes; the repeat box cycles OFF,
				// ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
				ShuffleMode currentMode = getPlaylistMode();
				if (currentMode == ShuffleMode.SEQUENTIAL) {
					setPlaylistMode(ShuffleMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(ShuffleMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode currentMode = getRepeatMode();
				switch (currentMode) {
					case OFF: {
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}

	/**
	 * The item id carries the row position set in onCreateContextMenu, and the group id picks the
	 * action. Groups 1–3 set the three sound types, 4 shares, 6 opens track info, 11 and 12
	 * download with and without autoplay, 13 cancels a download, 14 and 15 play, 16 and 17 pause
	 * or stop, 18 rewinds, and 19 deletes the cached file. An id of -1 or an unknown group goes to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int position = item.getItemId();
		if (position != -1) {
			// The list offset turns the row position back into a playlist index.
			position += playlistOffset;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneAllowed) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationAllowed) {
						setRingtone(position,
								RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmAllowed) {
						setRingtone(position,
								RingtoneManager.TYPE_ALARM);
					}
					break;
				}
				case 4: {
					if (shareAllowed) {
						AudioItem sharedItem;
						Intent shareIntent = null;
						if (playlist != null) {
							sharedItem = playlist.getItem(position);
							if (sharedItem != null) {
								String desc = describeTrack(sharedItem);
								if (desc.length() == 0) {
									desc = getString(
											R.string.listening_to,
											ActionBarHelper.getAppName(this,
													themeId));
								}
								Intent sendIntent = new Intent(
										Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT,
										desc);
								shareIntent = sendIntent;
							} else {
								Toast.makeText(
										this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG)
										.show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							Intent intent = shareIntent;
							startActivity(intent);
						}
					}
					break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem itemToLoad = playlist
								.getItem(position);
						if (itemToLoad != null) {
							itemToLoad.getTrackType().isLiveStream();
							pendingItem = itemToLoad;
							// Dialog 3 is created once by the platform; onPrepareDialog starts the
							// fetch for pendingItem each time it is shown.
							showDialog(3);
						}
					}
					break;
				}
				case 11: {
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						// Only cacheable, non-live items are downloaded; without a bound cache
						// service the request goes out as a DOWNLOAD intent with the same autoplay
						// choice.
						if (trackItem != null && trackItem.isCacheable()) {
							if (!trackItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.requestDownload(trackItem.getUri(), false, true);
								} else {
									Intent intent = new Intent(
											"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.CyleRia.AghaniWarda.extra.FROM_URI",
											trackItem.getUri());
									intent.putExtra(
											"com.CyleRia.AghaniWarda.extra.AUTOPLAY",
											true);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null && trackItem.isCacheable()) {
							if (!trackItem.getTrackType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.requestDownload(trackItem.getUri(), false, false);
								} else {
									Intent intent = new Intent(
											"com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									intent.putExtra(
											"com.CyleRia.AghaniWarda.extra.FROM_URI",
											trackItem.getUri());
									intent.putExtra(
											"com.CyleRia.AghaniWarda.extra.AUTOPLAY",
											false);
									startService(intent);
								}
							}
						}
					}
					break;
				}
				case 13: {
					if (playlist != null && cacheService != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							cacheService.cancelDownload(trackItem.getUri());
						}
					}
					break;
				}
				case 14: {
					playTrackAt(position);
					break;
				}
				case 15: {
					playTrackAt(position);
					break;
				}
				case 16: {
					if (audioService != null && playlist != null) {
						boolean isPlaying = false;
						// Pause and stop are sent only when this list is the player's list and the
						// row is its current track; otherwise nothing happens.
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(position)) {
								isPlaying = true;
							}
						}
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(
									audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(pauseIntent);
						}
					}
					break;
				}
				case 17: {
					if (audioService != null && playlist != null) {
						boolean isPlaying = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(position)) {
								isPlaying = true;
							}
						}
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent stopIntent = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(stopIntent);
						}
					}
					break;
				}
				case 18: {
					if (audioService != null && playlist != null) {
						boolean isPlaying = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(position)) {
								isPlaying = true;
							}
						}
						// Rewinding seeks the player only if this row is playing, and zeroes the
						// stored cache progress whenever the cache service is bound; the list is
						// redrawn only when one of these took place.
						boolean done = false;
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
							}
							done = true;
						} else {
							if (cacheService != null) {
								cacheService.setProgress(playlist.getItemUri(position), 0);
								done = true;
							}
						}
						if (done) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(trackItem.getUri());
							} else {
								Intent intent = new Intent(
										"com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
										null, getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.CyleRia.AghaniWarda.extra.FROM_URI",
										trackItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(item);
				}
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
		// The controls layout is inflated into the stub; if inflation yields no view, the stub is
		// hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflatedView = stub.inflate();
			if (inflatedView != null) {
				TextView tv = (TextView) inflatedView.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(ColorParser.parse("#bebebe"));
					} catch (IllegalArgumentException e) {
						// fail silently
					}
				}
			} else {
				stub.setVisibility(View.GONE);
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
		ImageButton v = (ImageButton) findViewById(R.id.prev);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = (ImageButton) findViewById(R.id.next);
		if (v != null) {
			v.setOnClickListener(this);
		}
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			String entry = "list";
			boolean useHomeAsUp = homeUpChecker.shouldUseHomeAsUp(this,
					entry);
			ActionBarHelper.configure(bar, false, useHomeAsUp);
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio145697_background_image);
		}
		// Set when a track-info request was pending at recreation; it and showingTrackInfo force a
		// load with max age 0 below.
		boolean alwaysShowDialog = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			String msg = "got mLastBad7Html: " + lastBadHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			alwaysShowDialog = pendingItem != null;
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a fresh launch allows auto-play; a recreated activity leaves the player as it is.
		autoPlayPending = savedInstanceState == null;
		// If the manager is already loading or expanding, no new request is sent, and the playlist
		// receiver handles the manager's reply.
		boolean managerWorking = Audio145697_PlaylistManager.isLoadingOrExpanding(this);
		if (!managerWorking) {
			boolean expanding = Playlist.isExpandable(this,
					R.array.Audio145697_track_types,
					R.array.Audio145697_track_files);
			playlistExpandable = expanding;
			if (expanding) {
				needRefreshAction = true;
				// Otherwise the saved file is accepted up to one day old: 1000 × 60 × 60 × 24 =
				// 86,400,000 ms.
				long maxAge;
				if (alwaysShowDialog || showingTrackInfo) {
					maxAge = 0L;
				} else {
					maxAge = 1000L * 60 * 60 * 24;
				}
				postPlaylistLoadRequest(maxAge);
			} else {
				// When the tracks are not expandable, the playlist is built at once from the four
				// resource arrays with the stored modes, and the adapter is set.
				String stationKey = "Audio145697/playlist_609341_499528_145697";
				playlist = new PlaylistBuilder(this).setName(stationKey)
							.setTracks(this, R.array.Audio145697_track_files,
							R.array.Audio145697_track_titles,
							R.array.Audio145697_track_descriptions,
							R.array.Audio145697_track_types)
							.setSource(PlaylistSource.AUTOMATIC)
							.setShuffleMode(getPlaylistMode())
							.setRepeatMode(getRepeatMode())
							.setOwner(getClass().getName())
							.build();
				updateListAdapter(listView);
			}
		} else {
			// While a manager job runs, expandability is recomputed only on a fresh start; a
			// restored activity keeps its saved flags.
			if (savedInstanceState == null) {
				boolean expanding = Playlist.isExpandable(this,
						R.array.Audio145697_track_types,
						R.array.Audio145697_track_files);
				playlistExpandable = expanding;
				needRefreshAction = expanding;
			}
			if (Audio145697_PlaylistManager.isExpanding(this)) {
				showExpandingProgress();
			}
		}
		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		ActionBarHelper.init(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Titles the menu with the track's title and adds the entries for groups 6 and 1–4, each with
	 * the raw row position as item id; onContextItemSelected adds the offset back. Rows outside
	 * the playlist get no entries, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position;
		position += playlistOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			String title;
			AudioItem item = playlist
					.getItem(position);
			if (item != null) {
				title = item.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				title = getString(R.string.audio_context_menu_title);
				menu.setHeaderTitle(title);
			}
			if (ringtoneAllowed && isPhoneAvailable()) {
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
	 * onPrepareDialog to fill. Dialog 3 is the indeterminate progress shown while info loads.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		switch (id) {
			case 0: {
				result = AboutDialogs.createAboutDialog(this);
				break;
			}
			case 2: {
				LayoutInflater li = LayoutInflater.from(this);
				trackInfoView = li.inflate(R.layout.audio_track_info, null);
				AlertDialog.Builder adb = new AlertDialog.Builder(this)
							.setTitle(R.string.track_info_dialog_title)
							.setView(trackInfoView)
							.setPositiveButton(android.R.string.ok,
									new OkDialogListener(this))
							.setOnCancelListener(
									new CancelDialogListener(this));
				result = adb.create();
				break;
			}
			case 3: {
				ProgressDialog dlg = new ProgressDialog(this);
				String msg = getString(R.string.getting_track_info);
				dlg.setMessage(msg);
				dlg.setIndeterminate(true);
				dlg.setOnCancelListener(new CancelLoadListener(this));
				result = dlg;
				break;
			}
			default: {
				result = super.onCreateDialog(id);
				break;
			}
		}
		return result;
	}

	/**
	 * The share provider gets an intent built from the current track when the menu is created. The
	 * refresh item is kept only when needRefreshAction is set, and progress requested before the
	 * menu existed is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = true;
		MenuInflater inflater = getSupportMenuInflater();
		int menuId = R.menu.audio_list_options_menu;
		inflater.inflate(menuId, menu);
		if (shareProviderEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		int optionsMenuId = R.menu.default_options_menu;
		inflater.inflate(optionsMenuId, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending) {
				showExpandingProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		result = super.onCreateOptionsMenu(menu);
		return result;
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		AudioService player = audioService;
		// A running track-info task is cancelled, and the service and image references are
		// dropped.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Rows map to track indexes through playlistOffset; negative results are ignored.
		int trackIndex = position + playlistOffset;
		if (trackIndex >= 0) {
			playTrackAt(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items handled here return true. The shuffle items leave handled false and so still pass to
	 * ActionBarHelper and the superclass; the repeat items count as handled only when a playlist
	 * exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		boolean handled = false;
		int id = item.getItemId();
		switch (id) {
			case R.id.stop: {
				handled = true;
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			}
			case R.id.refresh: {
				handled = true;
				// The scroll position is saved before expansion, so updateListAdapter can restore
				// it when the new list arrives.
				savePosition();
				expandPlaylist();
				break;
			}
			case R.id.share: {
				handled = true;
				startActivity(createShareIntent());
				break;
			}
			case R.id.shuffle_mode_on: {
				setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;
			}
			case R.id.repeat_mode_off: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				handled = true;
				if (playlist != null) {
					AudioService player = audioService;
				}
				Toast.makeText(this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				break;
			}
			default: {
				break;
			}
		}
		if (handled || ActionBarHelper.handleOptionsItem(this, item)) {
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Scroll position, player state and current index go to preferences on every pause.
		savePosition();
		retainingConfig = false;
	}

	/**
	 * For dialog 2, each info section's heading, line and text are shown only when its field is
	 * non-empty, and a missing title shows a placeholder. For dialog 3, the fetch starts: live
	 * streams fetch stream metadata unless the URI equals lastBadHtml, assets are read through an
	 * AssetFileDescriptor, and other items go through a stream task.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (infoTitle != null && infoTitle.length() > 0) {
						titleView.setText(infoTitle);
					} else {
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView entryView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (infoArtist != null && infoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (entryView != null) {
						entryView.setText(infoArtist);
						entryView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (entryView != null) {
						entryView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				entryView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (infoAlbum != null && infoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (entryView != null) {
						entryView.setText(infoAlbum);
						entryView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (entryView != null) {
						entryView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				entryView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (infoYear != null && infoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (entryView != null) {
						entryView.setText(infoYear);
						entryView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (entryView != null) {
						entryView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				entryView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (infoShoutcast != null && infoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (entryView != null) {
						entryView.setText(infoShoutcast);
						entryView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (entryView != null) {
						entryView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				entryView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (infoDescription != null && infoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (entryView != null) {
						entryView.setText(infoDescription);
						entryView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable9(
									this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (entryView != null) {
						entryView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem pendingItemForTask = pendingItem;
			if (pendingItemForTask != null) {
				if (pendingItemForTask.getTrackType().isLiveStream()) {
					String from = pendingItemForTask.getUri();
					// A URI recorded in lastBadHtml skips the fetch, and empty metadata is posted
					// at once.
					if (hasNewHtml(from)) {
						pendingItem = pendingItemForTask;
						MainItemListener listener = new MainItemListener(
								this, pendingItemForTask);
						MetadataFetchTask task = new MetadataFetchTask(
								listener);
						trackInfoTask = task;
						task.execute(new String[] { pendingItemForTask.getUri() });
					} else {
						TrackMetadata result = TrackMetadata.empty();
						postMetadata(
								pendingItemForTask, result);
					}
				} else {
					pendingItem = pendingItemForTask;
					MainInfoListener listener = new MainInfoListener(
							this, pendingItemForTask);
					if (pendingItemForTask.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(
								listener);
						trackInfoTask = task;
						try {
							String fileName = pendingItemForTask.getUri();
							// Example: playlist id a and file b.mp3 open a/b.mp3; a null or empty
							// id opens b.mp3.
							String folder = (playlist != null) ? playlist.getId() : null;
							// assets live under the playlist's folder, when it has one
							String path = folder != null && !"".equals(folder)
									? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								Runnable runnable = new MainLoadRunnable(this, pendingItemForTask);
								handler.post(runnable);
							}
						}
					} else {
						StreamFetchTask task = new StreamFetchTask(listener);
						trackInfoTask = task;
						task.execute(new String[] { pendingItemForTask.getUri() });
					}
				}
			} else if (handler != null) {
				Runnable runnable = new UnableToLoadInfoRunnable(this);
				handler.post(runnable);
			}
		}
	}

	/**
	 * Each time the menu opens, checks the submenu entry that matches the stored shuffle and
	 * repeat modes; an unmatched repeat mode checks "off".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu shuffleModeSubMenu = shuffleMode.getSubMenu();
			if (shuffleModeSubMenu != null) {
				int itemId = R.id.shuffle_mode_off;
				ShuffleMode mode = getPlaylistMode();
				if (mode != ShuffleMode.SEQUENTIAL) {
					itemId = R.id.shuffle_mode_on;
				}
				MenuItem repeatModeItem = shuffleModeSubMenu.findItem(itemId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu repeatModeSubMenu = repeatMode.getSubMenu();
			if (repeatModeSubMenu != null) {
				RepeatMode mode = getRepeatMode();
				int itemId;
				switch (mode) {
					case OFF: {
						itemId = R.id.repeat_mode_off;
						break;
					}
					case ONE_TRACK: {
						itemId = R.id.repeat_mode_single;
						break;
					}
					case ALL_TRACKS: {
						itemId = R.id.repeat_mode_all;
						break;
					}
					default: {
						itemId = R.id.repeat_mode_off;
						break;
					}
				}
				MenuItem repeatModeItem = repeatModeSubMenu
							.findItem(itemId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * For expandable lists, re-reads the manager's status: EXPANDED starts a new expansion, SAVED
	 * loads the file if it is up to a day old, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus expanded = Audio145697_PlaylistManager.readStatus(this);
			if (expanded == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (expanded == PlaylistStatus.SAVED) {
				long maxAge = 1000L * 60 * 60 * 24;
				postPlaylistLoadRequest(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Parcelable checkListState = savedInstanceState.getParcelable("listState");
		// Held until onResume, where the list view restores its scroll state once and the
		// reference is dropped.
		listState = checkListState;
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
	 * Stores the list scroll, the pending info item, the info texts and scroll, the progress flags
	 * and the title under the keys that onCreate and onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Parcelable saveListState = getListView().onSaveInstanceState();
		listState = saveListState;
		outState.putParcelable("listState", listState);

		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog shows; otherwise the key is left
		// out and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				infoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", infoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to the player at most once per start cycle and registers the three receivers if they
	 * are absent; onStop undoes both. updateSeekBar then syncs the controls with a player that may
	 * already be bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		audioType = PodcastPreferences.getStreamType(this);

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;
			// The bind intent targets AudioService with PLAYER_TYPE 0, the same extra the play
			// button sends.
			Intent playIntent = new Intent(
					"com.CyleRia.AghaniWarda.audio.action.START", null,
					this, AudioService.class);
			playIntent.putExtra(
					"com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			audioServiceReceiver = new Audio145697$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			ringtoneReceiver = new Audio145697$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.ERROR");
			filter.addCategory("android.intent.category.DEFAULT");
			playlistReceiver = new Audio145697$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Expandable lists are saved unless the manager is already saving or expanding.
		if (playlistExpandable) {
			if (!Audio145697_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbinding happens only if the connection has set serviceBound. Both flags reset so the
		// next onStart binds again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are cleared, so setTrackTitle and updateSeekBar look them up again; a null
		// trackTitleView also makes updateSeekBar take the title from the player.
		trackTitleView = null;
		seekBar = null;
		hideExpandingProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService playerForNotifier = audioService;
	}

	/**
	 * Stores the first visible row and its top offset (0 when the list has no child), plus the
	 * playlist's player state and current index, in the activity's private preferences; commit
	 * writes synchronously.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View child = getListView().getChildAt(0);
		int top = child == null ? 0 : child.getTop();
		SharedPreferences positionPrefs = getPreferences(0);
		if (positionPrefs != null) {
			SharedPreferences.Editor positionEditor = positionPrefs.edit();
			if (positionEditor != null) {
				positionEditor.putInt("listIndex", index);
				positionEditor.putInt("listTop", top);
				if (playlist != null) {
					String stateName = playlist.getPlayerState().name();
					positionEditor.putString("playerState", stateName);
					int trackIndex = playlist.getCurrentIndex();
					positionEditor.putInt("currentTrack", trackIndex);
				}
				positionEditor.commit();
			}
		}
	}

	/**
	 * Creates the adapter on the first call or swaps its playlist, then restores the scroll
	 * position from savePosition's keys, defaulting to row 0 with offset 0.
	 */
	void updateListAdapter(ListView listView) {
		int index;
		int top;
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio145697));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences positionPrefs = getPreferences(0);
			if (positionPrefs != null) {
				index = positionPrefs.getInt("listIndex", 0);
				top = positionPrefs.getInt("listTop", 0);
				listView = getListView();
				listView.setSelectionFromTop(index, top);
			}
			boolean alreadyOnThisTrack;
			// On the first sync after a fresh start, track 0 starts playing if the service is
			// stopped, or paused on a different playlist. autoPlayPending is then cleared, so this
			// runs once.
			if (autoPlayPending && playlist != null && audioService != null) {
				alreadyOnThisTrack = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped()) {
					playTrackAt(0);
				} else if (audioService.isPaused() && !alreadyOnThisTrack) {
					playTrackAt(0);
				}
				autoPlayPending = false;
			}
		}
	}

	// Fills the track info fields from the stream metadata of a live item
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// The check is by reference against TrackMetadata.empty(). With metadata, the song title
		// goes two line breaks below the item title, and the status, listener counts and bitrate
		// make up the infoShoutcast block.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				infoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				infoTitle = item.getTitle();
			}
			infoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		// Artist, album and year are blanked so that onPrepareDialog hides those sections for live
		// items.
		infoArtist = "";
		infoAlbum = "";
		infoYear = "";
		infoDescription = item.getDescription();
	}

	/**
	 * Clears the pending task and item, then hands the item and metadata to SetPlaylistRunnable on
	 * the activity's handler.
	 */
	void postMetadata(AudioItem item, TrackMetadata metadata) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			Runnable runnable = new SetPlaylistRunnable(this, item,
					metadata);
			handler.post(runnable);
		}
	}

	/**
	 * Sets the playlist's index, pushes the playlist to the player with autoplay off, and sends a
	 * play intent with the index. The item is taken from the list adapter, so the adapter must be
	 * set and the position must be within it.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem) getListAdapter()
					.getItem(position);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null,
					this, audioService.getClass());

			playIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
					position);
			startService(playIntent);
			// Clearing trackTitleView makes updateSeekBar take the title from the player again.
			trackTitleView = null;
			// If not yet bound, the play intent also serves as the bind intent.
			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(playIntent, playerConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * The pause button replaces the play button only when playing and the player is on this list;
	 * the other of the two is always hidden.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause = false;
		if (isPlaying) {
			if (isPlayingPlaylist()) {
				showPause = true;
			}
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

	void updateShuffleIndicator(ShuffleMode mode) {
		ImageView button = (ImageView) findViewById(R.id.indicator_shuffle);
		if (button != null) {
			Drawable image = null;
			switch (mode) {
				case SEQUENTIAL: {
					image = getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off);
					break;
				}
				case SHUFFLE: {
					image = getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on);
					break;
				}
				default: {
					image = getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off);
					break;
				}
			}
			button.setImageDrawable(image);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		ImageView button = (ImageView) findViewById(R.id.indicator_repeat);
		if (button != null) {
			Drawable image = null;
			switch (mode) {
				case OFF: {
					image = getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off);
					break;
				}
				case ONE_TRACK: {
					image = getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one);
					break;
				}
				case ALL_TRACKS: {
					image = getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all);
					break;
				}
				default: {
					image = getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off);
					break;
				}
			}
			button.setImageDrawable(image);
		}
	}

	/**
	 * Sets the mode on the activity playlist, reshuffling it for SHUFFLE, then on the player's
	 * playlist, which is reshuffled only when there is no activity playlist or their orders
	 * differ. It then updates the indicator, stores PLAYLIST_MODE and toasts a non-empty message;
	 * the menu paths pass null to skip the toast.
	 */
	private void setPlaylistMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			playlist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playerPlaylist = null;
		if (audioService != null) {
			playerPlaylist = audioService.getPlaylist();
		} // synchronize with player, if possible
		if (playerPlaylist != null) {
			playerPlaylist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				if (playlist == null || !playerPlaylist.hasSameOrder(playlist)) {
					playerPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
					"com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (prefs != null) {
			String saveModeName = mode.name();
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", saveModeName);
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the service gives for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * False for null and for the URI recorded in lastBadHtml.
	 */
	boolean hasNewHtml(String htmlFileName) {
		boolean result = htmlFileName != null
				&& !htmlFileName.equals(lastBadHtml);
		return result;
	}

	/**
	 * One Toast is created lazily and reused; each call replaces its text and shows it again.
	 */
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
	 * Maps the three RingtoneManager types to labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String result = "";
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE: {
				result = getString(R.string.ringtone);
				break;
			}
			case RingtoneManager.TYPE_NOTIFICATION: {
				result = getString(R.string.notification_sound);
				break;
			}
			case RingtoneManager.TYPE_ALARM: {
				result = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: "
						+ ringtoneType);
			}
		}
		return result;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for TYPE_RINGTONE, that a phone radio exists; each failure
	 * shows a toast. On success, SetRingtoneService gets the item, the playlist id as the folder,
	 * and the type.
	 */
	private void setRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist
								.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, message,
								Toast.LENGTH_LONG).show();
					} else {
						boolean phoneAvailable = isPhoneAvailable();
						if (!phoneAvailable
								&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent ringtoneIntent =
										new Intent(this, SetRingtoneService.class);
							ringtoneIntent.putExtra(
										"com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM",
										item);
							ringtoneIntent
										.putExtra(
													"com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
													playlist
																.getId());
							ringtoneIntent
										.putExtra(
													"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
													ringtoneType);
							startService(ringtoneIntent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * True only when the player is present and its playlist matches this one by isSamePlaylist;
	 * the receivers and most control updates depend on this.
	 */
	final boolean isPlayingPlaylist() {
		boolean result = false;
		if (audioService != null && playlist != null) {
			result = playlist
						.isSamePlaylist(audioService.getPlaylist());
		}
		return result;
	}

	/**
	 * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean result = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		return result;
	}

	/**
	 * Uses the player's now-playing text, skipping the no-track string, and adds the URI when the
	 * item allows it. Without a player track it describes the playlist's current item. If both
	 * give nothing, it shares listening_to with the app name.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		String desc = "";
		String defaultDesc = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0
					&& !nowPlaying.equals(getString(R.string.no_track))) {
				defaultDesc = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.shouldShareUri()) {
				if (defaultDesc.length() > 0) {
					defaultDesc += " ";
				}
				defaultDesc += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			defaultDesc = describeTrack(playlist.getCurrentItem());
		}
		if (defaultDesc.length() == 0) {
			defaultDesc = getString(R.string.listening_to, ActionBarHelper
						.getAppName(this, themeId));
		}
		desc = defaultDesc;
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, desc);
		return shareIntent;
	}

	/**
	 * The playlist goes to the manager through its static current playlist, not the intent; only
	 * the file name is in the extras.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
					"com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.action.SAVE",
					null, this, Audio145697_PlaylistManager.class);
		intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					"Audio145697_playlist.json");
		Audio145697_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Asks the manager to LOAD the JSON file, passing the max age in milliseconds; the playlist
	 * receiver handles the LOADED and NOT_LOADED replies.
	 */
	private void postPlaylistLoadRequest(long maxAge) {
		Intent intent = new Intent(
						"com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.action.LOAD",
						null, this, Audio145697_PlaylistManager.class);
		intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					"Audio145697_playlist.json");
		intent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
					maxAge);
		startService(intent);
	}

	/**
	 * Places a trackless playlist with the current modes and the fixed name in the manager's
	 * static slot. It then asks the manager to EXPAND it from the four resource arrays and save
	 * afterwards. The refresh item shows progress until PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
					"com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.action.EXPAND",
					null, getApplicationContext(),
					Audio145697_PlaylistManager.class);
		String path = "Audio145697/playlist_609341_499528_145697";
		Playlist stub = new PlaylistBuilder(this).setName(path)
					.setSource(PlaylistSource.AUTOMATIC)
					.setShuffleMode(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName()).build();
		if (stub != null) {
			Audio145697_PlaylistManager.setCurrentPlaylist(stub);
			intent.putExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
						R.array.Audio145697_track_files);
			intent.putExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
						R.array.Audio145697_track_titles);
			intent.putExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
						R.array.Audio145697_track_descriptions);
			intent.putExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						R.array.Audio145697_track_types);
			intent.putExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
						"Audio145697_playlist.json");
			intent.putExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
						true);
			startService(intent);
			showExpandingProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	private void showExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			// the refresh action is not there yet; show progress once the menu is created
			refreshPending = true;
		}
	}

	/**
	 * Also clears refreshPending, so a menu created later does not show progress.
	 */
	final void hideExpandingProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	/**
	 * statusText is set even when the view is missing, so the title still reaches the saved state.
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

	/**
	 * Looks the seek bar up afresh on each call. It is enabled only while the player is on this
	 * list; then the max and progress come from the player's duration and position, where -1 shows
	 * as 0:00, and progressRunnable is posted one second later while playing. The change listener
	 * and the play/pause buttons are reset on every call.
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
						setCurrentTime(TimeFormatter
									.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter
									.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	final void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences, defaulting to OFF. A stored name that is not
	 * a RepeatMode makes valueOf throw. valueOf never returns null, so the playlist and player
	 * fallbacks below apply only when prefs is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		String restoreKey = "REPEAT_MODE";
		String restoreValue = RepeatMode.OFF.name();
		SharedPreferences prefs = getSharedPreferences(
					"com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (prefs != null) {
			String storedValue = prefs.getString(restoreKey, restoreValue);
			result = RepeatMode.valueOf(storedValue);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else {
				if (audioService != null) {
					result = audioService.getRepeatMode();
				} else {
					result = RepeatMode.OFF;
				}
			}
		}
		return result;
	}

	/**
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE defaulting to SEQUENTIAL.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode result = null;
		SharedPreferences prefs = getSharedPreferences(
					"com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (prefs != null) {
			result = ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE",
					ShuffleMode.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getShuffleMode();
			} else {
				if (audioService != null) {
					result = audioService.getShuffleMode();
				} else {
					result = ShuffleMode.SEQUENTIAL;
				}
			}
		}
		return result;
	}

	/**
	 * Applies the mode to the player and the activity playlist, updates the indicator, stores
	 * REPEAT_MODE, and toasts a non-empty message.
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
					"com.CyleRia.AghaniWarda.AudioActivity", 0);
		if (prefs != null) {
			String saveModeName = mode.name();
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", saveModeName);
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

}
