/*
 * Drives a list screen that plays a set of tracks, bundled assets or streams, through a bound
 * audio service. onCreate either builds the playlist from resource arrays or, when the tracks can
 * be expanded, asks the playlist manager service to load a saved copy and waits for its
 * broadcasts. onStart binds the audio service and registers three receivers that feed service,
 * playlist and ringtone events back into the views; onStop undoes both. Taps, context-menu items
 * and option items become intents to the audio, cache, ringtone or playlist services. Shuffle and
 * repeat modes live in shared preferences and are copied into both the activity's playlist and the
 * service's. List scroll and track-info dialog state survive restarts through preferences and the
 * saved-instance bundle.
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

public class Audio145791 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Name of the file the playlist manager loads from and saves to; every LOAD, EXPAND and SAVE
   * intent sent here carries it.
   */
  private static final String PLAYLIST_FILENAME = "Audio145791_playlist.json";
  /**
   * Keys in the PREFS file that hold the ShuffleMode and RepeatMode constant names; getShuffleMode
   * and getRepeatMode read them back with valueOf.
   */
  private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String REPEAT_MODE   = "REPEAT_MODE";

  /**
   * Dialog ids for showDialog; onCreateDialog builds each one, and onPrepareDialog fills the two
   * track-info dialogs before every showing.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_PENDING_TRACK_INFO = 3;

  /**
   * Shared-preferences file for the two modes; list scroll and player state go to getPreferences,
   * the activity's own file, instead.
   */
  private static final String PREFS = "com.CyleRia.AghaniWarda.AudioActivity";

  /**
   * Bundle keys for the pending-spinner, refresh-item and expandable flags, written in
   * onSaveInstanceState and read back in onCreate.
   */
  private static final String START_PROGRESS_AFTER_ACTION_READY = "StartProgressWhenActionReady";
  private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
  private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

  /**
   * Stays -1 until onCreate reads the theme once through ActionBarHelper; buildShareIntent and the
   * share menu pass it to get the app name.
   */
  private int themeId = -1;
  /**
   * Refresh menu item, set only while the options menu keeps it; showProgress and hideProgress
   * swap its action view, and null means no spinner can be shown yet.
   */
  private MenuItem refreshItem;
  private static ThemeHelper themeHelper = new ThemeHelper();
  private StreamType streamType = StreamType.STREAM;

  private Toast toast = null;
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private TextView trackTitleView;
  TextView timeCurrent;
  private TextView timeTotal;

  PlaylistLoader listLoader;
  Playlist playlist;
  /**
   * True only when the activity was created without a saved state; bindList clears it after its
   * one chance to auto-play, once both playlist and service exist.
   */
  boolean freshStart;
  private boolean retainingConfig;
  /**
   * When true, onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist is
   * expandable.
   */
  private boolean needRefreshAction;
  /**
   * True when the resource arrays describe a playlist the manager must expand; it decides whether
   * onCreate loads, onRestart reloads and onStop saves.
   */
  private boolean playlistExpandable;
  /**
   * Records a showProgress call made before refreshItem existed; onCreateOptionsMenu shows the
   * spinner once it finds the item, and the flag is saved in the bundle.
   */
  private boolean progressPending;

  /**
   * ListView state from the bundle, applied once in onResume and then dropped so a later resume
   * does not jump back.
   */
  private Parcelable listState;
  /**
   * Added to every adapter position to turn it into a playlist index, in list clicks, context
   * menus and their handlers.
   */
  private int listOffset;

  /**
   * Audio service, or null; callers test it directly or through isPlayingPlaylist before use, and
   * onDestroy clears it.
   */
  AudioService audioService;
  /**
   * onStart binds only when neither flag is set, so a bind already in flight is not repeated;
   * onStop unbinds only when serviceBound is true and then clears both flags.
   */
  boolean serviceBound = false;
  private boolean bindPending = false;

  /**
   * Feature switches checked when the context menu is built and again when its items are handled,
   * and for the share action in the options menu.
   */
  private static boolean enabled = true;
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  boolean metadataEnabled = false;

  private Audio145791$AudioServiceReceiver audioServiceReceiver;
  private Audio145791$SetRingtoneReceiver ringtoneReceiver;
  private Audio145791$PlaylistManagerReceiver playlistReceiver;

  /**
   * Created on the thread that builds the activity, the main thread, so runnables posted here from
   * metadata tasks run on it and may touch views.
   */
  private final Handler mainHandler = new Handler();

  private int rotationValue = -1;

  /**
   * The one connection used for every bindService and unbindService of the audio service, so
   * onStop can unbind what onStart or playTrack bound.
   */
  private ServiceConnection audioConnection = new Audio145791ServiceConnection(this);

  private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

  /**
   * Cache service when bound; while it is null, download and delete requests fall back to
   * startService intents, and cache removal and isCached do nothing.
   */
  AudioCacheService cacheService;

  /**
   * Track-info dialog contents, filled by applyTrackMetadata and saved in the bundle, so that
   * onPrepareDialog can refill the dialog after recreation.
   */
  boolean showingTrackInfo;
  private View trackInfoView;
  String trackTitle;
  String trackAlbum;
  String trackArtist;
  String trackYear;
  String trackShoutcast;
  String trackDescription;
  int trackInfoScrollY;

  /**
   * Item whose info is being fetched; it is saved in the bundle and cleared by showTrackInfo, by a
   * failed asset open and by onDestroy.
   */
  AudioItem pendingItem;
  InfoTask trackInfoTask;
  /**
   * Volatile so that a value written on another thread is seen here; differsFromLastHtml compares
   * stream URIs against it to decide whether to fetch metadata.
   */
  volatile String lastBadHtml;

  private static final String LAST_BAD7_HTML = "LastBad7Html";
  private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
  private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
  private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
  private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
  private static final String TRACK_INFO_YEAR = "TrackInfoYear";
  private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
  private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
  private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
  private static final String STATUS_TEXT = "StatusText";

  /**
   * Cancelled and dropped in onStop, so it never outlives a stop.
   */
  private PrimaryCacheStateUpdateTask cacheStateTask;

  /**
   * Last text given to setTrackTitle; it is saved in the bundle and compared with the no-track
   * string by the receivers.
   */
  String statusText;
  boolean cacheServiceBound;
  /** Blink phase of the current time; IndicatorBlinkRunnable flips it. */
  boolean blinkVisible;
  /**
   * Looked up again by every refreshPlayback and resetSeekBar, and dropped in onStop; every
   * receiver use null-checks it.
   */
  SeekBar seekBar;

  /**
   * Blinks the current time while paused: Paused broadcasts start the blinking
   * (startProgressTimer), Playing, Preparing and Stopped broadcasts end it (stopProgressTimer).
   */
  ProgressTimer progressHelper = new ProgressTimer(new IndicatorBlinkRunnable(this));
  /**
   * Posted on the seek bar one second ahead by refreshPlayback while the service reports playing.
   */
  Runnable progressUpdater = new Audio145791ProgressUpdater(this);

  /**
   * Builds the listening-to sentence for an item: the title followed by a parenthesised list of
   * whichever of album, artist and year are non-empty, then the URI when the item asks for it to
   * be shared. An untitled item shows its URI instead. For example, title A, no album, artist B
   * and year 1990 give A (B, 1990). A null item still yields the sentence, with an empty name.
   */
  private String buildTitle(AudioItem item) {
    String trackTitle = "";
    if (item != null) {
      trackTitle = item.getTitle();
      if (trackTitle != null && trackTitle.length() > 0) {
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);

        if (hasAlbum || hasArtist || hasYear) {
          trackTitle = trackTitle + " (";
          if (hasAlbum) {
            trackTitle = trackTitle + album;
            if (hasArtist) {
              trackTitle = trackTitle + ", " + artist;
            }
            if (hasYear) {
              trackTitle = trackTitle + ", " + year;
            }
          }
          else if (hasArtist) {
            trackTitle = trackTitle + artist;
            if (hasYear) {
              trackTitle = trackTitle + ", " + year;
            }
          }
          else if (hasYear) {
            trackTitle = trackTitle + year;
          }
          trackTitle = trackTitle + ")";
        }
        // Reached only for titled items, since an untitled one already shows its URI; the space is
        // skipped when the text so far is empty.
        if (item.shouldShareUri()) {
          if (trackTitle.length() > 0) {
            trackTitle = trackTitle + " ";
          }
          trackTitle = trackTitle + item.getUri();
        }
      }
      else {
        String url = item.getUri();
        if (url != null && url.length() > 0) {
          trackTitle = item.getUri();
        }
        else {
          trackTitle = "";
        }
      }
    }
    // Always wrapped in the listening_to format, so the result is never the bare name.
    trackTitle = getString(R.string.listening_to, trackTitle);
    return trackTitle;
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

  /**
   * Routes the control buttons. Play, pause and stop become intents to the service's own class.
   * Prev and next go to the service only while it holds this playlist, and otherwise just move the
   * list's current index. The two indicator boxes cycle the modes.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // The service gets this playlist first, so the TRACK_INDEX extra refers to this list;
          // index 0 is used when there is no playlist.
          audioService.setPlaylist(playlist);
          audioService.refresh();
          startService(
              new Intent(
                  audioService.getPlayAction(),
                  null,
                  this,
                  audioService.getClass())
                  .putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0)
                  .putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0));
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          startService(
              new Intent(
                  audioService.getPauseAction(),
                  null,
                  this,
                  audioService.getClass()));
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          startService(
              new Intent(
                  audioService.getStopAction(),
                  null,
                  this,
                  audioService.getClass()));
        }
      }
      else if (id == R.id.prev) {
        // isPlayingPlaylist is true only with a non-null audioService, which this branch relies on
        // when it calls the service.
        if (isPlayingPlaylist()) {
          startService(
              new Intent(
                  audioService.getPreviousAction(),
                  null,
                  this,
                  audioService.getClass()));
        }
        else {
          // With no service on this playlist, only the highlighted index moves and the rows
          // redraw; nothing starts playing.
          if (playlist != null) {
            playlist.previous();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          startService(
              new Intent(
                  audioService.getNextAction(),
                  null,
                  this,
                  audioService.getClass()));
        }
        else {
          if (playlist != null) {
            playlist.next(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
          else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new mode in a toast.
        ShuffleMode shuffleMode = getShuffleMode();
        if (shuffleMode == ShuffleMode.SEQUENTIAL) {
          setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else {
          setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, announcing each new
        // mode in a toast.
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

  /**
   * Group ids of context-menu items; the item id carries the adapter position, and
   * onContextItemSelected dispatches on the group.
   */
  private static final int ITEM_SET_RINGTONE        = 1;
  private static final int ITEM_SET_NOTIFICATION     = 2;
  private static final int ITEM_SET_ALARM           = 3;
  private static final int ITEM_TRACK_INFO         = 6;
  private static final int ITEM_SHARE_TRACK =       4;
  private static final int ITEM_DOWNLOAD_TRACK = 11;
  private static final int ITEM_SAVE_TRACK = 12;
  private static final int ITEM_REMOVE_FROM_CACHE = 13;
  private static final int ITEM_PLAY =              14;
  private static final int ITEM_RESUME =            15;
  private static final int ITEM_PAUSE =             16;
  private static final int ITEM_STOP = 17;
  private static final int ITEM_RESET_POSITION = 18;
  private static final int ITEM_REMOVE_FROM_SAVED_TRACKS = 19;
  /**
   * Reads the adapter position from the item id, adds listOffset to get the playlist index and
   * dispatches on the group id. The ringtone-type and share cases check their feature flag again.
   * An id of -1, or a group not listed here, goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;
    int position = item.getItemId();
    if (position != -1) {
      position += listOffset;
      switch (item.getGroupId()) {
        case ITEM_SET_RINGTONE:
          if (ringtoneEnabled) {
            setRingtone(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case ITEM_SET_NOTIFICATION:
          if (notificationEnabled) {
            setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case ITEM_SET_ALARM:
          if (alarmEnabled) {
            setRingtone(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        // Sends a plain-text ACTION_SEND with buildTitle's sentence for the chosen item; a missing
        // playlist or item gives a toast and starts nothing.
        case ITEM_SHARE_TRACK:
          if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(position);
              if (audioItem != null) {
                String text = buildTitle(audioItem);
                if (text.length() == 0) {
                  String theme = ActionBarHelper.getAppName(this, themeId);
                  text = getString(R.string.listening_to, theme);
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
              }
              else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        case ITEM_TRACK_INFO:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              audioItem.getTrackType().isLiveStream();
              // The item is only remembered here; onPrepareDialog for the pending dialog reads
              // pendingItem and starts the matching metadata fetch.
              pendingItem = audioItem;
              showDialog(DIALOG_PENDING_TRACK_INFO);
            }
          }
          break;
        case ITEM_DOWNLOAD_TRACK:
          // Live streams and items that are not cacheable are skipped. A bound cache service gets
          // the request directly; otherwise a DOWNLOAD intent starts the service with the URI and
          // AUTOPLAY true.
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.requestDownload(audioItem.getUri(), false, true);
              }
              else {
                Intent intent = new Intent(
                    "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);

                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case ITEM_SAVE_TRACK:
          // Same as the download case, except for the last requestDownload argument and AUTOPLAY
          // set to false.
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
              if (cacheService != null) {
                cacheService.requestDownload(audioItem.getUri(), false, false);
              }
              else {
                Intent intent = new Intent(
                    "com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);

                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        case ITEM_REMOVE_FROM_CACHE:
          // Needs a bound cache service; without one, the choice does nothing.
          if (playlist != null && cacheService != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              cacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        case ITEM_PLAY:
          // Play and resume both go through playTrack, which restarts the service at that index.
          playTrack(position);
          break;
        case ITEM_RESUME:
          playTrack(position);
          break;
        case ITEM_PAUSE:
          // Pause acts only when the chosen row is the service's current track in this same
          // playlist; auto-play is turned off before the intent is sent.
          if (audioService != null && playlist != null) {
            boolean isPlayingTrack  = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

            if (isPlayingTrack) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              startService(
                  new Intent(
                      audioService.getPauseAction(),
                      null,
                      this,
                      audioService.getClass()));
            }
          }
          break;
        case ITEM_STOP:
          // Stop follows the same rule as pause: only the service's current row in this playlist
          // is stopped.
          if (audioService != null && playlist != null) {
            boolean isPlayingTrack  = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

            if (isPlayingTrack) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              startService(
                  new Intent(
                      audioService.getStopAction(),
                      null,
                      this,
                      audioService.getClass()));
            }
          }
          break;
        case ITEM_RESET_POSITION:
          // When the row is the service's current track, it is rewound to 0 and its stored cache
          // progress is zeroed if a cache service is bound. For any other row, only the cache
          // progress is zeroed, and only with a cache service.
          if (audioService != null && playlist != null) {
            boolean doUpdate = false;
            boolean isPlayingTrack  = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

            if (isPlayingTrack) {
              doUpdate = true;
              audioService.refresh();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setProgress(playlist.getItemUri(position), 0);
              }
            }
            else if (cacheService != null) {
              cacheService.setProgress(playlist.getItemUri(position), 0);
              doUpdate = true;
            }
            // Rows redraw only after a rewind or a progress reset.
            if (doUpdate) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case ITEM_REMOVE_FROM_SAVED_TRACKS:
          // Deletes the cached copy directly, or through a DELETE intent that starts the cache
          // service when it is not bound.
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
              if (cacheService != null) {
                cacheService.deleteCachedFile(audioItem.getUri());
              }
              else {
                Intent intent = new Intent(
                    "com.CyleRia.AghaniWarda.AudioCache.action.DELETE",
                    null,
                    getApplicationContext(),
                    AudioCacheService.class);

                intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        default:
          result = super.onContextItemSelected(item);
      }
    }
    else {
      result = super.onContextItemSelected(item);
    }
    return result;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);


    setContentView(R.layout.audio_list);
    // The controls come from a ViewStub; a null inflate result hides the stub.
    ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
    if (musicControls != null) {
      musicControls.setLayoutResource(R.layout.music_controls);
      musicControls.setInflatedId(View.NO_ID);
      View view = musicControls.inflate();
      if (view == null) {
        musicControls.setVisibility(View.GONE);
      }
      else {
        TextView trackTitle = (TextView)view.findViewById(R.id.track_title);
        if (trackTitle != null) {
          // A colour that fails to parse leaves the title's default colour in place.
          try {
            int colour = ColorParser.parse("#bebebe");
            trackTitle.setTextColor(colour);
          }
          catch (IllegalArgumentException e) {

          }
        }
      }
    }
    // A button field already set is reused; updatePlayPause makes the same lazy lookup.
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
    ImageButton prev = (ImageButton)findViewById(R.id.prev);
    if (prev != null) {
      prev.setOnClickListener(this);
    }
    ImageButton next = (ImageButton)findViewById(R.id.next);
    if (next != null) {
      next.setOnClickListener(this);
    }
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }

    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.configure(
          actionBar,
          false,
          themeHelper.shouldUseHomeAsUp(this, "list"));

      ActionBarHelper.applyTheme(
          this, actionBar, themeId);
    }

    ListView listView = getListView();

    // A long press on a row opens the menu built in onCreateContextMenu.
    this.registerForContextMenu(listView);

    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio145791_background_image);
    }

    boolean trackInfoPending = false;
    // Restores what onSaveInstanceState wrote, under the same keys.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
      lastBadHtml = savedInstanceState.getString(LAST_BAD7_HTML);
      String s = "got mLastBad7Html: " + lastBadHtml;
      pendingItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
      // Equivalent to pendingItem != null || showingTrackInfo.
      trackInfoPending = pendingItem != null ? true : showingTrackInfo;
      trackTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
      trackAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
      trackArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
      trackYear = savedInstanceState.getString(TRACK_INFO_YEAR);
      trackShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
      trackDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
      statusText = savedInstanceState.getString(STATUS_TEXT);
      // Puts the last status text back into the title before any broadcast arrives.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      progressPending = savedInstanceState.getBoolean(START_PROGRESS_AFTER_ACTION_READY);
      needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
      playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
    }
    // Only a cold start may auto-play in bindList.
    freshStart = savedInstanceState == null;

    // When the manager is idle, this activity starts the load or builds the fixed list itself;
    // while it is already loading or expanding, the playlist receiver gets the result from its
    // broadcast.
    if (!Audio145791_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable =
          Playlist.isExpandable(
              this,
              R.array.Audio145791_track_types,
              R.array.Audio145791_track_files);
      if (playlistExpandable) {
        // An expandable list gets the refresh action and is loaded from the saved file; the
        // playlist receiver handles PLAYLIST_LOADED, or expands on PLAYLIST_NOT_LOADED.
        needRefreshAction = true;
        // A stored playlist of any age is used while track info is being shown.
        long maxAgeMillis = 86400000;
        // The default 86400000 ms is 24*3600*1000, one day, the same limit onRestart passes.
        if (showingTrackInfo || trackInfoPending) {
          maxAgeMillis = 0;
        }
        loadPlaylist(maxAgeMillis);
      }
      else {
        // A fixed list is built at once from four parallel resource arrays and bound straight
        // away, with no manager broadcast involved.
        playlist = new PlaylistBuilder(this)
                       .setName("Audio145791/playlist_609341_499528_145791")
                       .setTracks(
                           this,
                           R.array.Audio145791_track_files,
                           R.array.Audio145791_track_titles,
                           R.array.Audio145791_track_descriptions,
                           R.array.Audio145791_track_types)
                       .setSource(PlaylistSource.AUTOMATIC)
                       .setShuffleMode(getShuffleMode())
                       .setRepeatMode(getRepeatMode())
                       .setOwner(this.getClass().getName())
                       .build();
        bindList(listView);
      }
    }
    else {
      // A recreation already restored these flags from the bundle, so only a first creation
      // computes them.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(
            this,
            R.array.Audio145791_track_types,
            R.array.Audio145791_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Audio145791_PlaylistManager.isExpanding(this)) {
        // Shows the spinner, or marks it pending until the options menu exists.
        showProgress();
      }
    }
    // Hardware volume keys change the music stream on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleHelper.onCreate(
        this,
        (LinearLayout)findViewById(R.id.contentLayout));
    ActionBarHelper.init(this);

    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      rotationValue = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(
      ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

    int position = info.position + listOffset;

    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        menu.add(ITEM_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && hasCellularPhone()) {
        menu.add(ITEM_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(ITEM_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(ITEM_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(ITEM_SHARE_TRACK, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    switch (id) {
      case DIALOG_ABOUT:
        dialog = AboutDialogs.createAboutDialog(this);
        break;
      case DIALOG_TRACK_INFO:
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        trackInfoView = layoutInflater.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(
                android.R.string.ok,
                new PrimaryDialogClickListener(this))

            .setOnCancelListener(new PrimaryDialogCancelListener(this))
            .create();
        break;
      case DIALOG_PENDING_TRACK_INFO:
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(
            new PrimaryLoadCancelListener(this));
        dialog = progressDialog;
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

    if (shareMenuEnabled) {
      MenuItem shareMenuItem = menu.findItem(R.id.share);
      if (shareMenuItem != null) {
        ShareActionProvider provider = (ShareActionProvider)shareMenuItem.getActionProvider();

        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          Intent intent = buildShareIntent();
          provider.setShareIntent(intent);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);
    // R.id.refresh is looked up only after both menus are inflated.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showProgress();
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
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    int trackIndex = position + listOffset;
    if (trackIndex >= 0) {
      playTrack(trackIndex);
    }
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;
    switch (item.getItemId()) {
      case R.id.stop:
        if (audioService != null) {
          startService(
              new Intent(
                  audioService.getStopAction(),
                  null,
                  this,
                  audioService.getClass()));
        }
        handled = true;
        break;
      case R.id.refresh:
        // The scroll is saved first so that bindList can restore it when PLAYLIST_EXPANDED rebinds
        // the list.
        saveListState();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        startActivity(buildShareIntent());
        handled = true;
        break;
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

        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }
    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    LifecycleHelper.onPause(this);
    super.onPause();

    saveListState();
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView textView;
        View headingView;
        View lineView;
        textView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (textView != null) {
          if (trackTitle != null && trackTitle.length() > 0) {
            textView.setText(trackTitle);
          }
          else {
            textView.setText(getString(R.string.track_has_no_title));
          }
        }

        headingView = trackInfoView.findViewById(R.id.artist_heading);
        lineView = (View)trackInfoView.findViewById(R.id.artist_line);
        textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if (trackArtist != null && trackArtist.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackArtist);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        headingView = trackInfoView.findViewById(R.id.album_heading);
        lineView = (View)trackInfoView.findViewById(R.id.album_line);
        textView = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackAlbum != null && trackAlbum.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackAlbum);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
        headingView = trackInfoView.findViewById(R.id.year_heading);
        lineView = (View)trackInfoView.findViewById(R.id.year_line);
        textView = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackYear != null && trackYear.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackYear);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        lineView = (View)trackInfoView.findViewById(R.id.shoutcast_line);
        textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackShoutcast != null && trackShoutcast.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackShoutcast);
            textView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }

        headingView = trackInfoView.findViewById(R.id.description_heading);
        lineView = (View)trackInfoView.findViewById(R.id.description_line);
        textView = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackDescription != null && trackDescription.length() > 0) {
          if (headingView != null) {
            headingView.setVisibility(View.VISIBLE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.VISIBLE);
          }
          if (textView != null) {
            textView.setText(trackDescription);
            textView.setVisibility(View.VISIBLE);

            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so that it runs on a later pass of the main thread, after the current
              // layout work.
              scrollView.post(new PrimaryScrollToBottomRunnable(this, scrollView));
            }
          }
        }
        else {
          if (headingView != null) {
            headingView.setVisibility(View.GONE);
          }
          if (lineView != null) {
            lineView.setVisibility(View.GONE);
          }
          if (textView != null) {
            textView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == DIALOG_PENDING_TRACK_INFO) {
      AudioItem item = pendingItem;

      if (item != null) {
        // For a live stream, a metadata fetch runs only when the URI differs from lastBadHtml.
        // Otherwise the dialog opens at once with empty metadata.
        boolean isRemote = item.getTrackType().isLiveStream();
        if (isRemote) {
          if (differsFromLastHtml(item.getUri())) {
            pendingItem = item;
            TrackListener callback = new TrackListener(this, item);
            MetadataFetchTask task = new MetadataFetchTask(callback);
            trackInfoTask = task;
            task.execute(new String[] { item.getUri() });
          }
          else {
            showTrackInfo(item, TrackMetadata.empty());
          }
        }
        else {
          // A non-stream item is read from the application's assets through a file descriptor when
          // it is an asset, and fetched by URI otherwise.
          pendingItem = item;
          PrimaryTrackInfoCallback callback = new PrimaryTrackInfoCallback(this, item);
          if (item.isAsset()) {
            MetadataLoadTask task = new MetadataLoadTask(callback);
            trackInfoTask = task;
            try {
              String fileName = item.getUri();
              // Asset paths get the playlist id as a folder; for example, id x and uri a.mp3 open
              // x/a.mp3, while a null or empty id leaves the uri alone.
              String parent = playlist != null ? playlist.getId() : null;
              if (parent != null && !"".equals(parent)) {
                fileName = parent + "/" + fileName;
              }
              AssetFileDescriptor afd = getAssets().openFd(fileName);
              task.execute(new AssetFileDescriptor[] { afd });
            }
            catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              pendingItem = null;

              if (mainHandler != null) {
                mainHandler.post(
                    new PrimaryApplyTrackRunnable(this, item));
              }
            }
          }
          else {
            StreamFetchTask task = new StreamFetchTask(callback);
            trackInfoTask = task;
            task.execute(new String[] { item.getUri() });
          }
        }
      }
      else {
        // With no pending item, an error runnable is posted instead.
        if (mainHandler != null) {
          mainHandler.post(
              new PrimaryTrackInfoErrorRunnable(this));
        }
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
    if (modeItem != null) {
      SubMenu submenu = modeItem.getSubMenu();
      if (submenu != null) {
        MenuItem subItem;
        ShuffleMode shuffleMode = getShuffleMode();
        boolean sequential = shuffleMode == ShuffleMode.SEQUENTIAL;
        subItem = submenu.findItem(
            (sequential)
                ? R.id.shuffle_mode_off
                : R.id.shuffle_mode_on);
        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }

    modeItem = menu.findItem(R.id.repeat_mode);
    if (modeItem != null) {
      SubMenu submenu = modeItem.getSubMenu();
      if (submenu != null) {
        MenuItem subItem;
        RepeatMode repeatMode = getRepeatMode();
        int itemId = R.id.repeat_mode_off;
        switch (repeatMode) {
          case OFF:
            itemId = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            itemId = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            itemId = R.id.repeat_mode_all;
            break;
        }
        subItem = submenu.findItem(itemId);
        if (subItem != null) {
          subItem.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistExpandable) {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Audio145791_PlaylistManager.getStoredStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(24*3600*1000);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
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
  public Object onRetainNonConfigurationInstance() {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    ListView listView = getListView();
    listState = listView.onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    if (pendingItem != null) {
      savedInstanceState.putParcelable(GETTING_TRACK_INFO, pendingItem);
    }

    savedInstanceState.putString(LAST_BAD7_HTML, lastBadHtml);
    savedInstanceState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
    // The scroll is taken only from a dialog that is showing; otherwise the key is absent and
    // onCreate reads 0.
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
      }
    }
    savedInstanceState.putString(TRACK_INFO_TITLE, trackTitle);
    savedInstanceState.putString(TRACK_INFO_ALBUM, trackAlbum);
    savedInstanceState.putString(TRACK_INFO_ARTIST, trackArtist);
    savedInstanceState.putString(TRACK_INFO_YEAR, trackYear);
    savedInstanceState.putString(TRACK_INFO_SHOUTCAST, trackShoutcast);
    savedInstanceState.putString(TRACK_INFO_DESCRIPTION, trackDescription);
    savedInstanceState.putBoolean(START_PROGRESS_AFTER_ACTION_READY, progressPending);
    savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
    savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
    savedInstanceState.putString(STATUS_TEXT, statusText);
  }

  @Override
  protected void onStart() {
    super.onStart();
    LifecycleHelper.onStart(this);
    Intent intent;
    ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
    streamType = PodcastPreferences.getStreamType(this);
    if (!serviceBound && !bindPending) {
      bindPending = true;
      intent = new Intent(
          "com.CyleRia.AghaniWarda.audio.action.START",
          null,
          this,
          AudioService.class);
      intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }
    // Receivers are created only when null, and onStop unregisters and nulls them, so each start
    // holds exactly one of each.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
      filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
      filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
      filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio145791$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio145791$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }
    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Audio145791$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }

    refreshPlayback();
  }

  @Override
  protected void onStop() {
    super.onStop();
    if (playlistExpandable &&
        !Audio145791_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }
    if (cacheStateTask != null) {
      cacheStateTask.cancel(true);
      cacheStateTask = null;
    }
    if (serviceBound) {
      unbindService(audioConnection);
      serviceBound = false;
      bindPending = false;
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

    trackTitleView = null;
    seekBar = null;
    hideProgress();

    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {

    AudioService service = audioService;

  }

  private void setRingtone(int position, int type) {
    // Sends the item, its playlist id as the folder and the type to SetRingtoneService. It refuses
    // without external storage, for a live stream, or for a ringtone on a device without a phone
    // radio, and shows a toast each time.
    String dialog = "";
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      if (playlist != null) {
        // An invalid index yields null, which leads to the could-not-get-item toast.
        AudioItem item = playlist.isValidIndex(position)
            ? playlist.getItem(position)
            : null;
        if (item != null) {
          if (item.getTrackType().isLiveStream()) {
            dialog = getString(
                R.string.unable_to_set_live_stream, ringtoneTypeName(type));
            Toast.makeText(this, dialog, Toast.LENGTH_LONG).show();
          }
          else if (!hasCellularPhone() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(
                this,
                R.string.unable_to_set_ringtone_on_wifi,
                Toast.LENGTH_LONG).show();
          }
          else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", type);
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
      dialog = getString(
          R.string.unable_to_set_no_external_storage,
          ringtoneTypeName(type));
      Toast.makeText(this, dialog, Toast.LENGTH_LONG).show();
    }
  }

  private void loadPlaylist(long maxAgeMillis) {
    // Asks the manager to load the saved playlist file, passing maxAgeMillis as the age limit; the
    // playlist receiver handles the loaded and not-loaded broadcasts.
    Intent intent = new Intent(
        "com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.action.LOAD",
        null,
        this,
        Audio145791_PlaylistManager.class);

    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Creates the adapter on the first call and swaps its playlist afterwards, then restores the
   * saved scroll. On a fresh start it plays track 0 if the service is stopped, or paused on another
   * playlist. freshStart
   * is cleared only when both the playlist and the service exist, so a later call can still
   * auto-play.
   */
  void bindList(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        PlaylistAdapter adapter = new PlaylistAdapter(
            this,
            playlist,
            R.layout.audio_list_row_audio145791);


        setListAdapter(adapter);
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // The scroll that saveListState stored in the activity's own preferences is applied on every
      // bind; missing keys mean the top of the list.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        ListView listView1 = getListView();
        listView1.setSelectionFromTop(index, top);
      }
      if (freshStart && playlist != null && audioService != null) {
        boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isStopped() ||
            (audioService.isPaused() && !playingPlaylist)) {
          playTrack(0);
        }
        freshStart = false;
      }
    }
  }

  void showTrackInfo(AudioItem item, TrackMetadata metadata) {
    // Clears the task and pending item on the calling thread, then posts the item and metadata to
    // the main thread, so a worker-thread caller can use it.
    trackInfoTask = null;
    pendingItem = null;
    if (mainHandler != null) {
      mainHandler.post(new Audio145791TrackInfoReadyRunnable(this, item, metadata));
    }
  }

  void applyTrackMetadata(AudioItem item, TrackMetadata metadata) {
    // Fills the dialog fields from an item and its metadata. Real metadata adds the song title
    // after two line breaks and builds the trackShoutcast block from status, listener counts and
    // bitrate. Null, or the very instance TrackMetadata.empty() returns, leaves only the item
    // title. Artist, album and year are always blanked, so their rows stay hidden.
    if (metadata != null && metadata != TrackMetadata.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      }
      else {
        trackTitle = item.getTitle();
      }
      // A status of 0 shows offline and any other value shows online.
      trackShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0
              ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline))
          .append(lineSeparator)
          .append(getString(R.string.metadata_current_listeners,
              metadata.getCurrentListeners(), metadata.getUniqueListeners()))
          .append(lineSeparator)
          .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
          .append(lineSeparator)
          .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
          .append(lineSeparator)
          .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
          .toString();
    }
    else {
      trackTitle = item.getTitle();
      trackShoutcast = "";
    }
    trackArtist = "";
    trackAlbum = "";
    trackYear = "";
    trackDescription = item.getDescription();
  }

  boolean isCached(String uri) {
    // True only with a bound cache service, a non-empty URI and an existing file at the path the
    // service maps that URI to.
    return cacheService != null && uri != null && uri.length() > 0
        && new File(cacheService.getFilePath(uri)).exists();
  }

  // Keeps the service on its current track when the new playlist matches the one it is playing.
  void syncServicePlaylist(Playlist newPlaylist) {
    if (audioService != null && newPlaylist != null) {
      Playlist svcPlaylist = audioService.getPlaylist();
      if (svcPlaylist != null) {
        // When the service already holds this very object, the index search is skipped and only
        // the state is copied.
        if (svcPlaylist != playlist) {
          // A different list leaves the service untouched entirely.
          if (!svcPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          int activePos = svcPlaylist.getCurrentIndex();
          // The service's index is kept only if it names the same item in the new list; otherwise
          // the current item is searched by identity, then by URI. For example, if the service is
          // at 3 playing X and X sits at 5 in the new list, the index becomes 5.
          if (activePos == -1 || !newPlaylist.isValidIndex(activePos) ||
              !AudioItem.isSame(newPlaylist.getItem(activePos), audioService.getCurrentItem())) {
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
              activePos = newPlaylist.indexOf(current);
              if (activePos == -1) {
                activePos = newPlaylist.indexOfUri(current.getUri());
              }
            }
            else {
              activePos = -1;
            }
          }
          // When nothing matches, the new list keeps its own index.
          if (newPlaylist.isValidIndex(activePos)) {
            newPlaylist.setCurrentIndex(activePos);
          }
        }
        newPlaylist.setPlayerState(audioService.getState());
      }
      // Also reached when the service had no playlist, so the new list is installed then too.
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  void stopProgressTimer() {
    // Stops the blink and leaves the time visible, whichever phase it stopped in; it does nothing
    // before timeCurrent has been looked up.
    if (progressHelper != null && timeCurrent != null) {
      progressHelper.stop();
      timeCurrent.setVisibility(View.VISIBLE);
    }
  }

  void resetSeekBar() {
    // Zeroes the bar and the elapsed time, looking the bar up first if onStop dropped it.
    if (seekBar == null) {
      seekBar = (SeekBar)findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setTimeCurrent("0:00");
  }

  void startProgressTimer() {
    if (progressHelper != null) {
      progressHelper.start();
    }
  }

  void updateModeIndicators() {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  private void setShuffleMode(ShuffleMode shuffleMode, String message) {
    // Applies the mode to both playlists, persists it and toasts the optional message.
    if (playlist != null) {
      playlist.setShuffleMode(shuffleMode);
      if (shuffleMode == ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist svcPlaylist = audioService != null
        ? audioService.getPlaylist()
        : null;
    if (svcPlaylist != null) {
      svcPlaylist.setShuffleMode(shuffleMode);
      if (shuffleMode == ShuffleMode.SHUFFLE) {
        // The service's list is reshuffled only when its order differs from the activity's list
        // after that list shuffled, so a shared object is not shuffled twice.
        boolean needShuffle = playlist != null
            ? !svcPlaylist.hasSameOrder(playlist)
            : true;
        if (needShuffle) {
          svcPlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(shuffleMode);
    SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PLAYLIST_MODE, shuffleMode.name());
        // commit writes synchronously, so getShuffleMode reads the new name right after.
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  private void updateShuffleIndicator(ShuffleMode shuffleMode) {
    // Shows the on icon only for SHUFFLE; any other mode shows the off icon.
    ImageView image = (ImageView)findViewById(R.id.indicator_shuffle);
    if (image != null) {
      switch (shuffleMode) {
        case SEQUENTIAL: {
          android.graphics.drawable.Drawable d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
          image.setImageDrawable(d);
          break;
        }
        case SHUFFLE: {
          android.graphics.drawable.Drawable d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
          image.setImageDrawable(d);
          break;
        }
        default: {
          android.graphics.drawable.Drawable d = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
          image.setImageDrawable(d);
          break;
        }
      }
    }
  }

  private void updateRepeatIndicator(RepeatMode repeatMode) {
    // Picks the repeat icon for the mode, using the off icon for any mode not listed.
    ImageView image = (ImageView)findViewById(R.id.indicator_repeat);
    if (image != null) {
      switch (repeatMode) {
        case OFF: {
          android.graphics.drawable.Drawable d = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
          image.setImageDrawable(d);
          break;
        }
        case ONE_TRACK: {
          android.graphics.drawable.Drawable d = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
          image.setImageDrawable(d);
          break;
        }
        case ALL_TRACKS: {
          android.graphics.drawable.Drawable d = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
          image.setImageDrawable(d);
          break;
        }
        default: {
          android.graphics.drawable.Drawable d = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
          image.setImageDrawable(d);
          break;
        }
      }
    }
  }

  private void setRepeatMode(RepeatMode repeatMode, String message) {
    // Sets the mode on the service and the playlist, updates the icon, persists the name for
    // getRepeatMode and toasts the optional message.
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);
    SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(REPEAT_MODE, repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }

  void updatePlayPause(boolean playing) {
    // Pause replaces play only when playing and the service holds this playlist, so playback of
    // another playlist leaves this screen showing play.
    boolean forPlaylist = playing && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (forPlaylist) {
        playButton.setVisibility(View.GONE);
      }
      else {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (forPlaylist) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  boolean differsFromLastHtml(String html) {
    // True for a non-null value other than lastBadHtml; while lastBadHtml is null, every non-null
    // URI differs.
    boolean result = html != null && !html.equals(lastBadHtml);
    return result;
  }

  void playTrack(int position) {
    // Moves the playlist to the position, gives it to the service with auto-play off and sends a
    // play intent with TRACK_INDEX. If the service is not bound, the same intent also binds it;
    // otherwise the controls refresh at once.
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    AudioItem item = (AudioItem)getListAdapter().getItem(position);
    // Nothing is sent when the item or the service is missing, though the playlist index has
    // already moved.
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(
          audioService.getPlayAction(),
          null,
          this,
          audioService.getClass());

      intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
      startService(intent);
      // Dropping the view makes refreshPlayback look it up again and set the now-playing text.
      trackTitleView = null;
      if (!serviceBound) {
        bindPending = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else {
        refreshPlayback();
      }
    }
  }

  private void showToast(String message) {
    // Reuses one Toast, so quick mode changes replace its text instead of queueing several toasts.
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

  private String ringtoneTypeName(int type) {
    // Names a RingtoneManager type for messages; any other type throws IllegalArgumentException.
    String s;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:
        s = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        s = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        s = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return s;
  }

  private void setTimeTotal(String timeString) {
    if (timeTotal == null) {
      timeTotal = (TextView)findViewById(R.id.time_total);
    }
    if (timeTotal != null) {
      timeTotal.setText(timeString);
    }
  }

  final void setTimeCurrent(String timeString) {
    // Looks the view up lazily, since onStop does not drop it.
    if (timeCurrent == null) {
      timeCurrent = (TextView)findViewById(R.id.time_current);
    }
    if (timeCurrent != null) {
      timeCurrent.setText(timeString);
    }
  }

  final void expandPlaylist() {
    // Makes a named playlist with no tracks set here the manager's current one, then asks the
    // manager to fill it from the resource arrays and save the result. The spinner shows until
    // PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
    Intent intent = new Intent(
        "com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.action.EXPAND",
        null,
        getApplicationContext(),
        Audio145791_PlaylistManager.class);
    Playlist playlist = new PlaylistBuilder(this)
                            .setName("Audio145791/playlist_609341_499528_145791")
                            .setSource(PlaylistSource.AUTOMATIC)
                            .setShuffleMode(getShuffleMode())
                            .setRepeatMode(getRepeatMode())
                            .setOwner(getClass().getName())
                            .build();
    if (playlist != null) {
      Audio145791_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145791_track_files);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145791_track_titles);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145791_track_descriptions);
      intent.putExtra(
          "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
          R.array.Audio145791_track_types);

      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindList(getListView());
    }
  }

  final void setTrackTitle(String title) {
    // statusText is recorded even when the view is not found, so the text still reaches the
    // bundle.
    statusText = title;
    if (trackTitleView == null) {
      trackTitleView = (TextView)findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(title);
    }
  }

  final RepeatMode getRepeatMode() {
    // Reads the mode name from PREFS, defaulting to OFF. valueOf throws on a name that is no
    // constant and never returns null, so the fallbacks to playlist, service and OFF run only when
    // prefs is null.
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

    if (prefs != null) {
      String repeatModeName = prefs.getString(REPEAT_MODE, RepeatMode.OFF.name());
      repeatMode = RepeatMode.valueOf(repeatModeName);
    }
    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.getRepeatMode();
      }
      else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      }
      else {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }
  final ShuffleMode getShuffleMode() {
    // Same lookup for shuffle, with SEQUENTIAL as the default name.
    ShuffleMode shuffleMode = null;
    SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);

    if (prefs != null) {
      String shuffleModeName = prefs.getString(PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name());
      shuffleMode = ShuffleMode.valueOf(shuffleModeName);
    }
    if (shuffleMode == null) {
      if (playlist != null) {
        shuffleMode = playlist.getShuffleMode();
      }
      else if (audioService != null) {
        shuffleMode = audioService.getShuffleMode();
      }
      else {
        shuffleMode = ShuffleMode.SEQUENTIAL;
      }
    }
    return shuffleMode;
  }

  private void saveListState() {
    // Stores the first visible row and its pixel offset, so bindList can restore the exact scroll;
    // for example, row 4 scrolled 30 px up stores listIndex 4 and listTop -30. The player state
    // and current index are stored too when a playlist exists.
    int firstPosition = getListView().getFirstVisiblePosition();
    View firstView = getListView().getChildAt(0);
    int top = (firstView == null)
        ? 0
        : firstView.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", firstPosition);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  final boolean isPlayingPlaylist() {
    // The gate for every service broadcast the receivers handle: the service must exist and hold a
    // playlist that isSamePlaylist matches with this one.
    boolean result = audioService != null &&
                            playlist != null &&
                            playlist.isSamePlaylist(audioService.getPlaylist());

    return result;
  }

  private boolean hasCellularPhone() {
    // Assumes a phone when no TelephonyManager is available; otherwise any phone type other than
    // NONE counts.
    TelephonyManager telephonyManager =
        (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

    boolean result = true;
    if (telephonyManager != null) {
      result =
          telephonyManager.getPhoneType() !=
                            TelephonyManager.PHONE_TYPE_NONE;
    }
    return result;
  }

  private Intent buildShareIntent() {
    // Prefers the service's current track: its now-playing text in the listening-to sentence, plus
    // the URI when the item shares it. Without a service track, uses the playlist's current item
    // through buildTitle. An empty result falls back to the app name.
    String text = "";
    if (audioService != null && audioService.hasTrack()) {
      String trackName = audioService.getNowPlayingText();
      if (trackName != null && trackName.length() > 0 &&
          !trackName.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, trackName);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.shouldShareUri()) {
        if (text.length() > 0) {
          text = text + " ";
        }
        text = text + item.getUri();
      }
    }
    else if (playlist != null &&
             playlist.getCurrentIndex() != -1) {
      AudioItem item = playlist.getCurrentItem();
      text = buildTitle(item);
    }
    if (text.length() == 0) {
      String theme = ActionBarHelper.getAppName(this, themeId);
      text = getString(R.string.listening_to, theme);
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  private void showProgress() {
    // Without a refresh item yet, the request is kept in progressPending for onCreateOptionsMenu.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    }
    else {
      progressPending = true;
    }
  }

  final void hideProgress() {
    // Also clears any pending request, so the menu does not later show a spinner nobody wants.
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressPending = false;
  }

  final void refreshPlayback() {
    // Re-reads the seek bar and enables it only while the service holds this playlist. With a
    // track, it sets the max to the duration and fills the position and time labels, a -1 giving
    // 0:00. It then schedules progressUpdater one second ahead while playing, attaches a new seek
    // listener and updates the buttons.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService == null || !isPlayingPlaylist()) {
        seekBar.setEnabled(false);
      }
      else {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {


          seekBar.setMax(audioService.getDuration());

          // The title comes from the service only when the view has not been looked up, as after
          // playTrack or onStop dropped it.
          if (trackTitleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }

          int seekPosition = audioService.getPosition();
          if (seekPosition != -1) {

            seekBar.setProgress(seekPosition);
            setTimeCurrent(TimeFormatter.format(seekPosition));
          }
          else {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTimeTotal(TimeFormatter.format(duration));
          }
          else {
            setTimeTotal("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000);
          }
        }
        else {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(
            new Audio145791SeekListener(this));
        boolean playing = audioService.isPlaying();
        updatePlayPause(playing);
      }
    }
  }

  final void savePlaylist() {
    // Hands the activity's playlist to the manager as its current one before starting SAVE with
    // the shared file name, so this list is the one saved.
    Intent intent = new Intent(
        "com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.action.SAVE",
        null,
        this,
        Audio145791_PlaylistManager.class);
    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    Audio145791_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }
}
