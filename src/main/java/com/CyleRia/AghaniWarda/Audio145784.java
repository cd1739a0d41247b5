/*
 * Shows a list of audio tracks from one playlist and drives playback through a bound AudioService.
 * The playlist is either built directly from resource arrays or, when it is expandable, loaded or
 * expanded by the Audio145784_PlaylistManager service, which answers with broadcasts that
 * PlaylistManagerReceiver turns into a new playlist, adapter and service playlist. onStart binds
 * the service and registers three receivers, and onStop saves, unbinds and unregisters them, so
 * controls are only kept current between those two calls. Shuffle and repeat modes live in shared
 * preferences and are pushed to both the local and the service playlist. Track info runs context
 * menu, progress dialog, background task, then the info dialog, with its fields carried through
 * the instance-state Bundle.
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
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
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
 * Displays a list of audio files that the user can play.
 */

public class Audio145784 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper once, and it is then
	 * reused for action bar theming and for the app name in share text.
	 */
	int themeId = -1;
	
	/**
	 * Only a default; onStart overwrites it from PodcastPreferences.getStreamType each time the
	 * activity becomes visible.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Ids for the managed dialogs passed to showDialog; onCreateDialog builds each once and
	 * onPrepareDialog refills it on every show.
	 */
	private static final int ABOUT_DIALOG_ID = 0;
	private static final int TRACK_INFO_DIALOG_ID = 2;
	/**
	 * Showing this dialog is what starts the metadata fetch: onPrepareDialog launches the task for
	 * pendingTrackItem.
	 */
	private static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	
	/**
	 * A single Toast reused by showToast, which only swaps its text before showing it again.
	 */
	private Toast toast = null;
	/**
	 * onStart binds only when neither flag is set; bindRequested is raised before bindService so a
	 * second onStart before the connection arrives does not bind twice. onStop clears both after
	 * unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Feature switches for the context menu entries and the share action; onContextItemSelected
	 * checks them again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring its
	 * ShareActionProvider.
	 */
	private boolean shareMenuEnabled = true;
	
	boolean blinkVisible = false;
	/**
	 * Created during field initialisation, so it posts to the thread that constructs the activity;
	 * used to deliver track-info results and errors back to the UI.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * The track-info fields are written by setTrackInfo, shown by onPrepareDialog and saved and
	 * restored through the instance-state Bundle so the dialog survives recreation.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing so it can be
	 * saved and restored.
	 */
	String statusText;

	/**
	 * True only for an expandable playlist; decides whether the options menu keeps its refresh
	 * item.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
	 * replays it once the item is created.
	 */
	private boolean refreshPending;
	/**
	 * Null until the options menu is built, and again when the refresh item is removed.
	 */
	private MenuItem refreshMenuItem;
	private boolean playlistExpandable;
	/**
	 * True only for a freshly created instance; updateListAdapter consumes it once a playlist and
	 * the service are both available.
	 */
	boolean autoPlayPending;

	/**
	 * Display rotation read at the end of onCreate; stays -1 when no default display is returned.
	 */
	private int rotation = -1;
	
	/**
	 * Each receiver is non-null exactly while it is registered: onStart creates and registers it,
	 * onStop unregisters it and resets it to null.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state from the instance Bundle; onResume applies it once and clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to every list position to get a playlist index. It is never assigned, so it stays 0
	 * and list positions equal playlist indices.
	 */
	private int listOffset;

	/**
	 * Replaced wholesale by PlaylistManagerReceiver when a load or expand finishes; many methods
	 * treat null as no playlist yet.
	 */
	Playlist playlist;
	AsyncTask listTask;
	/**
	 * Looked up again by updateSeekBar and reset to null in onStop, so it never outlives one
	 * visible period.
	 */
	SeekBar seekBar;

	/**
	 * Item whose info is being fetched; set before the progress dialog is shown, saved as
	 * GettingTrackInfo, and cleared once a result or an asset error is handled.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running metadata task, kept so onDestroy can cancel it.
	 */
	InfoTask infoTask;
	private CacheSyncTask cacheStateTask;
	/**
	 * Compared with a live stream's uri in isDifferentFromLast; a matching uri skips the network
	 * fetch and shows empty metadata. Volatile because it may be read and written from different
	 * threads.
	 */
	volatile String lastBadHtml;

	/**
	 * Inflated once in onCreateDialog and reused by onPrepareDialog and onSaveInstanceState.
	 */
	private View trackInfoView;
	int scrollY;
	
	private static boolean sFlag = true;
	/**
	 * Static, so one instance is shared by every activity instance; consulted for the home-as-up
	 * setting.
	 */
	private static ThemeHelper sThemeHelper = new ThemeHelper();
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The content view must be set before any findViewById below, or every lookup returns
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The music controls live in a ViewStub that is inflated here; an inflated id of -1 lets
		// the inflated root keep its own id from the layout.
		ViewStub mcStub = (ViewStub) findViewById(R.id.music_controls);
		if (mcStub != null) {
			mcStub.setLayoutResource(R.layout.music_controls); 
			mcStub.setInflatedId(-1);
			View mcView = mcStub.inflate();
			if (mcView == null) {
				mcStub.setVisibility(View.GONE);
			} else {
				TextView tt = (TextView) mcView.findViewById(R.id.track_title);
				if (tt != null) {
					try {
						// An unparseable colour throws IllegalArgumentException, which is
						// swallowed so the title keeps the layout colour.
						int color = ColorParser.parse("#bebebe");
						tt.setTextColor(color);
					} catch (IllegalArgumentException iae) {
						// invalid color, leave as-is
					}
				}
			}
		}
		
		// Buttons are fetched only if not already cached; every control routes its clicks to
		// onClick.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton b = (ImageButton) findViewById(R.id.prev);
		if (b != null)
			b.setOnClickListener(this);
		b = (ImageButton) findViewById(R.id.next);
		if (b != null)
			b.setOnClickListener(this);
		
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null)
			v.setOnClickListener(this);
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null)
			v.setOnClickListener(this);
		
		// Resolved only once per instance, so a value already set is kept.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Long-presses on rows now reach onCreateContextMenu.
		registerForContextMenu(listView);
	    
		// Drawables set here are released again in onDestroy.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
	    	Resources r = getResources();
	    	ImageLoader.load(backgroundImage, r, R.drawable.audio145784_background_image);
	    }
		
		boolean wasShowingTrackInfo = false;
	    // Restores what onSaveInstanceState wrote, using the same keys.
	    if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	lastBadHtml = savedInstanceState.getString("LastBad7Html");
	    	String dbgInfo = "got mLastBad7Html: " + lastBadHtml;
	    	pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
    		// Treated as showing when a fetch was still in progress (a pending item was saved),
    		// not only when the dialog itself was open.
    		wasShowingTrackInfo = (pendingTrackItem != null) ? true : showingTrackInfo;

	    	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
	    	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
	    	scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	
	    	statusText = savedInstanceState.getString("StatusText");
	    	// Puts the saved status line back on the title view.
	    	if (statusText != null)
	    		setTrackTitle(statusText);
	    	
	    	refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
	    }

	    // Only a fresh instance (no saved state) may autoplay the first track.
	    autoPlayPending = (savedInstanceState == null); // new activity instance
	    
	    // check if loading or expanding
	    if (Audio145784_PlaylistManager.isLoadingOrExpanding(this)) {
	    	if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this, 
	    				R.array.Audio145784_track_types, R.array.Audio145784_track_files);
	    		needRefreshAction = playlistExpandable;
	    	}
	    	// The refresh spinner is shown for expanding only; if the menu is not built yet,
	    	// showRefreshProgress records the request in refreshPending.
	    	if (Audio145784_PlaylistManager.isExpanding(this))
		    	showRefreshProgress();
	    } else {
	    	playlistExpandable = Playlist.isExpandable(this, 
	    			R.array.Audio145784_track_types, R.array.Audio145784_track_files);
	    	if (playlistExpandable) {
	    		needRefreshAction = true;
	    		// Maximum cache age passed to the manager: 0 when the track-info dialog was
	    		// showing or being fetched, otherwise 1000*60*60*24 = 86,400,000 ms.
	    		long maxAge = (showingTrackInfo || wasShowingTrackInfo) ? 0 : 1000 * 60 * 60 * 24; // 24 hours
		    	loadPlaylist(maxAge);
	    	} else {
		    	// A non-expandable playlist is built synchronously from four parallel resource
		    	// arrays, with the stored shuffle and repeat modes, and the adapter is installed
		    	// at once.
		    	playlist = new PlaylistBuilder(this).setName("Audio145784/playlist_609341_499528_145784")
			    		.setTracks(this, R.array.Audio145784_track_files, R.array.Audio145784_track_titles, 
			    				R.array.Audio145784_track_descriptions, R.array.Audio145784_track_types)
			    		.setSource(PlaylistSource.AUTOMATIC)
			    		.setShuffleMode(getShuffleMode())
			    		.setRepeatMode(getRepeatMode())
			    		.setOwner(getClass().getName())
			    		.build();
	    		updateListAdapter(listView);
	    	}
	    }
		
	    // Hardware volume keys adjust the music stream while this activity is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
	    
	    ActionBarHelper.init(this);
	    
	    // Rotation is read once here and not refreshed later.
	    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	    Display display = windowManager.getDefaultDisplay();
	    if (display != null) {
		    rotation = display.getRotation();
	    }
	}

	@Override
	public void onClick(View view) {
		// Every playback button does nothing until the service is bound, because each branch first
		// checks audioService.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service is handed this playlist before the play intent, and the intent
					// carries the current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, 
							this, audioService.getClass());
					serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", 
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// If this playlist is the one playing, the service steps back; otherwise only the
				// local selection moves and the list is redrawn so the highlight follows.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two shuffle modes and announces the new state in a toast.
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				RepeatMode repeatMode = getRepeatMode();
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
			}
		}
	}
	    
	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Each menu item's id carries the list position and its group id the action;
		// onContextItemSelected adds listOffset to the id again to reach the playlist index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
	    int position = info.position + listOffset;

	    AudioItem item = null;
		// An out-of-range position or missing playlist leaves the menu with no items at all.
		if (playlist != null && playlist.isValidIndex(position)) {
			item = (AudioItem) playlist.getItem(position);
			if (item != null) {
		    	menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 
    					0, R.string.audio_context_menu_track_info);
			} else {
		    	menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, checked by isPhoneAvailable.
			if (ringtoneEnabled) {
		    	boolean isPhoneAvailable = isPhoneAvailable();
		    	// Disable display of context menu on devices without a cell radio
		    	if (isPhoneAvailable) {
		    		menu.add(1, info.position, 
		    				0, R.string.audio_context_menu_ringtone);
		    	}
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 
						0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 
						0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// An id of -1 is not a row position, so it goes straight to the superclass.
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
		    int groupId = item.getGroupId();
		    // Groups 1 to 6 are the entries added by onCreateContextMenu; 11 to 19 cover play,
		    // pause, stop, rewind, download, cancel and delete actions. Handled groups report true
		    // even when their feature flag blocks the action.
		    switch (groupId) {
		    case 1: // ringtone
		    	if (ringtoneEnabled) {
			    	setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
		    	}
		    	handled = true;
		    	break;
		    case 2: // notification sound
		    	if (notificationEnabled) {
		    		setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
		    	}
		    	handled = true;
		    	break;
		    case 3: // alarm sound
		    	if (alarmEnabled) {
		    		setAsRingtone(position, RingtoneManager.TYPE_ALARM);
		    	}
		    	handled = true;
		    	break;
		    case 4: // share
		    	if (shareEnabled) {
			    	AudioItem trackItem = null;
			    	if (playlist != null) {
				    	trackItem = (AudioItem) playlist.getItem(position);
				    	if (trackItem != null) {
			    			Intent shareIntent = null;
							// Builds the text from the item's title, album, artist and year, then
							// sends it as a plain-text ACTION_SEND.
							String nowPlayingText = getNowPlayingText(trackItem);
							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND); 
							shareIntent.setType("text/plain"); 
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
							if (shareIntent != null) {
								startActivity(shareIntent);
							}
				    	} else {
							Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show(); 
				    	}
			    	} else {
						Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.error_no_playlist, Toast.LENGTH_LONG).show(); 
			    	}
		    	}
		    	handled = true;
		    	break;
		    // Both branches only record the item and open the progress dialog; the choice between
		    // network and local metadata is made in onPrepareDialog.
		    case 6: // track info
		    	AudioItem trackItem = null;
		    	if (playlist != null) {
			    	trackItem = (AudioItem) playlist.getItem(position);
			    	if (trackItem != null) {
	    				boolean streamingItem = trackItem.getTrackType().isLiveStream();
	    				if (streamingItem) {
				    		pendingTrackItem = trackItem;
				    		showDialog(GETTING_TRACK_INFO_DIALOG_ID);
	        			} else {
	    					pendingTrackItem = trackItem;
				    		showDialog(GETTING_TRACK_INFO_DIALOG_ID);
				    	}
			    	}
		    	}
		    	handled = true;
		    	break;
		    case 14: // play audio
		    	playTrackAt(position);
		    	handled = true;
		    	break;
		    case 15: // play video
		    	playTrackAt(position);
		    	handled = true;
		    	break;
		    // Pause and stop apply only when the service plays this playlist and the chosen row is
		    // its current track; autoplay is switched off first.
		    case 16: // pause
		    	if (audioService != null && playlist != null) {
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				    	audioService.refresh();
				    	audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, 
								this, audioService.getClass());
						startService(serviceIntent);
		    		}
		    	}
		    	handled = true;
		    	break;
		    case 17: // stop
		    	if (audioService != null && playlist != null) {
			    	if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				    	audioService.refresh();
				    	audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null, 
								this, audioService.getClass());
						startService(serviceIntent);
			    	}
		    	}
		    	handled = true;
		    	break;
		    // For the current track the service seeks to 0 and the cached resume position is
		    // cleared; for any other row only the cached position is cleared, and only when the
		    // cache service is bound.
		    case 18: // rewind
		    	if (audioService != null && playlist != null) {
		    		boolean reset = false;
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				    	audioService.refresh();
				    	audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						reset = true;
		    		} else if (audioCacheService != null) { // update cache
		    			audioCacheService.setProgress(playlist.getItemUri(position), 0);
		    			reset = true;
		    		}
		    		// The adapter is redrawn only when a position was actually reset, so resume
		    		// markers reflect it.
		    		if (reset) {
			    		// notify playlist adapter that current resume position may have changed
				    	BaseAdapter adapter = (BaseAdapter) getListAdapter();
				    	if (adapter != null)
				    		adapter.notifyDataSetChanged();
		    		}
		    	}
		    	handled = true;
		    	break;
		    case 11: // download with autoplay
		    	if (playlist != null) {
			    	AudioItem audioItem = (AudioItem) playlist.getItem(position);
			    	// Only cacheable, non-live items are downloaded. With the cache service bound
			    	// it is called directly; otherwise a DOWNLOAD intent with the uri and the
			    	// autoplay flag starts AudioCacheService.
			    	if (audioItem != null && audioItem.isCacheable() && !(audioItem.getTrackType().isLiveStream())) {
				    	if (audioCacheService != null)
				    		audioCacheService.requestDownload(audioItem.getUri(), false, true);
				    	else {
							Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
			    	}
		    	}
		    	handled = true;
		    	break;
		    // Same as the previous group, with autoplay false.
		    case 12: // download without autoplay
		    	if (playlist != null) {
			    	AudioItem audioItem = (AudioItem) playlist.getItem(position);
			    	if (audioItem != null && audioItem.isCacheable() && !(audioItem.getTrackType().isLiveStream())) {
				    	if (audioCacheService != null)
				    		audioCacheService.requestDownload(audioItem.getUri(), false, false);
				    	else {
							Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
							startService(cacheIntent);
						}
			    	}
		    	}
		    	handled = true;
		    	break;
		    case 13: // request cancel download
		    	// Cancelling needs a bound cache service; without one nothing is sent.
		    	if (playlist != null && audioCacheService != null) {
			    	AudioItem audioItem = (AudioItem) playlist.getItem(position);
			    	if (audioItem != null)
			    		audioCacheService.cancelDownload(audioItem.getUri());
		    	}
		    	handled = true;
		    	break;
		    // Deletes the cached copy, directly or through a DELETE intent when the cache service
		    // is not bound.
		    case 19: // delete
		    	if (playlist != null) {
			    	AudioItem audioItem = (AudioItem) playlist.getItem(position);
			    	if (audioItem != null) {
				    	if (audioCacheService != null)
				    		audioCacheService.deleteCachedFile(audioItem.getUri());
				    	else {
							Intent cacheIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
							startService(cacheIntent);
						}
			    	}
		    	}
		    	handled = true;
		    	break;
		    default:
		    	handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int pos, long id) {
		// The list position is shifted by listOffset; a negative result is ignored.
		int position = pos + listOffset;
		if (position >= 0) {
			playTrackAt(position);
		}
		super.onListItemClick(l, v, pos, id);
	}
	
	/** Called when the activity is starting. */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeId);
		
		playerType = PodcastPreferences.getStreamType(this);
		
		// Binds with the START action and player type 0; BIND_AUTO_CREATE creates the service if
		// it is not running.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Create broadcast receiver unless already created
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, intentFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}
		
		// Refreshes the controls; until the service connection arrives the seek bar stays
		// disabled.
		updateSeekBar();
	}

	/** Called when the activity is stopping. */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio145784_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheStateTask != null) {
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}
		// Unbinding happens only when bound, and both flags are reset so the next onStart binds
		// again.
		if (serviceBound) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		// Every receiver registered in onStart must be unregistered here to keep the pairing
		// balanced.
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
		// Cached views are dropped so the next setTrackTitle and updateSeekBar look them up again.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist the manager's stored status decides: EXPANDED triggers a new
		// expansion, SAVED reloads the file with a 24-hour maximum age; other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Audio145784_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24); // 24 hours
			}
		}
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves scroll position and player state before the activity may be killed.
		savePlaylistState();
		retainingConfig = false;
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	/** Called when the activity is finishing. */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		// After cancelling the info task and dropping the pending item, the service reference and
		// the background image are released.
		AudioService audioService = this.audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Managed dialogs are created once per id here; onPrepareDialog refreshes their contents
    	// on each show.
    	Dialog dialog;
    	switch (id) {
    	case ABOUT_DIALOG_ID:
	    	dialog = AboutDialogs.createAboutDialog(this);
	    	break;
    	// The inflated layout is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
    	// can reach its views.
    	case TRACK_INFO_DIALOG_ID:
			// Inflate your custom layout.
    		trackInfoView = LayoutInflater.from(this).
			    inflate(R.layout.audio_track_info, null);
			
			// Build the dialog.
			dialog = new AlertDialog.Builder(this)
		    .setTitle(R.string.track_info_dialog_title)
		    .setView(trackInfoView)
		    .setPositiveButton(android.R.string.ok, new ClearFlagOkListener(this))
		    .setOnCancelListener(new Audio145784CancelResetListener(this))
		    .create();
	    	break;
    	// An indeterminate spinner; cancelling it goes to CancelTaskOnCancelListener.
    	case GETTING_TRACK_INFO_DIALOG_ID:
    		ProgressDialog pd;
			dialog = pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
	    	pd.setOnCancelListener(new CancelTaskOnCancelListener(this));
			break;
    	default:
    		dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) { 
    	super.onPrepareDialog(id, dialog);
    	switch (id) {
    	case TRACK_INFO_DIALOG_ID:
    		// Fields are filled only while showingTrackInfo is set and the view exists.
    		if (showingTrackInfo && trackInfoView != null) {
				TextView tt = (TextView) trackInfoView.findViewById(R.id.title_text);
		    	if (tt != null) {
		    		// An empty or null title falls back to the track_has_no_title string.
		    		if (trackInfoTitle != null && trackInfoTitle.length() > 0)
		    			tt.setText(trackInfoTitle);
		    		else
		    			tt.setText(getString(R.string.track_has_no_title));
		    	}
		    	View ah = trackInfoView.findViewById(R.id.artist_heading);
		    	View al = trackInfoView.findViewById(R.id.artist_line);
				TextView at = (TextView) trackInfoView.findViewById(R.id.artist_text);
		    	// Each section (artist, album, year, shoutcast, description) shows its heading,
		    	// divider and text only when its value is non-empty, and hides all three
		    	// otherwise. setTrackInfo sets artist, album and year to empty strings, so after
		    	// it those sections are hidden.
		    	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
		    		if (ah != null) {
		    			ah.setVisibility(View.VISIBLE);
		    		}
		    		if (al != null) {
		    			al.setVisibility(View.VISIBLE);
		    		}
		    		if (at != null) {
		    			at.setText(trackInfoArtist);
		    			at.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (ah != null) {
		    			ah.setVisibility(View.GONE);
		    		}
		    		if (al != null) {
		    			al.setVisibility(View.GONE);
		    		}
		    		if (at != null) {
		    			at.setVisibility(View.GONE);
		    		}
		    	}
		    	View ah2 = trackInfoView.findViewById(R.id.album_heading);
		    	View al2 = trackInfoView.findViewById(R.id.album_line);
				TextView at2 = (TextView) trackInfoView.findViewById(R.id.album_text);
		    	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
		    		if (ah2 != null) {
		    			ah2.setVisibility(View.VISIBLE);
		    		}
		    		if (al2 != null) {
		    			al2.setVisibility(View.VISIBLE);
		    		}
		    		if (at2 != null) {
		    			at2.setText(trackInfoAlbum);
		    			at2.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (ah2 != null) {
		    			ah2.setVisibility(View.GONE);
		    		}
		    		if (al2 != null) {
		    			al2.setVisibility(View.GONE);
		    		}
		    		if (at2 != null) {
		    			at2.setVisibility(View.GONE);
		    		}
		    	}
		    	View ah3 = trackInfoView.findViewById(R.id.year_heading);
		    	View al3 = trackInfoView.findViewById(R.id.year_line);
				TextView at3 = (TextView) trackInfoView.findViewById(R.id.year_text);
		    	if (trackInfoYear != null && trackInfoYear.length() > 0) {
		    		if (ah3 != null) {
		    			ah3.setVisibility(View.VISIBLE);
		    		}
		    		if (al3 != null) {
		    			al3.setVisibility(View.VISIBLE);
		    		}
		    		if (at3 != null) {
		    			at3.setText(trackInfoYear);
		    			at3.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (ah3 != null) {
		    			ah3.setVisibility(View.GONE);
		    		}
		    		if (al3 != null) {
		    			al3.setVisibility(View.GONE);
		    		}
		    		if (at3 != null) {
		    			at3.setVisibility(View.GONE);
		    		}
		    	}
		    	View ah4 = trackInfoView.findViewById(R.id.shoutcast_heading);
		    	View al4 = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView at4 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
		    	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
		    		if (ah4 != null) {
		    			ah4.setVisibility(View.VISIBLE);
		    		}
		    		if (al4 != null) {
		    			al4.setVisibility(View.VISIBLE);
		    		}
		    		if (at4 != null) {
		    			at4.setText(trackInfoShoutcast);
		    			at4.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (ah4 != null) {
		    			ah4.setVisibility(View.GONE);
		    		}
		    		if (al4 != null) {
		    			al4.setVisibility(View.GONE);
		    		}
		    		if (at4 != null) {
		    			at4.setVisibility(View.GONE);
		    		}
		    	}
		    	View ah5 = trackInfoView.findViewById(R.id.description_heading);
		    	View al5 = trackInfoView.findViewById(R.id.description_line);
				TextView at5 = (TextView) trackInfoView.findViewById(R.id.description_text);
		    	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
		    		if (ah5 != null) {
		    			ah5.setVisibility(View.VISIBLE);
		    		}
		    		if (al5 != null) {
		    			al5.setVisibility(View.VISIBLE);
		    		}
		    		if (at5 != null) {
		    			at5.setText(trackInfoDescription);
		    			at5.setVisibility(View.VISIBLE);
		    			// Scrolling is posted so it runs after the new text has been laid out.
		    			ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
		    			if (sv != null) {
		    				sv.post(new ScrollToEndRunnable(this, sv));
		    			}
		    		}
		    	} else {
		    		if (ah5 != null) {
		    			ah5.setVisibility(View.GONE);
		    		}
		    		if (al5 != null) {
		    			al5.setVisibility(View.GONE);
		    		}
		    		if (at5 != null) {
		    			at5.setVisibility(View.GONE);
		    		}
		    	}
    		}
    		break;
    	// Chooses how to fetch info for the pending item: network metadata for a live stream,
    	// asset metadata for a packaged file, or a stream fetch for any other uri.
    	case GETTING_TRACK_INFO_DIALOG_ID:
    		AudioItem trackItem = pendingTrackItem;
    		if (trackItem != null) {
	    		if (trackItem.getTrackType().isLiveStream()) {
					// A null uri or one equal to lastBadHtml skips the fetch and shows empty
					// metadata straight away.
					if (isDifferentFromLast(trackItem.getUri())) {
						pendingTrackItem = trackItem;
						Audio145784LoadListener infoCallback = new Audio145784LoadListener(this, trackItem);
						MetadataFetchTask metadataTask = new MetadataFetchTask(infoCallback);
						infoTask = metadataTask;
						metadataTask.execute(new String[] {trackItem.getUri()});
					} else {
						TrackMetadata m = TrackMetadata.empty();
						showTrackInfo(trackItem, m);
					}
				} else {
					pendingTrackItem = trackItem;
					Audio145784TrackInfoListener itemCallback = new Audio145784TrackInfoListener(this, trackItem);
					if (trackItem.isAsset()) {
						MetadataLoadTask metadataLoadTask = new MetadataLoadTask(itemCallback);
						infoTask = metadataLoadTask;
						try {
							String albumRelativeFileName = trackItem.getUri();
							String assetPath;
							// Assets sit under a folder named by the playlist id: id "abc" and uri
							// "x.mp3" give "abc/x.mp3"; a null or empty id uses the uri alone.
							String folder = playlist != null ? playlist.getId() : null;
							if (folder != null && !"".equals(folder)) {
								assetPath = folder + "/" + albumRelativeFileName;
							} else {
								assetPath = albumRelativeFileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetPath);
							metadataLoadTask.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new Audio145784TrackInfoUpdater(this, trackItem));
							}
						}
					} else {
						StreamFetchTask streamFetchTask = new StreamFetchTask(itemCallback);
						infoTask = streamFetchTask;
						streamFetchTask.execute(new String[] {trackItem.getUri()});
					}
				}
	    	} else {
	    		// With no pending item, Audio145784TrackInfoErrorToast is posted instead of
	    		// starting any task.
	    		if (handler != null) {
					handler.post(new Audio145784TrackInfoErrorToast(this));
				}
	    	}
    		break;
    	}
    }

	@Override  
    public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getSupportMenuInflater();
		
		// Load audio list-specific items first
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// The share intent is built when the menu is created, so it reflects the track
				// current at that moment.
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
			    if (actionProvider != null) {
			        actionProvider.setShareHistoryFileName("share_history.xml");
			        Intent shareIntent = createShareIntent();
			        actionProvider.setShareIntent(shareIntent);
			    }
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Load default items next
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists; a spinner requested earlier is
		// shown now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshPending)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }
	
	@Override  
    public boolean onPrepareOptionsMenu(Menu menu){
		// Check current shuffle and repeat mode
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu modeMenu = modeItem.getSubMenu();
			if (modeMenu != null) {
		        ShuffleMode shuffleMode = getShuffleMode();
				MenuItem item = modeMenu.findItem(shuffleMode == ShuffleMode.SEQUENTIAL ? 
		        		R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null)
					item.setChecked(true);
			}
		}
		modeItem = menu.findItem(R.id.repeat_mode);
		if (modeItem != null) {
			SubMenu modeMenu = modeItem.getSubMenu();
			if (modeMenu != null) {
				MenuItem item = null;
		        RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					item = modeMenu.findItem(R.id.repeat_mode_off);
					break;
				case ONE_TRACK:
					item = modeMenu.findItem(R.id.repeat_mode_single);
					break;
				case ALL_TRACKS:
					item = modeMenu.findItem(R.id.repeat_mode_all);
					break;
				default:
					item = modeMenu.findItem(R.id.repeat_mode_off);
					break;
				}
				if (item != null)
					item.setChecked(true);
			}
		}
    	return super.onPrepareOptionsMenu(menu);
    }

	/* Handles item selections */
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Shuffle items leave done false, so the choice also reaches ActionBarHelper.handleOptionsItem
	    // and the superclass. Repeat items do the same only when there is no playlist.
	    boolean done = true;

	    // Handle item selection
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, 
						this, audioService.getClass());
				startService(serviceIntent);
			}
			break;
		case R.id.refresh:
			// The list position is saved before the playlist is replaced by the expansion.
			savePlaylistState(); 
			expandPlaylist();
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		case R.id.shuffle_mode_on:
			done = false;
			setShuffleMode(ShuffleMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			done = false;
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				done = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				done = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				done = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
			    AudioService audioService = this.audioService;
			}
		    // The no_current_track toast is shown whether or not a playlist exists.
		    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			done = false;
			break;
		}
		// Short-circuits: when done is true, neither ActionBarHelper nor the superclass sees the item.
		return done || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	final void expandPlaylist() {
		// Uses the application context so the request does not hold on to this activity.
		Intent playlistManagerIntent = new Intent("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio145784_PlaylistManager.class);
    	
    	// When we receive PLAYLIST_EXPANDED, we call hideRefreshProgress()
    	Playlist expandedPlaylist = new PlaylistBuilder(this).setName("Audio145784/playlist_609341_499528_145784")
    			.setSource(PlaylistSource.AUTOMATIC)
    			.setShuffleMode(getShuffleMode())
    			.setRepeatMode(getRepeatMode())
    			.setOwner(getClass().getName())
    			.build();
    	if (expandedPlaylist != null) {
    		// Set current playlist so the playlist manager has access to playlist
    		Audio145784_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
	    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145784_track_files);
	    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145784_track_titles);
	    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145784_track_descriptions);
	    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
	    			R.array.Audio145784_track_types);
	    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145784_playlist.json");
	    	// The manager saves the expanded playlist itself, which is why the PLAYLIST_EXPANDED
	    	// handler does not call savePlaylist.
	    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(playlistManagerIntent);
	    	// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
	    	showRefreshProgress();
    	} else {
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		
    		// Update the adapter so the playlist displays properly
    		updateListAdapter(getListView());
    	}
	}
	
	final void updateSeekBar() {
		// The seek bar is enabled only while the service plays this playlist, so it cannot move
		// another playlist's track.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
	    if (seekBar != null) {
	    	if (audioService != null && isPlayingPlaylist()) { // ensure user can't switch while playing another playlist
	    		seekBar.setEnabled(true);
			    if (audioService.hasTrack()) {
			        // The maximum is the track duration; a position of -1 is shown as 0 and
			        // "0:00", and a duration of -1 as "0:00".
			        seekBar.setMax(audioService.getDuration());
			        if (trackTitleView == null)
			        	setTrackTitle(audioService.getNowPlayingText());
			        int secsCurrent = audioService.getPosition();
			        if (secsCurrent != -1) {
			        	seekBar.setProgress(secsCurrent);
			        	setCurrentTimeText(TimeFormatter.format(secsCurrent));
			        } else {
			        	seekBar.setProgress(0);
			        	setCurrentTimeText("0:00");
			        }
			        int secsTotal = audioService.getDuration();
			        if (secsTotal != -1) {
			        	setTotalTimeText(TimeFormatter.format(secsTotal));
			        } else {
			        	setTotalTimeText("0:00");
			        }
			        // While playing, the progress updater is scheduled one second ahead.
			        if (audioService.isPlaying())
			        	seekBar.postDelayed(progressUpdater, 1000);
			    } else {
			        seekBar.setProgress(0);
			    }
			    // A fresh listener is attached on every call, replacing the previous one.
			    seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt(this));
			    updatePlayPauseButtons(audioService.isPlaying());
	    	} else {
	    		seekBar.setEnabled(false);
	    	}
	    }
	}
	
	private void updatePlayPauseButtons(boolean isPlaying) {
		// Don't show button displayed for action we're taking, i.e., hide playBtn while playing audio.
    	isPlaying = isPlaying && isPlayingPlaylist();
    	if (playButton == null)
    		playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
    		if (isPlaying)
    			playButton.setVisibility(View.GONE);
    		else
    			playButton.setVisibility(View.VISIBLE);
        } 
        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
    	    if (isPlaying)
    			pauseButton.setVisibility(View.VISIBLE);
    		else
    			pauseButton.setVisibility(View.GONE);
        } 
	}
	
	private boolean isDifferentFromLast(String html) {
	   	// Null counts as not different, so a null uri never triggers a fetch.
	   	boolean isDifferent = (html != null && !html.equals(lastBadHtml));
		return isDifferent;
	}

	boolean isFileCached(String uri) {
		// True only with a bound cache service, a non-empty uri and an existing file at the path
		// the service maps it to.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}
	
	private void savePlaylistState() {
    	// Stores the first visible row and its pixel offset (0 when the list has no children);
    	// updateListAdapter restores both with setSelectionFromTop.
    	int position = getListView().getFirstVisiblePosition();
    	View itemView = getListView().getChildAt(0);
    	int top = (itemView == null) ? 0 : itemView.getTop();
    	SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    	if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
		    	editor.putInt("listIndex", position);
		    	editor.putInt("listTop", top);
		    	// Player state and current track are written only when a playlist exists; commit
		    	// writes synchronously.
		    	if (playlist != null) {
			    	editor.putString("playerState", playlist.getPlayerState().name());
			    	editor.putInt("currentTrack", playlist.getCurrentIndex());
		    	}
		    	editor.commit();
	    	}
    	}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it to the list and clears it.
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
    	LifecycleHelper.onResume(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Bundle keys here must match those read back in onCreate.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Scroll offset is recorded only while the dialog is showing; otherwise the key is left
		// out and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				scrollY = sv.getScrollY();
				outState.putInt("TrackInfoScrollY", scrollY);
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
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
	
	private String getTypeName(int type) {
		// Maps the three RingtoneManager types to labels; any other value throws
		// IllegalArgumentException. Callers here pass only these three types.
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	private Intent createShareIntent() {
		Intent i = null;
		String nowPlayingText = "";
    	// Text sources in order: the service's now-playing text when it has a track (ignoring the
    	// no_track placeholder) plus the uri if shareable; else the playlist's current item;
    	// finally a listening_to line with the app name.
    	if (audioService != null) {
    		String trackTitle = null;
    		if (audioService.hasTrack()) {
    			trackTitle = audioService.getNowPlayingText();
                if (trackTitle != null && trackTitle.length() > 0 
                		&& !trackTitle.equals(getString(R.string.no_track))) {
            		nowPlayingText = getString(R.string.listening_to, trackTitle);
                }
                AudioItem item = audioService.getCurrentItem();
                if (item != null && item.shouldShareUri()) {
                	// For example, with title "Song" and a shareable uri "u" the text becomes the
                	// listening_to line for "Song", a space, then "u".
                	if (nowPlayingText.length() > 0)
                		nowPlayingText += " ";
                	nowPlayingText += item.getUri();
                }
    		} else if (playlist != null) {
        		int index = playlist.getCurrentIndex();
        		if (index != -1)
        			nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
    		}
    	} else if (playlist != null && playlist.getCurrentIndex() != -1) { 
			nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
    	}
		if (nowPlayingText.length() == 0) {
			nowPlayingText = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));
		}
		i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
		return i;
	}
	
	private void setAsRingtone(int index, int type) {
    	// External storage must report "mounted"; otherwise a toast names the requested type.
    	if ("mounted".equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
		    	AudioItem trackItem = null;
			    if (playlist.isValidIndex(index))
			    	trackItem = (AudioItem) playlist.getItem(index);
		    	if (trackItem != null) {
			    	// Live streams are refused, and so is the ringtone type on devices without a
			    	// phone radio; notification and alarm sounds do not need one.
			    	if (trackItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
								getTypeName(type)), Toast.LENGTH_LONG).show();
			    	} else if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			    	} else {
				    	// The work is handed to SetRingtoneService with the item, the playlist id
				    	// as its folder and the type; results come back as broadcasts to
				    	// SetRingtoneReceiver.
				    	Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
				    	ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", trackItem);
						ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
				    	ringtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
				    	startService(ringtoneIntent);
			    	}
		    	} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show(); 
		    	}
	    	} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show(); 
	    	}
    	} else {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
    				getTypeName(type)), Toast.LENGTH_LONG).show();
    	}
	}
	
	private boolean isPhoneAvailable() {
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	// A missing TelephonyManager counts as available; only PHONE_TYPE_NONE means no phone.
    	boolean isPhoneAvailable = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    	return isPhoneAvailable;
	}
	
    /**
     * Builds "title (album, artist, year)" from whichever extras are non-empty, adds the uri when
     * the item is shareable, and wraps the result in the listening_to string.
     */
    private String getNowPlayingText(AudioItem item) {
		String nowPlayingText;
		if (item != null) {
			String trackTitle = item.getTitle();
        	if (trackTitle != null && trackTitle.length() > 0) {
        		String showTitle = item.getAlbum();
        		String showSubtitle = item.getArtist();
        		String showDate = item.getYear();
        		boolean hasShowTitle = showTitle != null && showTitle.length() > 0;
        		boolean hasShowSubtitle = showSubtitle != null && showSubtitle.length() > 0;
        		boolean hasShowDate = showDate != null && showDate.length() > 0;
        		if (hasShowTitle || hasShowSubtitle || hasShowDate) {
        			// For example, title "T" with album "A" and year "Y" gives "T (A, Y)"; with
        			// only artist "R" it gives "T (R)".
        			nowPlayingText = trackTitle + " ("; 
        			if (hasShowTitle) {
        				nowPlayingText += showTitle;
        				if (hasShowSubtitle)
        					nowPlayingText += ", " + showSubtitle;
        				if (hasShowDate)
        					nowPlayingText += ", " + showDate;
        			} else if (hasShowSubtitle) {
        				nowPlayingText += showSubtitle;
        				if (hasShowDate)
        					nowPlayingText += ", " + showDate;
        			} else {
        				nowPlayingText += showDate;
        			}
        			nowPlayingText += ")";
        		} else {
        			nowPlayingText = trackTitle;
        		}
        		if (item.shouldShareUri()) {
        			if (nowPlayingText.length() > 0)
                		nowPlayingText += " ";
        			nowPlayingText += item.getUri();
        		}
        	} else {
    			// Without a title, the uri is used, or an empty string when there is none.
    			String mediaItem = item.getUri();
    			if (mediaItem != null && mediaItem.length() > 0)
    				nowPlayingText = item.getUri();
    			else
    				nowPlayingText = "";
        	}
		} else {
			// A null item still goes through listening_to, with an empty argument.
			nowPlayingText = "";
		}
		return getString(R.string.listening_to, nowPlayingText);
	}
	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	void setTrackInfo(AudioItem trackItem, TrackMetadata metadata) {
		// The empty-metadata case is detected by identity with TrackMetadata.empty(); only real
		// metadata adds the song title and the listener summary.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// The stream title and the current song title are separated by two line
				// separators.
				trackInfoTitle = trackItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = trackItem.getTitle();
			}
			// One line each: online or offline (status non-zero means online), current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackInfoTitle = trackItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always reset to empty, and the description comes from the
		// item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = trackItem.getDescription();
	}
	
	void showTrackInfo(AudioItem trackItem, TrackMetadata m) {
		// Clearing the task and pending item first keeps onSaveInstanceState from saving a fetch
		// that has already finished; the dialog switch is posted as TrackReadyRunnableAlt.
		infoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new TrackReadyRunnableAlt(this, trackItem, m));
		}
	}
	
	private void updateShuffleIndicator(ShuffleMode shuffleMode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
	    if (shuffleIndicator != null) {
	    	// Any mode other than SHUFFLE shows the off icon.
	    	switch (shuffleMode) {
		    case SEQUENTIAL: 
	    		shuffleIndicator.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
		    case SHUFFLE: 
	    		shuffleIndicator.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_shuffle_on));
	    		break;
	    	default: 
	    		shuffleIndicator.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	}
	    }
	}
	
	private void setShuffleMode(ShuffleMode mode, String message) {
		if (playlist != null) {
			// The local playlist takes the new mode and is reshuffled when it is SHUFFLE.
			playlist.setShuffleMode(mode);
			if (mode == ShuffleMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
    	Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(mode);
			// The service playlist is shuffled again only when there is no local playlist or its
			// order differs, so one already matching the freshly shuffled local playlist is left
			// as it is.
			if (mode == ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
    	}
    	updateShuffleIndicator(mode);
    	// The mode name is persisted, and getShuffleMode reads it back first; menu callers pass a
    	// null message, so no toast appears.
    	SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    	if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putString("PLAYLIST_MODE", mode.name());
	    		editor.commit();
	    	}
    	}
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
	    if (repeatIndicator != null) {
	    	switch (repeatMode) {
		    case OFF: 
	    		repeatIndicator.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
		    case ONE_TRACK: 
	    		repeatIndicator.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_repeat_one));
	    		break;
		    case ALL_TRACKS: 
	    		repeatIndicator.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_repeat_all));
	    		break;
	    	default: 
	    		repeatIndicator.setImageDrawable(getResources().
	    				getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	}
	    }
	}

	void updateIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	private void setRepeatMode(RepeatMode mode, String message) {
		// The mode goes to the service, the local playlist, the indicator and the preferences, in
		// that order.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
    	updateRepeatIndicator(mode);
    	SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    	if (prefs != null) {
	    	SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putString("REPEAT_MODE", mode.name());
	    		editor.commit();
	    	}
    	}
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    	if (prefs != null) {
    		// The stored name is parsed with valueOf, defaulting to OFF; an unknown stored name
    		// throws IllegalArgumentException.
    		repeatMode = RepeatMode.valueOf(prefs.
    				getString("REPEAT_MODE", RepeatMode.OFF.name()));
    	}
		// The fallback chain (playlist, then service, then OFF) is used only when
		// getSharedPreferences returns null.
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
    final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    	if (prefs != null) {
    		// Same scheme as getRepeatMode, with SEQUENTIAL as the default and fallback.
    		shuffleMode = ShuffleMode.valueOf(prefs.
    				getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
    	}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getShuffleMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			} else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
    	return shuffleMode;
	}
	
    final boolean isPlayingPlaylist() {
    	// True only when the service is bound, a playlist exists and the service holds the same
    	// playlist.
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

	private void playTrackAt(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// The item is read through the adapter, so the position must be a valid adapter index.
		AudioItem trackItem = (AudioItem) getListAdapter().getItem(position);
		if (trackItem != null) {
			if (audioService != null) {
				// Autoplay is switched off and an explicit play intent with the index is sent
				// instead.
				audioService.setPlaylist(playlist);
			    audioService.refresh();
	        	audioService.setAutoPlay(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, 
						this, audioService.getClass());
				serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
				startService(serviceIntent);
				// The title view is dropped so updateSeekBar fetches it and sets the new
				// now-playing text.
				trackTitleView = null;
				// When not bound, the same play intent is also used to bind; otherwise the
				// controls are refreshed at once.
				if (!serviceBound) {
				    bindRequested = true;
				    bindService(serviceIntent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
				    // Already bound, so refresh the controls directly
				    updateSeekBar();
				}
			}
		}
	}
	
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/** Defines callbacks for service binding, passed to bindService() */
	private ServiceConnection playerConnection = new PlaybackServiceConnectionAlt3(this);
	
	private ServiceConnection cacheConnection = new Audio145784CacheConnection(this);

	/**
	 * Runs Audio145784BlinkRunnable; started when playback is paused and stopped on any other
	 * state.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new Audio145784BlinkRunnable(this));
	/**
	 * Null until the service connection supplies it and again after onDestroy; every use checks
	 * for null first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;

	void updateListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once; later calls only swap its playlist so the list keeps
			// its adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145784));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restores the row and offset saved by savePlaylistState, defaulting to the top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE); 
			if (prefs != null) {
				int adapterIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView list = getListView();
				list.setSelectionFromTop(adapterIndex, listTop);
			}
			
			if (autoPlayPending && playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 plays when the service is stopped, or when
				// it is paused on another playlist. The flag is cleared after the first check with
				// a playlist and service, whether or not playback started.
				if (audioService.isStopped() || audioService.isPaused() && !isPlaying)
					playTrackAt(0);
				autoPlayPending = false;
			}
		}
	}

	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds a different object for the same playlist, its current
				// track is carried into the new playlist; a different playlist is left untouched
				// and the method returns.
				if (servicePlaylist != playlist) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it is valid in the new playlist and
					// points at the same item; otherwise the playing item is found by identity,
					// then by uri. For example, the service at index 3 playing X, with X at 5 in
					// the new list, gives index 5.
					if (index == -1 || !newPlaylist.isValidIndex(index)
							|| !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem trackItem = audioService.getCurrentItem();
						if (trackItem != null) {
							// Look the playing track up by item first, then by its uri
							index = newPlaylist.indexOf(trackItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(trackItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index still -1 after the lookup leaves the new playlist's current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied, and then the service always receives the new
				// playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	private void loadPlaylist(long maxAge) {
    	// The manager answers with PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which leads to
    	// expandPlaylist.
    	Intent playlistManagerIntent = new Intent("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.action.LOAD", null, 
				this, Audio145784_PlaylistManager.class);
    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145784_playlist.json");
    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(playlistManagerIntent);
	}

	public static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio145784 activity;
		
		public PlaylistManagerReceiver(Audio145784 activity) {
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Decided before activity.playlist is replaced: the service is updated only when
				// it has no playlist or holds the previous one.
				boolean updateServicePlaylist = (activity.audioService != null 
						&& (activity.audioService.getPlaylist() == null 
										|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				// Modes come from preferences so the loaded playlist does not override the user's
				// choice.
				RepeatMode repeatMode = activity.getRepeatMode(); // preserve repeat mode
				ShuffleMode shuffleMode = activity.getShuffleMode(); // preserve shuffle mode
				Playlist playlist = Audio145784_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					// Always update the list adapter
					activity.updateListAdapter(activity.getListView());
					activity.updateIndicators();
					// The loaded playlist is saved again right away, then the controls are
					// refreshed.
					activity.savePlaylist();
					if (updateServicePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.updateSeekBar();
	    			// A paused service starts the timer, so the current time blinks.
	    			if (activity.audioService != null 
	    					&& activity.isPlayingPlaylist()
	    					&& activity.audioService.getState() == PlayerState.Paused) {
	    				activity.startProgressTimer();
	    			}
				}
			} else if ("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// Nothing could be loaded, so the playlist is built again by expansion.
				activity.expandPlaylist();
			} else if ("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same sequence as for a load but without saving, since the manager saves after
				// expanding; the spinner is hidden even when no playlist came back.
				boolean updateServicePlaylist = (activity.audioService != null 
								&& (activity.audioService.getPlaylist() == null 
										|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
				RepeatMode repeatMode = activity.getRepeatMode(); // preserve repeat mode
				ShuffleMode shuffleMode = activity.getShuffleMode(); // preserve shuffle mode
				Playlist playlist = Audio145784_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					activity.syncServicePlaylist(activity.playlist);
					// Always update the list adapter
					activity.updateListAdapter(activity.getListView());
					activity.updateIndicators();
					if (updateServicePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				activity.hideRefreshProgress();
			} else if ("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.broadcast.ERROR".equals(action)) {
				// The status extra is parsed with PlaylistStatus.valueOf; only ERROR_EXPANDING
				// hides the spinner, and other statuses, like PLAYLIST_SAVED broadcasts, change
				// nothing.
				String err = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS");
				if (err != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(err);
					switch (status) {
					case ERROR_EXPANDING: 
						activity.hideRefreshProgress();
						break;
					default: 
						break;
					}
				}
			}
		}
	}
	
	final void savePlaylist() {
    	Intent playlistManagerIntent = new Intent("com.CyleRia.AghaniWarda.Audio145784.PlaylistManager.action.SAVE", null, 
				this, Audio145784_PlaylistManager.class);
    	playlistManagerIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145784_playlist.json");
    	// The playlist is published through the manager's static slot before the SAVE request
    	// starts, since the intent carries only the file name.
    	Audio145784_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(playlistManagerIntent);
	}

	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}
	
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

	private void stopProgressTimer() {
		// Ends the blinking (playing, preparing, stopped) and leaves the time visible; only once
		// the current time view has been found.
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private void startProgressTimer() {
		// Paused: the current time blinks.
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	private void resetSeekBar() {
		// Finds the seek bar if needed, zeroes it and shows "0:00".
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}
    
    public static class AudioServiceReceiver extends BroadcastReceiver {
    	
    	final Audio145784 activity;
    	
    	public AudioServiceReceiver(Audio145784 activity) {
    		super();
    		this.activity = activity;
    	}

    	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only react while this activity's playlist is the one being played
    		if (activity.isPlayingPlaylist()) {
    		    if ("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED".equals(action)) {
    		    	String state = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.STATE");
    		    	intent.getIntExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
    		    	// The state extra is parsed with PlayerState.valueOf; the player type extra is
    		    	// read but not used.
    		    	final PlayerState playerState = PlayerState.valueOf(state);

    			    switch (playerState) {
    		    	// Preparing shows the pause button, stops blinking and zeroes progress;
    		    	// Playing calls updateSeekBar, which schedules the progress updater; Paused
    		    	// starts blinking.
    		    	case Preparing:
    		    		if (activity.audioService != null) {
            		    	String statusText = activity.audioService.getNowPlayingText();
            		    	activity.setTrackTitle(statusText);
    			    	}
    		    		activity.updatePlayPauseButtons(true);
    		    		activity.stopProgressTimer();
    		    		if (activity.seekBar != null)
    		    			activity.seekBar.setProgress(0);
    		    		activity.setCurrentTimeText("0:00");
    		    		break;
    		    	case Playing:
    		    		activity.updateSeekBar();
    		    		activity.updatePlayPauseButtons(true);
    		    		activity.stopProgressTimer();
    		    		break;
    		    	case Paused:
    					activity.updatePlayPauseButtons(false);
    					activity.startProgressTimer();
    		    		break;
    		    	case Stopped:
    		    		activity.resetSeekBar();
    					activity.updatePlayPauseButtons(false);
    					activity.stopProgressTimer();
    	    	    	// On Stopped the title is cleared unless it already shows the no_track
    	    	    	// placeholder.
    	    	    	if (activity.statusText != null 
    	    	    			&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
    	    	            activity.setTrackTitle("");
    	    	    	}
    		    		break;
    		    	default:
    		    		break;
    		    	}
    			    // After any state change the list is redrawn so row indicators follow.
    			    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
    			    if (adapter != null)
    			    	adapter.notifyDataSetChanged();
    		    } else if ("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED".equals(action)) {
    		    	if (activity.seekBar != null) {
	    		    	// A missing position extra counts as 0.
	    		    	int secs = intent.getIntExtra("com.CyleRia.AghaniWarda.extra.SEEK_POSITION", 0);
	    		    	activity.seekBar.setProgress(secs);
	    		    	activity.setCurrentTimeText(TimeFormatter.format(secs));
    		    	}
    		    } else if ("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        	    	String nowPlayingText = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.NOW_PLAYING_TEXT");
        	    	// An empty text becomes the no_track placeholder; while stopped, other text is
        	    	// replaced by "" unless the title already shows the placeholder.
        	    	if (nowPlayingText == null || nowPlayingText.length() == 0) {
        	    		nowPlayingText = activity.getString(R.string.no_track);
        	    	} else if (activity.audioService != null 
        	    			&& activity.audioService.getState() == PlayerState.Stopped
        	    			&& activity.statusText != null 
        	    			&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
        	    		nowPlayingText = "";
        			}
    	    		activity.setTrackTitle(nowPlayingText);
    		    } else if ("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED".equals(action)) {
    		    } else if ("com.CyleRia.AghaniWarda.broadcast.ERROR".equals(action)) {
        	    	String message = null;
    		    	// Only a non-null error message replaces the title.
    		    	String mediaError = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");
    		    	if (mediaError != null)
    		    		message = mediaError;
    		    	if (message != null)
    		    		activity.setTrackTitle(message);
    		    }
    		}
		}
    }
    
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {

    	Audio145784 activity;

    	@Override
		public void onReceive(Context context, Intent intent) {
			// Cache updates are not acted upon
		}
	}

    public static class SetRingtoneReceiver extends BroadcastReceiver {
    	
    	final Audio145784 activity;
    	
    	public SetRingtoneReceiver(Audio145784 activity) {
    		super();
    		this.activity = activity;
    	}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both result actions are received, but the body only compares strings and leaves the
			// activity unchanged.
			if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
	
	private void showRefreshProgress() {
		// Without the menu item the request is remembered in refreshPending, which
		// onCreateOptionsMenu replays and onSaveInstanceState keeps.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		// Clears the spinner if the item exists and always drops any pending request.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}
	
	TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * Total and current time views are looked up lazily and cached; a missing view leaves the text
	 * unset.
	 */
	private void setTotalTimeText(String totalTimeText) {
		if (totalTimeView == null) {
    		totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
    		totalTimeView.setText(totalTimeText);
		}
	}

	final void setCurrentTimeText(String formattedTime) {
		if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
    		currentTimeView.setText(formattedTime);
		}
	}

	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new Audio145784ProgressUpdater(this);
	/**
	 * Cached title view; onStop and playTrackAt set it back to null so it is looked up again.
	 */
	private TextView trackTitleView;

}
