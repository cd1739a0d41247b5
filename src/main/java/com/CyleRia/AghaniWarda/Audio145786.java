/*
 * Screen that lists one playlist of audio tracks built from resource arrays and controls playback
 * through a bound AudioService. Playback state flows back as broadcasts, which three receivers
 * turn into calls on this activity's package-private fields and methods. The receivers are
 * registered in onStart and unregistered in onStop. Loading, expanding and saving the playlist are
 * sent as intents to Audio145786_PlaylistManager, and the results return through the playlist
 * manager receiver. Shuffle and repeat modes persist in a named preferences file, the list scroll
 * position in the activity's own preferences, and the track-info dialog state in the
 * instance-state bundle.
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
import android.widget.ListAdapter;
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

public class Audio145786 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Named preferences file holding PLAYLIST_MODE and REPEAT_MODE; list position and player state
	 * go to getPreferences instead.
	 */
	private static final String SHARED_PREFS_NAME = "com.CyleRia.AghaniWarda.AudioActivity";

	/**
	 * Instance-state keys: onSaveInstanceState writes each one (two of them only under a
	 * condition), and onCreate reads them back when a saved bundle exists.
	 */
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows home as up for the
	 * "list" screen.
	 */
	private static ThemeHelper homeUpChecker = new ThemeHelper();

	private static boolean defaultEnabled = true;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on that thread.
     */
    private final Handler uiHandler = new Handler();
    private boolean retainingConfiguration;
    /**
     * -1 means the theme has not been resolved yet; onCreate resolves it once.
     */
    int themeId = -1;
    private int lastRotation = -1;

	/**
	 * Package-private so the playlist manager receiver can replace it when a load or expansion
	 * finishes; it may be null until then.
	 */
	Playlist playlist;
    /**
     * Added to list positions to get playlist indices; context-menu item ids hold the raw list
     * position, and onContextItemSelected adds this offset to them.
     */
    private int playlistOffset;
	/**
	 * Set in onCreate from the resource arrays; when true, onStop saves the playlist and onRestart
	 * reloads or re-expands it.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Null until onCreateOptionsMenu runs, and also when the menu has no refresh action.
	 */
	private MenuItem refreshItem;
	/**
	 * startProgressWhenReady remembers a spinner request made while refreshItem was null and is
	 * replayed by onCreateOptionsMenu; needRefreshAction decides whether the refresh action stays
	 * in the menu.
	 */
	private boolean startProgressWhenReady, needRefreshAction;

	/**
	 * Kept across recreation; when true, onCreate loads the playlist with a zero max age.
	 */
	boolean showingTrackInfo;

	/**
	 * Track-info dialog contents: setTrackInfo fills them, onPrepareDialog shows them, and the
	 * instance-state bundle keeps them.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info the getting-info dialog is fetching; onPrepareDialog reads it, and
	 * postTrackInfo, onDestroy or an asset open failure clear it.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running info fetch; onDestroy cancels it.
	 */
	InfoTask trackInfoTask;

    /**
     * Created with the track-info dialog; onPrepareDialog and onSaveInstanceState both skip their
     * dialog work while it is null.
     */
    private View trackInfoView;
	private android.os.AsyncTask cacheStateTask;
    /**
     * A URL equal to this value is not fetched again; isNewHtml compares against it. volatile
     * makes a write from any thread visible to that main-thread read.
     */
    volatile String lastBadHtml;

    private ImageView backgroundImage;
	private Audio145786$PlaylistManagerReceiver playlistManagerReceiver;

	private StreamType playerType = StreamType.STREAM;
	private Audio145786$SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Controls are found lazily and cached. seekBar and timeCurrent are package-private for the
	 * service receiver, and onStop drops seekBar and trackTitle so the next lookup finds fresh
	 * views.
	 */
	private ImageButton playButton, pauseButton;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitle;
	/**
	 * Last text given to setTrackTitle, kept even when no title view exists, and saved so onCreate
	 * can restore it.
	 */
	String statusText;

	/**
	 * Null means there is no bound service; onDestroy clears it, and the receivers read it
	 * directly.
	 */
	AudioService audioService;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	/**
	 * bindRequested blocks a second bindService while one is pending; onStop clears both flags
	 * after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	private Audio145786$AudioServiceReceiver audioReceiver;
	/**
	 * These flags gate the context-menu entries and the options-menu share action; all of them
	 * start enabled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * One Toast is reused, so a new mode message replaces the text of the previous one.
	 */
	private Toast toast = null;

	boolean blinkVisible = false;

	/**
	 * Set by onSaveInstanceState and onRestoreInstanceState; onResume applies it to the list once
	 * and clears it.
	 */
	private Parcelable savedListState;

	private ServiceConnection audioConnection = new ServiceConnectionLegacyPlaylist(this);
	private ServiceConnection cacheConnection = new ServiceConnectionLegacyCache(this);

	/**
	 * Paused broadcasts start this timer, and the other player states stop it.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkLegacyRunnable(this));
    /**
     * Posted to the seek bar one second after updateSeekBar while the service is playing.
     */
    Runnable progressUpdater = new Audio145786ProgressUpdater(this);

    /**
     * Builds a one-line description of a track: the title, then any artist, album and year in
     * parentheses, then the URI when the item asks for it to be shared. For example, title "Song",
     * artist "A", no album and year "1999" give "Song (A, 1999)". Without a title the URI alone is
     * used. A null track leaves the display empty.
     */
    private String buildNowPlayingText(AudioItem track) {
		String display = "";
		if (track != null) {
			// If there is a title, include artist, album, and year info if available
			String title = track.getTitle();
			// Empty strings count as missing, and without a title no parentheses are built at all.
			if (title != null && title.length() > 0) {
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					StringBuilder builder = new StringBuilder();
					builder.append(title);
					builder.append(" (");

					// Parts keep the fixed order artist, album, year, joined by ", "; for example,
					// album "B" and year "2001" with no artist give "(B, 2001)".
					if (hasArtist) {
						builder.append(artist);
						if (hasAlbum) {
							builder.append(", ");
							builder.append(album);
						}
						if (hasYear) {
							builder.append(", ");
							builder.append(year);
						}
					}
					else if (hasAlbum) {
						builder.append(album);
						if (hasYear) {
							builder.append(", ");
							builder.append(year);
						}
					}
					else if (hasYear) {
						builder.append(year);
					}

					builder.append(')');
					display = builder.toString();
					title = display;
				}
				display = title;
				if (track.shouldShareUri()) {
					if (display.length() > 0)
						display += ' ';
					display += track.getUri();
				}
			}
			else {
				// If no title exists, just use the URL
				String url = track.getUri();
				if (url != null && url.length() > 0)
					display = track.getUri();
			}
		}

		// The display text is the format argument of listening_to, so even a null track yields
		// that string, with an empty argument.
		return this.getString(R.string.listening_to, display);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// LifecycleHelper is told before the framework handles back.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
            if (id == R.id.play) {
				// The service gets this playlist before the play intent, so TRACK_INDEX refers to
				// this playlist; with no playlist, index 0 is sent.
				if (audioService != null) {
					audioService.setPlaylist(this.playlist);
                    audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					if (playlist != null)
						intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", playlist
								.getCurrentIndex());
					else
						intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", 0);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				// When the service plays this playlist, it moves tracks itself; otherwise only the
				// local cursor moves and the rows redraw, without starting playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between its two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF, and each step shows a toast.
				ShuffleMode shuffleMode = getShuffleMode();
				if (shuffleMode == ShuffleMode.SEQUENTIAL)
					setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box) {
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
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids are list positions set in onCreateContextMenu; -1 goes to the superclass. The
        // group picks the action: 14–15 play, 16 pause, 17 stop, 18 rewind, 19 delete the cached
        // file, 1–3 set a system sound, 4 share, 11–12 download with or without autoplay, 13
        // cancel a download, 6 track info.
        int id = item.getItemId();
		if (id != -1) {
			int index = playlistOffset + id;
			int groupId = item.getGroupId();
			switch (groupId) {
			case 14:
			case 15:
				playTrack(index);
				return true;
			case 16: {
				// Pause only when the row is the service's current track in the same playlist;
				// autoplay is switched off first.
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
										&& playlist.isCurrentIndex(index);

						if (isCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(intent);
					}
				}
				// Each handled group returns true even when nothing happened, so the superclass
				// never sees it.
				return true;
			}
			case 17: {
				if (audioService != null && playlist != null) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index);

					if (isCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				return true;
			}
			case 18: {
				// Rewind: for the current track the player seeks to 0; for any row with a cache
				// service, the cache progress of its URI goes to 0. Rows redraw only when one of
				// these happened.
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist())
										&& playlist.isCurrentIndex(index);

					boolean refreshFlag = false;
					if (isCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null)
							cacheService.setProgress(playlist.getItemUri(index), 0);

						refreshFlag = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getItemUri(index), 0);
						refreshFlag = true;
					}

					if (refreshFlag) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				return true;
			}
			case 19: {
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						// A bound cache service deletes the file directly; otherwise a DELETE
						// intent starts the cache service with the URI.
						if (cacheService != null) {
							cacheService.deleteCachedFile(item1.getUri());
						}
						else {
							Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item1.getUri());
							startService(intent);
						}
					}
				}
				return true;
			}
			case 1:
				if (ringtoneEnabled)
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				return true;
			case 2:
				if (notificationEnabled)
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				return true;
			case 3:
				if (alarmEnabled)
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				return true;
			case 4: {
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
							String nowPlayingText = buildNowPlayingText(item1);

							if (nowPlayingText.length() == 0)
								nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
								.show();
					}

					if (intent != null)
						startActivity(intent);
				}
				return true;
			}
			case 11: {
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					// Only cacheable items that are not live streams can be downloaded. The bound
					// service is used directly when present; otherwise a DOWNLOAD intent carries
					// the URI and the autoplay flag.
					if (item1 != null && item1.isCacheable()
							&& !item1.getTrackType().isLiveStream()) {
						if (cacheService != null)
							cacheService.requestDownload(item1.getUri(), false, true);
						else {
							Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item1.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				return true;
			}
			case 12: {
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null && item1.isCacheable()
							&& !item1.getTrackType().isLiveStream()) {
						if (cacheService != null)
							cacheService.requestDownload(item1.getUri(), false, false);
						else {
							Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", item1.getUri());
							intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				return true;
			}
			case 13: {
				if (playlist != null && cacheService != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						cacheService.cancelDownload(item1.getUri());
					}
				}
				return true;
			}
			case 6: {
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						boolean getFullMetadata = track.getTrackType().isLiveStream();
						// pendingTrackItem must be set before showDialog, because onPrepareDialog
						// starts the fetch for it.
						pendingTrackItem = track;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				return true;
			}
			}
		}

		return super.onContextItemSelected(item);
	}

	private boolean isNewHtml(String html) {
		// Null never counts as new; with lastBadHtml "a", URL "a" gives false and URL "b" gives
		// true.
		return html != null && !html.equals(lastBadHtml);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The control strip is inflated from a ViewStub. NO_ID keeps the inflated root's own id,
		// and a failed inflate hides the stub.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(android.view.View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
				stub.setVisibility(View.GONE);
            } else {
				TextView title = (TextView)inflated.findViewById(R.id.track_title);
				if (title != null) {
					// An unparseable colour leaves the title's default colour.
					try {
						int color = ColorParser.parse("#bebebe");
                        title.setTextColor(color);
					}
					catch (IllegalArgumentException ex) {
					}
				}
			}
		}

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if (button != null)
			button.setOnClickListener(this);
		button = (ImageButton)findViewById(R.id.next);
		if (button != null)
			button.setOnClickListener(this);
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null)
			box.setOnClickListener(this);
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null)
			box.setOnClickListener(this);

		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId(this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145786_background_image);
		}

		// Instance state is restored before the playlist setup below, because showingTrackInfo and
		// pendingTrackItem choose the load's max age.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
            String html = "got mLastBad7Html: " + lastBadHtml;
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null)
				setTrackTitle(statusText);

			startProgressWhenReady = savedInstanceState.getBoolean(START_PROGRESS_KEY);
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

		// Auto-play is attempted only on a fresh start, not after recreation; refreshList performs
		// it.
		boolean syncToAudioService = savedInstanceState == null;
		this.autoPlayPending = syncToAudioService;

		// When the manager is idle, an expandable playlist is loaded from its saved file, with max
		// age 0 if track info is needed and otherwise 1000*60*60*24 = 86,400,000 ms, one day. A
		// playlist that cannot be expanded is built at once from the resource arrays.
		if (!Audio145786_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio145786_track_types, R.array.Audio145786_track_files);
			if (playlistIsExpandable) {
				this.needRefreshAction = true;
				boolean getFullMetadata = showingTrackInfo || pendingTrackItem != null;
				loadPlaylist(getFullMetadata ? 0l : 1000l * 60 * 60 * 24);
                } else {
				playlist = new PlaylistBuilder(this)
						.setName("Audio145786/playlist_609341_499528_145786")
						.setTracks(this, R.array.Audio145786_track_files, R.array.Audio145786_track_titles,
								R.array.Audio145786_track_descriptions, R.array.Audio145786_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setShuffleMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

				refreshList(listView);
			}
		}
		else {
			// The manager is busy, so no new request is sent; its result arrives through the
			// playlist manager receiver, and the spinner shows if it is expanding.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio145786_track_types,
						R.array.Audio145786_track_files);
				this.needRefreshAction = playlistIsExpandable;
			}
			if (Audio145786_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		// Volume keys adjust the music stream while this screen is showing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		ActionBarHelper.init(this);

		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Entries use the raw list position as item id, and onContextItemSelected adds
		// playlistOffset. Only groups 6, 1, 2, 3 and 4 are added here.
		int index = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(index)) {

			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6,
						info.position, ContextMenu.NONE, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs a phone radio, as hasPhoneService reports.
			if (ringtoneEnabled && hasPhoneService())
				menu.add(1, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, ContextMenu.NONE,
						R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
        switch (id) {
		case DIALOG_ABOUT:
			dlg = AboutDialogs.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO: {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads its
			// scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new Audio145786DialogOkListener(this))
					.setOnCancelListener(new Audio145786DialogCancelListener(this))
					.create();
			break;
		}
		case DIALOG_GETTING_TRACK_INFO: {
			// Indeterminate spinner shown while the fetch started by onPrepareDialog runs.
			ProgressDialog pdlg = new ProgressDialog(this);
			dlg = pdlg;
			pdlg.setMessage(getString(R.string.getting_track_info));
			pdlg.setIndeterminate(true);

			pdlg.setOnCancelListener(new Audio145786LoadingCancelListener(this));
			break;
		}
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = this.getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built from the playback state at the time the menu is
		// created.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    shareProvider.setShareIntent(intent);
                }
            }
        }
        else
            menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh action stays only when needRefreshAction is set; a spinner requested earlier
		// is shown now that refreshItem exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
				showProgressIndicator();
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

		// Cancel a track info task that is still running.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// References to the pending item, the service and the background drawable are dropped at
		// teardown.
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			//noinspection deprecation
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = playlistOffset + position;
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
		boolean refreshFlag = false;
		if (id == R.id.refresh) {
			// Scroll position and player state are saved before the playlist is rebuilt.
			savePlaybackState();
			expandPlaylist();
			refreshFlag = true;
        } else if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			refreshFlag = true;
		}
		else if (id == R.id.share) {
			Intent intent = buildShareIntent();
			startActivity(intent);
			refreshFlag = true;
		}
		else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS,  null);

				refreshFlag = true;
			}
		}
		else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);

				refreshFlag = true;
			}
		}
		else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);

				refreshFlag = true;
			}
		}
		else if (id == R.id.shuffle_mode_off) {
			// Shuffle entries leave refreshFlag false, so the return value comes from
			// ActionBarHelper or the superclass.
			setShuffleMode(ShuffleMode.SEQUENTIAL, null);
    	}
		else if (id == R.id.shuffle_mode_on) {
			setShuffleMode(ShuffleMode.SHUFFLE, null);
    	}
		else if (id == R.id.goto_current_track) {
			// goto_current_track always shows the "no current track" toast.
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			refreshFlag = true;
		}

		// Returns true when the item was handled here; otherwise ActionBarHelper and then the
		// superclass get a chance.
		return refreshFlag || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Saves scroll position and player state each time the screen leaves the foreground.
		savePlaybackState();
		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg) {
		super.onPrepareDialog(id, dlg);

        if (id == DIALOG_TRACK_INFO) {
			// Each optional field below shows its heading, line and text when non-empty and hides
			// all three otherwise; the title falls back to the "no title" string.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					}
					else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				View labelViewArtist = trackInfoView.findViewById(R.id.artist_heading);
				View lineViewArtist = trackInfoView.findViewById(R.id.artist_line);
				TextView valueTextArtist = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (labelViewArtist != null)
						labelViewArtist.setVisibility(View.VISIBLE);
					if (lineViewArtist != null)
						lineViewArtist.setVisibility(View.VISIBLE);
					if (valueTextArtist != null) {
                        valueTextArtist.setText(trackInfoArtist);
						valueTextArtist.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (labelViewArtist != null)
						labelViewArtist.setVisibility(View.GONE);
					if (lineViewArtist != null)
						lineViewArtist.setVisibility(View.GONE);
					if (valueTextArtist != null)
						valueTextArtist.setVisibility(View.GONE);
				}

				View labelViewAlbum = trackInfoView.findViewById(R.id.album_heading);
				View lineViewAlbum = trackInfoView.findViewById(R.id.album_line);
				TextView valueTextAlbum = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (labelViewAlbum != null)
						labelViewAlbum.setVisibility(View.VISIBLE);
					if (lineViewAlbum != null)
						lineViewAlbum.setVisibility(View.VISIBLE);
					if (valueTextAlbum != null) {
                        valueTextAlbum.setText(trackInfoAlbum);
						valueTextAlbum.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (labelViewAlbum != null)
						labelViewAlbum.setVisibility(View.GONE);
					if (lineViewAlbum != null)
						lineViewAlbum.setVisibility(View.GONE);
					if (valueTextAlbum != null)
						valueTextAlbum.setVisibility(View.GONE);
				}

				View labelViewYear = trackInfoView.findViewById(R.id.year_heading);
				View lineViewYear = trackInfoView.findViewById(R.id.year_line);
				TextView valueTextYear = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (labelViewYear != null)
						labelViewYear.setVisibility(View.VISIBLE);
					if (lineViewYear != null)
						lineViewYear.setVisibility(View.VISIBLE);
					if (valueTextYear != null) {
                        valueTextYear.setText(trackInfoYear);
						valueTextYear.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (labelViewYear != null)
						labelViewYear.setVisibility(View.GONE);
					if (lineViewYear != null)
						lineViewYear.setVisibility(View.GONE);
					if (valueTextYear != null)
						valueTextYear.setVisibility(View.GONE);
				}

				View labelViewShoutcast = trackInfoView.findViewById(R.id.shoutcast_heading);
				View lineViewShoutcast = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView valueTextShoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (labelViewShoutcast != null)
						labelViewShoutcast.setVisibility(View.VISIBLE);
					if (lineViewShoutcast != null)
						lineViewShoutcast.setVisibility(View.VISIBLE);
					if (valueTextShoutcast != null) {
						valueTextShoutcast.setText(trackInfoShoutcast);
						valueTextShoutcast.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (labelViewShoutcast != null)
						labelViewShoutcast.setVisibility(View.GONE);
					if (lineViewShoutcast != null)
						lineViewShoutcast.setVisibility(View.GONE);
					if (valueTextShoutcast != null)
						valueTextShoutcast.setVisibility(View.GONE);
				}

				View labelViewDescription = trackInfoView.findViewById(R.id.description_heading);
				View lineViewDescription = trackInfoView.findViewById(R.id.description_line);
				TextView valueTextDescription = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (labelViewDescription != null)
						labelViewDescription.setVisibility(View.VISIBLE);
					if (lineViewDescription != null)
						lineViewDescription.setVisibility(View.VISIBLE);
					if (valueTextDescription != null) {
                        valueTextDescription.setText(trackInfoDescription);
						valueTextDescription.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scrolling is posted to the view's message queue instead of running
							// inline.
							scrollView.post(new Audio145786ScrollToPosition(this, scrollView));
						}
					}
				}
				else {
					if (labelViewDescription != null)
						labelViewDescription.setVisibility(View.GONE);
					if (lineViewDescription != null)
						lineViewDescription.setVisibility(View.GONE);
					if (valueTextDescription != null)
						valueTextDescription.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				// Live streams fetch server metadata, but only when the URL differs from
				// lastBadHtml. A repeat URL posts empty metadata instead.
				boolean getFullMetadata = item.getTrackType().isLiveStream();
				if (getFullMetadata) {
					String url = item.getUri();
					boolean newHtml = isNewHtml(url);
					if (newHtml) {

						Audio145786ItemLoadListener resultHandler = new Audio145786ItemLoadListener(this, item);
						MetadataFetchTask fetchTask = new MetadataFetchTask(resultHandler);
						trackInfoTask = fetchTask;
                         pendingTrackItem = item;
						fetchTask.execute(item.getUri());
					}
					else {
						// setTrackInfo treats TrackMetadata.empty() like null: title only, with a
						// blank server summary.
						postTrackInfo(item, TrackMetadata.empty());
					}
				}
				else {
					pendingTrackItem = item;
					Audio145786InfoLoadListener listener = new Audio145786InfoLoadListener(this, item);
					// Assets are opened through an AssetFileDescriptor, with the playlist id as a
					// folder prefix when it is non-empty: id "p" and URI "a.mp3" give "p/a.mp3".
					if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						try {
							String assetPath = item.getUri();
							String folder = playlist != null ? playlist.getId() : null;
							if (folder != null && !"".equals(folder))
								assetPath = folder + '/' + assetPath;
							AssetFileDescriptor descr = getAssets().openFd(assetPath);
							task.execute(descr);
						}
						catch (IOException ex) {
							// If the asset cannot be opened, the fetch state is cleared and
							// Audio145786ItemInfoDisplayer is posted with the item alone.
							ex.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;

							if (uiHandler != null) {
								uiHandler.post(new Audio145786ItemInfoDisplayer(this, item));
							}
						}
					}
                     else {
						// Other items are read from their URI by StreamFetchTask.
						StreamFetchTask task = new StreamFetchTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// With no pending item, an error toast runnable is posted instead of a fetch.
				if (uiHandler != null)
					uiHandler.post(new Audio145786TrackInfoErrorToast(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored shuffle and repeat modes; an unknown
		// repeat mode checks "off".
		MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
		if (subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
				ShuffleMode shuffleMode = getShuffleMode();
				int id;
				if (shuffleMode == ShuffleMode.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				}
				else {
					id = R.id.shuffle_mode_on;
				}
				subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null)
					subMenuItem.setChecked(true);
			}
		}
		subMenuItem = menu.findItem(R.id.repeat_mode);
		if (subMenuItem != null) {
			SubMenu subMenu = subMenuItem.getSubMenu();
			if (subMenu != null) {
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
				subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null)
					subMenuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Re-syncs an expandable playlist with the manager: an EXPANDED status re-expands it, and
		// a SAVED one reloads the file with a one-day max age of 86,400,000 ms.
		if (playlistIsExpandable) {
			LifecycleHelper.onRestart();

			PlaylistStatus status = Audio145786_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(1000l * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);

		// Stored under "listState" by onSaveInstanceState.
		savedListState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once, then cleared.
		if (savedListState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets the flag.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The list state goes both into the bundle and into savedListState, so a resume without
		// recreation also reapplies it.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackItem != null) {
			outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
		}
		outState.putString(LAST_BAD7_HTML_KEY, lastBadHtml);
		outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

		// The scroll offset is taken from the live dialog only while it is showing; otherwise the
		// key is left out and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}

		outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		outState.putBoolean(START_PROGRESS_KEY, startProgressWhenReady);
		outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistIsExpandable);
		outState.putString(STATUS_TEXT_KEY, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

		Context context = this;
		playerType = PodcastPreferences.getStreamType(context);

		// Binds once per start; the flags stop a second request while a bind is pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when null; onStop unregisters and nulls
		// them, so each start registers each receiver once.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
			filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio145786$AudioServiceReceiver(this);
            if (audioReceiver != null)
				this.registerReceiver(audioReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio145786$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				this.registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			filter.addAction("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver =
					new Audio145786$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				this.registerReceiver(playlistManagerReceiver, filter);
		}

		// Brings the seek bar and buttons up to date with what the service is doing now.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable playlist unless the manager is already saving or expanding.
		if (playlistIsExpandable && !Audio145786_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheStateTask != null) {
			// cancel(true) lets the running task be interrupted.
			cacheStateTask.cancel(true);
			cacheStateTask = null;
		}

		if (serviceBound) {
			// Unbinding only when bound keeps unbindService from throwing for a connection that is
			// not registered.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Each receiver is unregistered only when non-null, because unregisterReceiver throws for
		// one that is not registered.
		if (audioReceiver != null) {
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null) {
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			this.unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so the next lookup finds them again.
		trackTitle = null;
		seekBar = null;

		hideProgressIndicator();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

    /**
     * True only for a fresh start; refreshList clears it once a service is available, so a call
     * made earlier leaves it pending.
     */
    boolean autoPlayPending;

    /**
     * Checks, in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and ringtones have a phone radio; each failure shows its own
     * toast. On success, SetRingtoneService gets the item, the playlist id and the sound type, and
     * it answers through the ringtone receiver.
     */
    private void setAsSound(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			Playlist thePlaylist = this.playlist;
			if (thePlaylist != null) {
				AudioItem item = null;
				// An invalid index leaves item null, which leads to the "could not get selected
				// item" toast.
				if (thePlaylist.isValidIndex(index)) {
					item = thePlaylist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", thePlaylist.getId());
						intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

    /**
     * Asks the manager to load the saved JSON playlist if it is no older than the given age. The
     * answer is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter triggers expansion.
     */
    private void loadPlaylist(long maxFileAgeInMillisecs) {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.action.LOAD",
				null, this, Audio145786_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145786_playlist.json");
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxFileAgeInMillisecs);
		startService(intent);
	}

	/**
	 * The first call creates the adapter; later calls swap the playlist into the existing
	 * PlaylistAdapter. The scroll position saved by savePlaybackState is then restored, and a
	 * pending auto-play runs.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			ListAdapter adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio145786);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
                if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
            }

			SharedPreferences saved = getPreferences(Context.MODE_PRIVATE);
			if (saved != null) {
				// listIndex and listTop come from savePlaybackState; on a first run both default
				// to 0, the top of the list.
				int index = saved.getInt("listIndex", 0);
				int offset = saved.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(index, offset);
			}

			if (autoPlayPending && playlist != null) {
				AudioService service = this.audioService;
				if (service != null) {
					boolean playerPlaylistMatches = playlist.isSamePlaylist(service.getPlaylist());
					// Example: a service paused on another playlist starts track 0 of this one, a
					// service paused on this playlist stays paused, and a stopped service always
					// starts track 0.
					if (service.isStopped() || (service.isPaused() && !playerPlaylistMatches))
						playTrack(0);
					// Cleared only after a service was seen, so a call made before binding tries
					// again on the next refresh.
					autoPlayPending = false;
				}
			}
		}
	}

	// Fills the track info fields from the item and, for a live stream, its server metadata.
	void setTrackInfo(AudioItem item, TrackMetadata metadata) {
		// Non-empty metadata puts the stream's song title below the item title after a blank line
		// and builds a five-line server summary (status, listeners, peak, maximum, bitrate);
		// status 0 reads as offline. Artist, album and year are always blank.
		if (metadata != null && metadata != TrackMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();

			// The current-listeners line takes two arguments, current and unique counts; the peak,
			// maximum and bitrate lines take one each.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * False without a cache service or a URL; otherwise true only when the cache file for the URL
	 * exists on disk.
	 */
	boolean isCached(String url) {
		return cacheService != null && url != null && url.length() > 0
				&& new File(cacheService.getFilePath(url)).exists();
	}

	/**
	 * Clears the fetch state before posting, so onSaveInstanceState stops saving the item once its
	 * result is in.
	 */
	void postTrackInfo(AudioItem item, TrackMetadata metadata) {
		pendingTrackItem = null;
        trackInfoTask = null;
        ShowTrackLegacyRunnable runnable = new ShowTrackLegacyRunnable(this, item, metadata);
        if (uiHandler != null)
			uiHandler.post(runnable);
	}

	// Hands a freshly loaded playlist to the service, keeping the service's current track where the playlists match.
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service playlist, the new one is handed over unchanged; if the service already
		// holds this activity's playlist object, no index matching is done.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (servicePlaylist != playlist) {
					// A service playlist that is not the activity's own and does not match the
					// new one keeps playing unchanged.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					// The service's index is kept when it still names the service's current item;
					// otherwise the item is searched for directly and then by URI. For example, a
					// service at index 3 on item X, with X at index 5 in the new playlist, gives
					// 5.
					int index = servicePlaylist.getCurrentIndex();
					// Index -1 means the service has no current track; a valid index whose item
					// differs from the service's current item also triggers the search.
					if (index == -1 || !newPlaylist.isValidIndex(index) || !AudioItem.isSame(newPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();
						if (audioItem != null) {
							index = newPlaylist.indexOf(audioItem);
							if (index == -1) {
								// Falls back to matching by URI when the item itself is not found.
								index = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The new playlist takes the service's player state before it replaces the
				// service's playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void updateShuffleIndicator(ShuffleMode shuffleMode) {
		ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
		if (view != null) {
			switch (shuffleMode) {
            case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's and the service's playlist, updates the icon and
	 * stores the mode's name under PLAYLIST_MODE.
	 */
	private void setShuffleMode(ShuffleMode shuffleMode, String identifier) {

			Playlist currentPlaylist = this.playlist;
			if (currentPlaylist != null) {
				currentPlaylist.setShuffleMode(shuffleMode);
				if (shuffleMode == ShuffleMode.SHUFFLE) {
					currentPlaylist.shuffle();
				}
			}

			currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
			if (currentPlaylist != null) {
				currentPlaylist.setShuffleMode(shuffleMode);
				// The service's playlist is shuffled only when it is not the same playlist as the
				// activity's, which was already shuffled above.
				if (shuffleMode == ShuffleMode.SHUFFLE && (this.playlist != null? !currentPlaylist.isSamePlaylist(playlist) : true)) {
					currentPlaylist.shuffle();
				}
			}

			updateShuffleIndicator(shuffleMode);

			SharedPreferences savedPrefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			if (savedPrefs != null) {
				SharedPreferences.Editor editor = savedPrefs.edit();
				if (editor != null) {
					editor.putString("PLAYLIST_MODE", shuffleMode.name());
					// commit writes before returning.
					editor.commit();
				}
			}

			if (identifier != null && identifier.length() > 0) {
				showToast(identifier);
			}

	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (repeatMode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Same pattern for repeat: service, activity playlist, icon, REPEAT_MODE preference, then an
	 * optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String identifier) {
			if (audioService != null)
				audioService.setRepeatMode(repeatMode);
			if (playlist != null)
				playlist.setRepeatMode(repeatMode);

			updateRepeatIndicator(repeatMode);

			SharedPreferences savedPrefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			if (savedPrefs != null) {
				SharedPreferences.Editor editor = savedPrefs.edit();
				if (editor != null) {
					editor.putString("REPEAT_MODE", repeatMode.name());
					editor.commit();
				}
			}

			if (identifier != null && identifier.length() > 0) {
				showToast(identifier);
			}

	}

	/**
	 * Pause shows and play hides only when smartEnable is true and the service plays this
	 * playlist; in every other case play shows and pause hides.
	 */
	void updatePlayPauseButtons(boolean smartEnable) {
		boolean isThisPlaylist = smartEnable && isPlayingThisPlaylist();

        ImageButton imageButton = playButton;
		if (imageButton == null) {
			imageButton = (ImageButton)findViewById(R.id.play);
            playButton = imageButton;
		}
        if (imageButton != null) {
			if (isThisPlaylist) {
				imageButton.setVisibility(View.GONE);
			}
			else {
				imageButton.setVisibility(View.VISIBLE);
			}
		}
        imageButton = pauseButton;
		if (imageButton == null) {
			imageButton = (ImageButton)findViewById(R.id.pause);
            pauseButton = imageButton;
		}
        if (imageButton != null) {
			if (isThisPlaylist) {
				imageButton.setVisibility(View.VISIBLE);
			}
			else {
				imageButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the cursor, hands the whole playlist to the service and sends a play intent with the
	 * index. getListAdapter() must be non-null here. Clearing trackTitle makes the next
	 * updateSeekBar refresh the title from the service.
	 */
	private void playTrack(final int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The adapter's row at index is the track; a null row skips playback, although the cursor
		// has already moved.
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {

				audioService.setPlaylist(playlist);
                audioService.refresh();
				audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null,
						this, audioService.getClass());

				intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);

				startService(intent);
                trackTitle = null;

				// Binds with the same intent when no service is bound; otherwise the seek bar is
				// refreshed at once.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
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

    private String getRingtoneTypeName(int ringtoneType) {
		String ringtoneName = null;
		// Only the three RingtoneManager types are accepted; any other throws
		// IllegalArgumentException.
		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			ringtoneName = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			ringtoneName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtoneName = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneName;
	}

	private void setTotalTime(String time) {
		if (timeTotal == null)
			timeTotal = (TextView)findViewById(R.id.time_total);
		if (timeTotal != null)
			timeTotal.setText(time);
	}

	final void setCurrentTime(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Builds an empty named playlist, publishes it as the manager's current playlist and sends the
	 * resource-array ids so the manager fills and saves it; the result arrives as
	 * PLAYLIST_EXPANDED. The spinner shows meanwhile, and a null build shows an error and redraws
	 * the existing list.
	 */
	final void expandPlaylist() {

		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio145786_PlaylistManager.class);
		Playlist thePlaylist = new PlaylistBuilder(this)
				.setName("Audio145786/playlist_609341_499528_145786")
				.setSource(PlaylistSource.AUTOMATIC)
				.setShuffleMode(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();

		if (thePlaylist != null) {
			Audio145786_PlaylistManager.setCurrentPlaylist(thePlaylist);

			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio145786_track_files);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio145786_track_titles);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio145786_track_descriptions);
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio145786_track_types);

			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
					"Audio145786_playlist.json");
			intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showProgressIndicator();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Prefers the service's now-playing text, unless it is the "no track" string, plus the URI
	 * when the item is shareable. Otherwise it uses the activity's current item through
	 * buildNowPlayingText, and if the text is still empty, the app name in the listening_to
	 * string.
	 */
	private Intent buildShareIntent() {
		String nowPlayingText = "";

		// hasTrack guards the service branch; the playlist branch needs a current index other than
		// -1.
		if (audioService != null && audioService.hasTrack()) {
            String name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0 && !name
					.equals(getString(R.string.no_track)))
                nowPlayingText = getString(R.string.listening_to, name);

			AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (nowPlayingText.length() > 0)
					nowPlayingText += ' ';
                nowPlayingText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(item);
		}
		
		if (nowPlayingText.length() == 0)
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return intent;
	}

	/**
	 * The stored name wins, with SEQUENTIAL as default; valueOf throws if the stored name is no
	 * ShuffleMode. The playlist and service are consulted only when the preferences object is
	 * null.
	 */
	final ShuffleMode getShuffleMode() {
		ShuffleMode shuffleMode = null;
		SharedPreferences savedPrefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (savedPrefs != null) {
			shuffleMode = Enum.valueOf(ShuffleMode.class, savedPrefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
		}

		if (shuffleMode == null) {
			if (playlist != null)
				shuffleMode = playlist.getShuffleMode();
			else if (audioService != null) {
				shuffleMode = audioService.getShuffleMode();
			}
			else {
				shuffleMode = ShuffleMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	/**
	 * Same lookup as getShuffleMode, using REPEAT_MODE with OFF as the default.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences savedPrefs = this.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (savedPrefs != null) {
			repeatMode = Enum.valueOf(RepeatMode.class, savedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null) {
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}

	/**
	 * Stores the first visible row and its top offset in pixels, which refreshList reads back,
	 * plus the playlist's player state and current index.
	 */
	private void savePlaybackState() {
		// getChildAt(0) is the first visible row; with an empty list the offset is 0.
		int listIndex = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		int listTop = item == null ? 0 : item.getTop();

		SharedPreferences savedPrefs = getPreferences(Context.MODE_PRIVATE);
		if (savedPrefs != null) {
			SharedPreferences.Editor editor = savedPrefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);

				if (playlist != null) {
					// playerState is stored by enum name, and currentTrack may be -1 when no track
					// is selected.
					editor.putString("playerState",  playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	final boolean isPlayingThisPlaylist() {
		AudioService service = audioService;
		// False with no service or no playlist; otherwise true when the service's playlist is the
		// same playlist as this one.
		return service != null && playlist != null ? playlist.isSamePlaylist(service.getPlaylist()) : false;
	}

	private boolean hasPhoneService() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		// With no telephony manager, the device is treated as having a phone.
		return true;
	}

	/**
	 * If the refresh action is not ready yet, the request is remembered and onCreateOptionsMenu
	 * shows the spinner later.
	 */
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
			startProgressWhenReady = true;
	}

	final void hideProgressIndicator() {
		// Also clears the remembered request, so a later onCreateOptionsMenu does not show a stale
		// spinner.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}

		startProgressWhenReady = false;
	}

	final void updateSeekBar() {
		// The view is looked up on every call because onStop drops it. The bar is enabled only
		// when the service plays this playlist. Its max is the duration, a position or duration of
		// -1 shows "0:00", and while playing, progressUpdater is posted after 1000 ms. A new
		// change listener is set on each call.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			AudioService service = audioService;
			boolean isThisPlaylist = service != null && isPlayingThisPlaylist();
			if (service != null && isThisPlaylist) {
				seekBar.setEnabled(true);

				if (service.hasTrack()) {
					seekBar.setMax(service.getDuration());
					if (trackTitle == null)
						setTrackTitle(service.getNowPlayingText());
					int currentPosition = service.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = service.getDuration();
					if (duration != -1)
						setTotalTime(TimeFormatter.format(duration));
					else
						setTotalTime("0:00");

					if (service.isPlaying()) {
						// The updater is posted on the seek bar view, so it runs on the main
						// thread one second later.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				SeekBar.OnSeekBarChangeListener listener = new SeekBarLegacyListener(this);
				seekBar.setOnSeekBarChangeListener(listener);

				// Buttons follow whether the service is actually playing, not just whether it
				// holds this playlist.
				updatePlayPauseButtons(service.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void setTrackTitle(String title) {
		// statusText changes even when no title view exists, so it can be saved and restored.
		statusText = title;
		if (trackTitle == null)
			trackTitle = (TextView)findViewById(R.id.track_title);
		if (trackTitle != null)
			trackTitle.setText(title);
	}

	final void savePlaylist() {
		Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145786.PlaylistManager.action.SAVE",
				null, this, Audio145786_PlaylistManager.class);
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
				"Audio145786_playlist.json");
		// The manager's current playlist is set before the intent, because the SAVE request
		// carries only the file name.
		Audio145786_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

}
