/*
 * Activity that lists one playlist's tracks and controls playback through a bound AudioService.
 * Caching goes through AudioCacheService, and loading, expanding and saving are handed to
 * Audio145776_PlaylistManager as service requests. onStart binds the playback service and
 * registers three broadcast receivers that call back into the package-visible methods and fields
 * here; onStop saves, unbinds and unregisters them. A playlist is either built at once from
 * resource arrays or arrives later from the manager, and is then synced with the service and shown
 * through updateListAdapter. Repeat and shuffle modes live in shared preferences and are pushed to
 * this playlist and the service's; track info is fetched under dialog 3 and shown in dialog 2.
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

/**
 * Acts as the click listener for the transport buttons and the two mode boxes wired in onCreate.
 */
public class Audio145776 extends SherlockListActivity implements View.OnClickListener {
  
  /**
   * -1 means not yet resolved; onCreate fills it once from ActionBarHelper and it is reused for
   * the action bar theme and the app name in share text.
   */
  int themeId = -1;
  
  private Audio145776$AudioServiceReceiver audioServiceReceiver;
  private Audio145776$SetRingtoneReceiver setRingtoneReceiver;
  private Audio145776$PlaylistManagerReceiver playlistManagerReceiver;
  private static ThemeHelper themeHelper = new ThemeHelper();
  private StreamType streamType = StreamType.STREAM;
  /**
   * Added to adapter positions to turn them into playlist indexes in the list click and context
   * menu handlers.
   */
  private int listOffset;
  /**
   * List scroll state: written in onSaveInstanceState, read back in onRestoreInstanceState,
   * applied once in onResume and then cleared so it is not reapplied.
   */
  private Parcelable listState;
  SeekBar seekBar;
  TextView currentTimeView;
  private TextView totalTimeView;
  private TextView trackTitleView;
  private View trackInfoView;
  int trackInfoScrollY;         // scroll position of the track info dialog
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  private CacheRefreshTask8 cacheStateTask;
  private ImageView backgroundImage;
  private ImageButton playButton;
  boolean cacheServiceBound;
  private ImageButton pauseButton;
  boolean showingTrackInfo;
  AudioItem gettingTrackInfoItem;
  InfoTask trackInfoLoader;
  private static boolean firstLaunch = true;
  /**
   * Set true in onRetainNonConfigurationInstance during a configuration change and reset to false
   * in every onPause.
   */
  private boolean configChanging;
  /**
   * True only for a fresh create, not after rotation; updateListAdapter consumes it to start track
   * 0 once both a playlist and the service exist.
   */
  boolean autoPlayPending;
  /**
   * Remembers a request to show the refresh spinner made before the refresh menu item existed;
   * onCreateOptionsMenu replays it.
   */
  private boolean startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved and restored with
   * instance state.
   */
  private boolean needRefreshAction;
  private MenuItem refreshMenuItem;
  /**
   * Set from Playlist.isExpandable; it gates the manager-based loading, the save in onStop and the
   * reload in onRestart.
   */
  private boolean playlistIsExpandable;

  /**
   * One toast reused by showToast, so a new message replaces the shown text instead of queueing
   * another toast.
   */
  private Toast toast = null;

  AudioService audioService;
  AudioCacheService audioCacheService;
  boolean serviceConnected = false;
  /**
   * Blocks a second bind while one is outstanding; onStart and playTrack set it, and onStop clears
   * it.
   */
  private boolean serviceBindRequested = false;
  Playlist playlist;
  PlaylistLoader playlistLoadTask;
  volatile String lastBadHtml;  // last html that didn't have track info
  /**
   * Last text passed to setTrackTitle. It is saved across rotation and compared with the no-track
   * string by the playback receiver.
   */
  String statusText;
  /**
   * These flags gate both the context menu entries and the handlers that act on them, and the
   * share action item.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationSoundEnabled = true;
  private boolean alarmSoundEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = true;
  boolean blinkVisible = false;
  
  /**
   * Created with the activity, so posted track-info runnables run on the thread that built it.
   */
  private final Handler handler = new Handler();

  /**
   * Each connection object gets this activity; playbackConnection is bound in onStart and
   * playTrack and unbound in onStop.
   */
  private ServiceConnection playbackConnection = new AudioServiceConnectionAlt2(this);
  private ServiceConnection cacheConnection = new CacheServiceConnectionAlt5(this);
  /**
   * Started only by startProgressTimer, for a paused service, and stopped by stopProgressTimer.
   */
  ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableAlt3(this));
  /**
   * Posted one second later by updateSeekBar each time the service is found playing.
   */
  Runnable positionRunnable = new ProgressUpdateRunnableAlt2(this);

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
      switch (v.getId()) {
        case R.id.play:
          // play the selected track of this playlist
          if (audioService != null) {
            // The playlist is handed to the service and refreshed before the play intent, so the
            // TRACK_INDEX extra refers to this playlist.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            Intent startIntent = new Intent(audioService.getPlayAction(),
                                            null, this, audioService.getClass());
            // With no playlist, the request asks for track 0.
            int index = 0;
            if (playlist != null) {
              index = playlist.getCurrentIndex();
            }
            startIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
            startIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
            startService(startIntent);
          }
          break;
        case R.id.prev:
          // go to previous, then start playing only if already playing this playlist,
          // otherwise just select the previous
          if (isPlayingCurrentPlaylist()) { 
            Intent startIntent = new Intent(audioService.getPreviousAction(),
                                          null, this, audioService.getClass());
            startService(startIntent);
          } else if (playlist != null) {
            playlist.previous();
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          break;
        case R.id.next:
          // go to next, then start playing only if already playing this playlist,
          // otherwise just select the next
          if (isPlayingCurrentPlaylist()) { 
            Intent startIntent = new Intent(audioService.getNextAction(),
                                            null, this, audioService.getClass());
            startService(startIntent);
          } else if (playlist != null) {
            playlist.next(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          break;
        case R.id.stop:
          if (audioService != null) {
            Intent startIntent = new Intent(audioService.getStopAction(), 
                                          null, this, audioService.getClass());
            startService(startIntent);
          }
          break;
        case R.id.pause:
          if (audioService != null) {
            Intent startIntent = new Intent(audioService.getPauseAction(), 
                                          null, this, audioService.getClass());
            startService(startIntent);
          }
          break;
        case R.id.indicator_repeat_box:
          RepeatMode repeatMode = getRepeatMode();
          // Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
          // for the new mode.
          switch (repeatMode) {
            case ALL_TRACKS:
              setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
              break;
            case ONE_TRACK:
              setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
              break;
            case OFF:
              setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
              break;
          }
          break;
        case R.id.indicator_shuffle_box:
          // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
          if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
            setShuffleMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          } else {
            setShuffleMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          }
          break;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
  boolean result = false;
    
  // onCreateContextMenu stores the adapter position as the item id and the action as the group id;
  // an id of -1 goes straight to the superclass.
  int playlistPosition = item.getItemId();
  if (playlistPosition != -1) {
  // Example: adapter row 3 with listOffset 0 acts on playlist track 3.
  playlistPosition += listOffset;
  switch (item.getGroupId()) {
  case 1:  // set ringtone
  if (ringtoneEnabled) {
  setRingtone(playlistPosition, RingtoneManager.TYPE_RINGTONE);
  }
  // The event counts as handled even when the matching flag is off, so nothing else receives it.
  result = true;
  break;
  case 2:  // set notification sound
  if (notificationSoundEnabled) {
  setRingtone(playlistPosition, RingtoneManager.TYPE_NOTIFICATION);
  }
  result = true;
  break;
  case 3:  // set alarm sound
  if (alarmSoundEnabled) {
  setRingtone(playlistPosition, RingtoneManager.TYPE_ALARM);
  }
  result = true;
  break;
  case 4:  // share song
  if (shareEnabled) {
  Intent shareIntent = null;
  if (playlist != null) {
    AudioItem audioItem = playlist.getItem(playlistPosition);
    if (audioItem != null) {
      String text = describeItem(audioItem);
      // Falls back to a listening-to text built from the app name when the description is empty.
      if (text.length() == 0) {
        text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
      }
      shareIntent = new Intent(android.content.Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
    } else {
      Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
    }
  } else {
    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
  }
  if (shareIntent != null) {      
    startActivity(shareIntent);
  }
  }
  result = true;
  break;
  // Start and resume both go through playTrack, which selects the track and asks the service to
  // play it.
  case 14:  // start playing
  playTrack(playlistPosition);
  result = true;
  break;
  case 15:  // resume playing
  playTrack(playlistPosition);
  result = true;
  break;
  case 16:  // pause playing
  // Pause is sent only when the chosen row is the current track of the playlist the service holds.
  // Refreshing and clearing auto-play come before the pause request.
  boolean resetServicePlaylist = audioService != null && playlist != null && 
  (playlist.isSamePlaylist(audioService.getPlaylist()) &&
  playlist.isCurrentIndex(playlistPosition));
  if (resetServicePlaylist) {
  audioService.refresh();
  audioService.setAutoPlay(false);
  Intent intent = new Intent(audioService.getPauseAction(), null, 
  Audio145776.this, audioService.getClass());         
  startService(intent);
  }
  result = true;
  break;
  case 17:  // stop playing
  resetServicePlaylist = audioService != null && playlist != null && 
  (playlist.isSamePlaylist(audioService.getPlaylist()) &&
  playlist.isCurrentIndex(playlistPosition));
  if (resetServicePlaylist) {
  audioService.refresh();
  audioService.setAutoPlay(false);
  Intent intent = new Intent(audioService.getStopAction(), null, 
  Audio145776.this, audioService.getClass());         
  startService(intent);
  }
  result = true;
  break;
  case 18:  // reset playback time
  // For the service's current track, the service seeks to 0 and the cached progress is cleared.
  // For any other track only the cached progress is cleared, and only if the cache service is
  // bound. The list redraws only when one of these happened.
  if (audioService != null && playlist != null) {
  resetServicePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()) &&
  playlist.isCurrentIndex(playlistPosition));
  boolean updateList = false;
  if (resetServicePlaylist) {
  audioService.refresh();
  audioService.setAutoPlay(false);
  audioService.seekTo(0);
  if (audioCacheService != null) {
  audioCacheService.setProgress(playlist.getItemUri(playlistPosition), 0);
  }
  updateList = true;
  } else {
  if (audioCacheService != null) {
  audioCacheService.setProgress(playlist.getItemUri(playlistPosition), 0);
  updateList = true;
  }
  }

  if (updateList) {
  BaseAdapter adapter = (BaseAdapter) getListAdapter();
  if (adapter != null) {
  adapter.notifyDataSetChanged();
  }
  }
  }
  result = true;
  break;
  case 6:  // track info
  if (playlist != null) {
  AudioItem audioItem = playlist.getItem(playlistPosition);
  if (audioItem != null) {
  boolean isLive = audioItem.getTrackType().isLiveStream();
  // Stores the item and shows progress dialog 3; onPrepareDialog then starts the loader for this
  // item.
  gettingTrackInfoItem = audioItem;
  showDialog(3);
  }
  }
  result = true;
  break;
  case 11:  // cache and play now
  if (playlist != null) {
  AudioItem audioItem = playlist.getItem(playlistPosition);
  // Live streams and items that aren't cacheable are skipped. A bound cache service gets a direct
  // call; otherwise a DOWNLOAD intent with AUTOPLAY true starts the service.
  if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
  if (audioCacheService != null) {
  audioCacheService.requestDownload(audioItem.getUri(), false, true);
  } else {
  Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
      getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
  intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
  startService(intent);
  }
  }
  }
  result = true;
  break;
  case 12:  // cache and play later
  if (playlist != null) {
  AudioItem audioItem = playlist.getItem(playlistPosition);
  // Same as the case above, but the intent path sets AUTOPLAY to false.
  if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
  if (audioCacheService != null) {
  audioCacheService.requestDownload(audioItem.getUri(), false, false);
  } else {
  Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
      getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
  intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
  startService(intent);
  }
  }
  }
  result = true;
  break;
  case 13:  // stop caching
  // Cancelling needs a bound cache service; there is no intent fallback here.
  if (playlist != null && audioCacheService != null) {
  AudioItem audioItem = playlist.getItem(playlistPosition);
  if (audioItem != null) {
  audioCacheService.cancelDownload(audioItem.getUri());          
  }
  }
  result = true;
  break;
  case 19:  // delete from cache
  if (playlist != null) {
  AudioItem audioItem = playlist.getItem(playlistPosition);
  if (audioItem != null) {
  // A bound service deletes directly; otherwise a DELETE intent carrying the item's uri is sent.
  if (audioCacheService != null) {
  audioCacheService.deleteFile(audioItem.getUri());
  } else {
  Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
      getApplicationContext(), AudioCacheService.class);
  intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
  startService(intent);
  }
  }
  }
  result = true;
  break;
  default:
  result = super.onContextItemSelected(item);
  break;
  }  // switch
  } // if (playlistPosition != -1)
  else {
  // Items built without a position id are left to the superclass.
  result = super.onContextItemSelected(item);
  }
  return result;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  setContentView(R.layout.audio_list);
  View view = null;
  ViewStub stub;
  // The music controls are inflated into their stub; a null result hides the stub.
  stub = (ViewStub) findViewById(R.id.music_controls);
  if (stub != null) {
  stub.setLayoutResource(R.layout.music_controls);
  // With NO_ID the inflated root keeps the id from its own layout, so lookups by
  // R.id.music_controls no longer find it.
  stub.setInflatedId(View.NO_ID);
  view = stub.inflate();
  if (view == null) {
  stub.setVisibility(View.GONE);
  } else {
  TextView textView = (TextView) view.findViewById(R.id.track_title);
  if (textView != null) {
  // If the colour can't be parsed, the exception is swallowed and the view keeps its layout
  // colour.
  try {
  textView.setTextColor(ColorParser.parse("#bebebe"));
  } catch (IllegalArgumentException e) {
  }
  }
  }
  }

  // The buttons are cached here; updatePlayPauseButtons repeats the lookup whenever a field is
  // still null.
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

  ImageButton button;
  button = (ImageButton) findViewById(R.id.prev);
  if (button != null) {
  button.setOnClickListener(this);
  }
  button = (ImageButton) findViewById(R.id.next);
  if (button != null) {
  button.setOnClickListener(this);
  }
  view = findViewById(R.id.indicator_shuffle_box);
  if (view != null) {
  view.setOnClickListener(this);
  }
  view = findViewById(R.id.indicator_repeat_box);
  if (view != null) {
  view.setOnClickListener(this);
  }

  // The theme id is resolved only once per instance.
  if (themeId == -1) {
  themeId = ActionBarHelper.getThemeId(this);
  }

  ActionBar actionBar = getSupportActionBar();
  if (actionBar != null) {
    ActionBarHelper.configure(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
    ActionBarHelper.applyTheme(this, actionBar, themeId);
  }

  ListView listView = getListView();
  registerForContextMenu(listView);
  backgroundImage = (ImageView) findViewById(R.id.background_image);
  if (backgroundImage != null) {
  ImageLoader.load(backgroundImage, getResources(), R.drawable.audio145776_background_image);
  }

  boolean restoringTrackInfo;
  if (savedInstanceState != null) {    // Restoring from previous state         
  // These keys must match those written in onSaveInstanceState, including the spelling of
  // LastBad7Html.
  showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
  lastBadHtml = savedInstanceState.getString("LastBad7Html");
  String debugMessage = "got mLastBad7Html: " + String.valueOf(lastBadHtml);
  gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
  // Track info counts as being restored if its dialog was showing or a fetch was in progress.
  restoringTrackInfo = gettingTrackInfoItem != null || showingTrackInfo;
  trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
  trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
  trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
  trackInfoYear = savedInstanceState.getString("TrackInfoYear");
  trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
  trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
  trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
  statusText = savedInstanceState.getString("StatusText");
  // Puts the saved title back before any broadcast arrives.
  if (statusText != null) {
  setTrackTitle(statusText);
  }
  startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
  needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
  playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
  } else {
  restoringTrackInfo = false;
  }

  // A null bundle means a fresh launch, so only then may updateListAdapter start playback.
  autoPlayPending = (savedInstanceState == null);   // not on rotation

  if (!Audio145776_PlaylistManager.isLoadingOrExpanding(this)) {
  // While the manager is idle, an expandable playlist is loaded from its saved file, with a
  // maximum age of 1440 × 60000 = 86,400,000 ms, one day. The age is 0 when track info is
  // involved. A playlist that can't expand is built at once from the resource arrays.
  playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio145776_track_types,
  R.array.Audio145776_track_files);
  if (playlistIsExpandable) {
  needRefreshAction = true;
  loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 1440 * 60000 : 0);
  } else {
  // The name and owner set here are the ones expandPlaylist also uses, so both paths describe the
  // same playlist.
  playlist = new PlaylistBuilder(this)
  .setName("Audio145776/playlist_609341_499528_145776")
  .setTracks(this, R.array.Audio145776_track_files,
  R.array.Audio145776_track_titles,
  R.array.Audio145776_track_descriptions,
  R.array.Audio145776_track_types)
  .setSource(PlaylistSource.AUTOMATIC)
  .setShuffleMode(getPlaylistMode())
  .setRepeatMode(getRepeatMode())
  .setOwner(getClass().getName())
  .build();
  updateListAdapter(listView);
  }
  } else {
  // While the manager is busy, no new request is sent and the result arrives by broadcast. A fresh
  // create still works out expandability, and a running expansion shows the spinner.
  if (savedInstanceState == null) {
  playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio145776_track_types,
  R.array.Audio145776_track_files);
  needRefreshAction = playlistIsExpandable;
  }

  if (Audio145776_PlaylistManager.isExpanding(this)) {
  showRefreshProgress();
  }
  }

  // Volume keys adjust the music stream while this activity is in front.
  setVolumeControlStream(AudioManager.STREAM_MUSIC);

  LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

  ActionBarHelper.init(this);
  // Records the current rotation, which stays -1 if no display is returned.
  Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  if (display != null) {
  displayRotation = display.getRotation();
  }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
  super.onCreateContextMenu(menu, v, menuInfo);

  // The cast holds because registerForContextMenu is called only for the list view.
  AdapterView.AdapterContextMenuInfo adapterMenuInfo = 
  (AdapterView.AdapterContextMenuInfo) menuInfo;

  // Rows outside the playlist get no menu at all.
  int index = adapterMenuInfo.position + listOffset;
  if (playlist != null && playlist.isValidIndex(index)) {
  AudioItem audioItem = playlist.getItem(index);
  if (audioItem != null) {
  menu.setHeaderTitle(audioItem.getTitle());
  // Every item uses its action code as the group and the raw adapter position as the id;
  // onContextItemSelected adds listOffset again.
  menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
  } else {
  menu.setHeaderTitle(R.string.audio_context_menu_title);
  }

  // The ringtone entry appears only when the device has a phone type.
  if (ringtoneEnabled && isTelephonyAvailable()) {
  menu.add(1, adapterMenuInfo.position, 0,
  R.string.audio_context_menu_ringtone);
  }

  if (notificationSoundEnabled) {
  menu.add(2, adapterMenuInfo.position, 0,
  R.string.audio_context_menu_notification_sound);
  }
  if (alarmSoundEnabled) {
  menu.add(3, adapterMenuInfo.position, 0,
  R.string.audio_context_menu_alarm_sound);
  }
  if (shareEnabled) {
  menu.add(4, adapterMenuInfo.position, 0,
  R.string.audio_context_menu_share);
  }
  }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
  Dialog dialog = null;
  // Dialog ids: 0 about, 2 track info, 3 progress while fetching track info. showDialog creates
  // each dialog once and onPrepareDialog refills it.
  switch (id) {
  case 0:  // about
  dialog = AboutDialogs.createAboutDialog(this);
  break;
  case 2:  // track info
  LayoutInflater li = LayoutInflater.from(this);
  // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
  // scroll position.
  trackInfoView = li.inflate(R.layout.audio_track_info, null);
  dialog = new AlertDialog.Builder(Audio145776.this)
  .setTitle(R.string.track_info_dialog_title)
  .setView(trackInfoView)
  .setPositiveButton(android.R.string.ok, new ClickResetListener(this))
  .setOnCancelListener(new CancelResetListener2(this))
  .create();
  break;
  case 3:  // getting track info
  ProgressDialog progress = new ProgressDialog(this);
  dialog = progress;
  progress.setMessage(getString(R.string.getting_track_info));
  progress.setIndeterminate(true);
  progress.setOnCancelListener(new CancelLoadListener4(this));
  break;
  default:
  dialog = super.onCreateDialog(id);
  break;
  }
  return dialog;
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflator = getSupportMenuInflater();
    inflator.inflate(R.menu.audio_list_options_menu, menu);
    // The share provider gets an intent built from the current track at menu creation time.
    if (shareActionEnabled) {
    MenuItem shareItem = menu.findItem(R.id.share);
    if (shareItem != null) {
    ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
    if (actionProvider != null) {
    actionProvider.setShareHistoryFileName("share_history.xml");
    actionProvider.setShareIntent(createShareIntent());
    }
    }
    } else {
    menu.removeItem(R.id.share);
    }
    inflator.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when needed, and a spinner requested earlier is shown on it
    // now. Otherwise the item is removed and its reference is cleared, so showRefreshProgress just
    // records the request.
    if (needRefreshAction) {
    refreshMenuItem = menu.findItem(R.id.refresh);
    if (startProgressWhenReady) {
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

    // A pending track-info load is cancelled and its item is dropped so no result lands on a
    // destroyed activity.
    if (trackInfoLoader != null) {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }
    gettingTrackInfoItem = null;
    audioService = null;
    
    // Clearing both drawables lets the background image be released along with the view.
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
    
  }

  @Override
  protected void onListItemClick(ListView listView, View v, int position, long id) {
  // position is index into array adapter, not the play list
  int index = listOffset + position;
  // Negative indexes are ignored.
  if (index >= 0) {
  playTrack(index);
  }
  super.onListItemClick(listView, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
  boolean handled = false;

  switch (item.getItemId()) {
  case R.id.stop:
  if (audioService != null) {
  Intent intent = new Intent(audioService.getStopAction(), null, 
  this, audioService.getClass());
  startService(intent);
  }
  handled = true;
  break;
  case R.id.refresh:
  // The list position is saved first so updateListAdapter can restore the scroll after the
  // expansion.
  saveListPosition();
  expandPlaylist();
  handled = true;
  break;
  case R.id.share:
  Intent intent = createShareIntent();
  startActivity(intent);
  handled = true;
  break;
  // The shuffle cases leave handled false, so the item still goes on to ActionBarHelper and the
  // superclass.
  case R.id.shuffle_mode_on:
  setShuffleMode(ShuffleMode.SHUFFLE, null);
  break;                
  case R.id.shuffle_mode_off:
  setShuffleMode(ShuffleMode.SEQUENTIAL, null);
  break;
  case R.id.repeat_mode_off:
  // The repeat choices apply and count as handled only when a playlist exists.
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
  // This menu entry only shows a toast.
  Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
  handled = true;
  break;
  }

  // Items not handled above go to ActionBarHelper first, then to the superclass.
  if (!handled) {
  if (ActionBarHelper.handleOptionsItem(this, item)) {
  handled = true;
  } else if (super.onOptionsItemSelected(item)) {
  handled = true;
  }
  }
  return handled;
  }

  @Override
  protected void onPause() {
  LifecycleHelper.onPause(this);

  super.onPause();

  // Every pause stores the scroll position, plus the player state and current index when a
  // playlist exists.
  saveListPosition();
  configChanging = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
  super.onPrepareDialog(id, dialog);

  // Each section below (artist, album, year, stream status, description) shows its heading, line
  // and text only when the text is non-empty; otherwise all three are GONE.
  if (id == 2) {
  if (showingTrackInfo && trackInfoView != null) {
  TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
  if (tv != null) {
  // An empty or null title shows the no-title string instead.
  if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
  tv.setText(trackInfoTitle);
  } else {
  tv.setText(getString(R.string.track_has_no_title));
  }
  }

  View vs = trackInfoView.findViewById(R.id.artist_heading);
  View vs2 = trackInfoView.findViewById(R.id.artist_line);
  tv = (TextView) trackInfoView.findViewById(R.id.artist_text);

  if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
  if (vs != null) {
    vs.setVisibility(View.VISIBLE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.VISIBLE);
  }
  if (tv != null) {
  tv.setText(trackInfoArtist);
  tv.setVisibility(View.VISIBLE);
  }
  } else {
  if (vs != null) {
    vs.setVisibility(View.GONE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.GONE);
  }
  if (tv != null) {
  tv.setVisibility(View.GONE);
  }
  }

  vs = trackInfoView.findViewById(R.id.album_heading);
  vs2 = trackInfoView.findViewById(R.id.album_line);
  tv = (TextView) trackInfoView.findViewById(R.id.album_text);
  if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
  if (vs != null) {
    vs.setVisibility(View.VISIBLE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.VISIBLE);
  }
  if (tv != null) {
  tv.setText(trackInfoAlbum);
  tv.setVisibility(View.VISIBLE);
  }
  } else {
  if (vs != null) {
    vs.setVisibility(View.GONE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.GONE);
  }
  if (tv != null) {
  tv.setVisibility(View.GONE);
  }
  }

  vs = trackInfoView.findViewById(R.id.year_heading);
  vs2 = trackInfoView.findViewById(R.id.year_line);
  tv = (TextView) trackInfoView.findViewById(R.id.year_text);
  if (trackInfoYear != null && trackInfoYear.length() > 0) {
  if (vs != null) {
    vs.setVisibility(View.VISIBLE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.VISIBLE);
  }
  if (tv != null) {
  tv.setText(trackInfoYear);
  tv.setVisibility(View.VISIBLE);
  }
  } else {
  if (vs != null) {
    vs.setVisibility(View.GONE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.GONE);
  }
  if (tv != null) {
  tv.setVisibility(View.GONE);
  }
  }

  vs = trackInfoView.findViewById(R.id.shoutcast_heading);
  vs2 = trackInfoView.findViewById(R.id.shoutcast_line);
  tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
  if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
  if (vs != null) {
    vs.setVisibility(View.VISIBLE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.VISIBLE);
  }
  if (tv != null) {
  tv.setText(trackInfoShoutcast);
  tv.setVisibility(View.VISIBLE);
  }
  } else {
  if (vs != null) {
    vs.setVisibility(View.GONE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.GONE);
  }
  if (tv != null) {
  tv.setVisibility(View.GONE);
  }
  }

  vs = trackInfoView.findViewById(R.id.description_heading);
  vs2 = trackInfoView.findViewById(R.id.description_line);
  tv = (TextView) trackInfoView.findViewById(R.id.description_text);
  if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
  if (vs != null) {
    vs.setVisibility(View.VISIBLE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.VISIBLE);
  }
  if (tv != null) {
  tv.setText(trackInfoDescription);
  tv.setVisibility(View.VISIBLE);

  // Scrolling is posted so it runs after the filled dialog lays out, which lets the saved scroll
  // offset take effect.
  final ScrollView svs = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
  if (svs != null) {
  svs.post(new ScrollToTask(this, svs));
  }
  }
  } else {
  if (vs != null) {
    vs.setVisibility(View.GONE);
  }
  if (vs2 != null) {
    vs2.setVisibility(View.GONE);
  }
  if (tv != null) {
  tv.setVisibility(View.GONE);
  }
  }               
  }
  } else if (id == 3) {
  // Dialog 3 starts the loader for the item stored before showDialog was called.
  final AudioItem item = gettingTrackInfoItem;
  // With no item, an error task is posted instead of a loader.
  if (item == null) {
  if (handler != null) {
  handler.post(new TrackInfoErrorTask3(this));
  }
  } else if (item.getTrackType().isLiveStream()) {      
  // live streams get their info from the server's status page
  if (hasTrackChanged(item.getUri())) {
  gettingTrackInfoItem = item;
  MetadataFetchTask task = new MetadataFetchTask(new ItemErrorListener(this, item));
  trackInfoLoader = task;
  task.execute(item.getUri());
  } else {
  postTrackInfo(item, TrackMetadata.empty());
  }
  } else {
  gettingTrackInfoItem = item;
  TrackInfoCallback12 callback = new TrackInfoCallback12(this, item);
  // Files shipped as assets are read through a file descriptor, and other items are fetched as a
  // stream.
  if (item.isAsset()) {
  MetadataLoadTask task = new MetadataLoadTask(callback);
  trackInfoLoader = task;
  String path;
  try {
  String uri = item.getUri();
  // The asset path is prefixed with the playlist id when that id is non-empty. Example: id "list"
  // and uri "a.mp3" give "list/a.mp3".
  String folder = playlist != null ? playlist.getId() : null;
  if (folder != null && !"".equals(folder)) {
  path = folder + "/" + uri;
  } else {
  path = uri;
  }
  AssetFileDescriptor afd = getAssets().openFd(path);                    
  task.execute(afd);
  } catch (IOException e) {
  // If the asset can't be opened, the loader state is cleared and TrackStartTask is posted with
  // the item.
  e.printStackTrace();
  trackInfoLoader = null;
  gettingTrackInfoItem = null;
  if (handler != null) {
  handler.post(new TrackStartTask(this, item));
  }
  }                   
  } else {
  // Non-asset items are fetched by uri.
  StreamFetchTask task = new StreamFetchTask(callback);
  trackInfoLoader = task;
  task.execute(item.getUri());
  }
  }
  }          
  }


  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
  // The submenu entry matching the saved mode is checked each time the menu is shown.
  MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
  if (menuItem != null) {
  SubMenu submenu = menuItem.getSubMenu();
  if (submenu != null) {
  ShuffleMode mode = getPlaylistMode();
  menuItem = submenu.findItem(mode == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
  if (menuItem != null) {
  menuItem.setChecked(true);
  }
  }                 
  }

  menuItem = menu.findItem(R.id.repeat_mode);
  if (menuItem != null) {
  SubMenu submenu = menuItem.getSubMenu();
  if (submenu != null) {
  RepeatMode mode = getRepeatMode();
  // Starts on OFF so the off entry is checked if no case matches.
  int itemId = R.id.repeat_mode_off;
  switch (mode) {
  case ALL_TRACKS:
  itemId = R.id.repeat_mode_all;
  break;
  case ONE_TRACK:
  itemId = R.id.repeat_mode_single;
  break;
  case OFF:
  itemId = R.id.repeat_mode_off;
  break;
  }
  menuItem = submenu.findItem(itemId);
  if (menuItem != null) {
  menuItem.setChecked(true);
  }
  }   
  }

  return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
  super.onRestart();
  // Only expandable playlists are refreshed on restart. An EXPANDED status re-expands, and a SAVED
  // status reloads from the file with a one-day maximum age (1440 × 60000 ms).
  if (playlistIsExpandable) {
  LifecycleHelper.onRestart();
  PlaylistStatus playlistStatus = Audio145776_PlaylistManager.readStatus(this);
  if (playlistStatus == PlaylistStatus.EXPANDED) {
  expandPlaylist();
  } else if (playlistStatus == PlaylistStatus.SAVED) {
  loadPlaylist(1440*60000);  // if older than one day, re-expand list
  }
  }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
  // The list state is only stored here; onResume applies it once the list is ready.
  listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
  super.onResume();

  // Applied once and cleared, so later resumes keep the user's own scrolling.
  if (listState != null) {
  getListView().onRestoreInstanceState(listState);
  listState = null;
  }
  LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
  // Marks that this stop and destroy belong to a configuration change; onPause clears the mark.
  configChanging = true;
  return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  // The list state is also kept in the field, so the current instance holds the latest value.
  listState = getListView().onSaveInstanceState();
  outState.putParcelable("listState", listState);

  if (gettingTrackInfoItem != null) {
  outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
  }

  outState.putString("LastBad7Html", lastBadHtml);

  outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
  // The scroll offset is read from the live dialog view only while it is showing; otherwise no
  // TrackInfoScrollY is written and onCreate reads 0.
  if (showingTrackInfo && trackInfoView != null) {
  View v = trackInfoView.findViewById(R.id.scrollview);
  if (v != null) {
  trackInfoScrollY = v.getScrollY();
  outState.putInt("TrackInfoScrollY", trackInfoScrollY);
  }
  }
  outState.putString("TrackInfoTitle", trackInfoTitle);
  outState.putString("TrackInfoAlbum", trackInfoAlbum);
  outState.putString("TrackInfoArtist", trackInfoArtist);
  outState.putString("TrackInfoYear", trackInfoYear);
  outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
  outState.putString("TrackInfoDescription", trackInfoDescription);
  // The spinner request and refresh flags are saved so the menu is rebuilt the same way after
  // rotation.
  outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
  outState.putBoolean("NeedRefreshAction", needRefreshAction);
  outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
  outState.putString("StatusText", statusText);
  }

  @Override 
  protected void onStart() {
  super.onStart();

  LifecycleHelper.onStart(this);

  ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
  // The stream type is read again on each start so preference changes apply.
  streamType = PodcastPreferences.getStreamType(this);

  // Binds only when neither connected nor already binding, so repeated starts don't stack binds.
  if (!serviceConnected && !serviceBindRequested) {
  serviceBindRequested = true;
  Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
  intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
  bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
  }

  // playbackReceiver
  if (audioServiceReceiver == null) {
  // Each receiver is registered once per start and nulled in onStop, so the next onStart registers
  // a new one.
  IntentFilter playbackFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
  playbackFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
  playbackFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
  playbackFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
  playbackFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
  playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
  audioServiceReceiver = new Audio145776$AudioServiceReceiver(this);
  if (audioServiceReceiver != null) {
  registerReceiver(audioServiceReceiver, playbackFilter);
  }
  }

  // ringtoneReceiver
  if (setRingtoneReceiver == null) {
  IntentFilter ringtoneFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
  ringtoneFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
  ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
  setRingtoneReceiver = new Audio145776$SetRingtoneReceiver(this);
  if (setRingtoneReceiver != null) {
  registerReceiver(setRingtoneReceiver, ringtoneFilter);
  }         
  }

  // listReceiver
  if (playlistManagerReceiver == null) {
  IntentFilter listFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_LOADED");
  listFilter.addAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
  listFilter.addAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_SAVED");
  listFilter.addAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
  listFilter.addAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.ERROR");
  listFilter.addCategory(Intent.CATEGORY_DEFAULT);
  playlistManagerReceiver = new Audio145776$PlaylistManagerReceiver(this);
  if (playlistManagerReceiver != null) {
  registerReceiver(playlistManagerReceiver, listFilter);
  }         
  }   

  // Brings the seek bar up to date with whatever the service is doing now.
  updateSeekBar();  
  }

  @Override
   protected void onStop() {
  super.onStop();

  // Saves only when the manager isn't already saving or expanding, so a running request isn't
  // interrupted.
  if (playlistIsExpandable && !Audio145776_PlaylistManager.isSavingOrExpanding(this)) {
  savePlaylist();  // save position in playlist
  }

  if (cacheStateTask != null) {
  cacheStateTask.cancel(true);
  cacheStateTask = null;
  }

  // Only a completed connection is unbound, and only then are both bind flags cleared.
  if (serviceConnected) {
   unbindService(playbackConnection);
   serviceConnected = false;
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

  // Dropping these views makes the next lookups find them again, and it makes updateSeekBar
  // rewrite the title.
  trackTitleView = null;
  seekBar = null;
  hideRefreshProgress();
  LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }
  
  /**
   * Stays -1 until onCreate reads the display rotation.
   */
  private int displayRotation = -1;

  private void setRingtone(int trackIndex, int ringtoneType) {
  // Checks run in order: external storage mounted, a playlist, a valid item, not a live stream,
  // and a phone for the ringtone type. Each failure shows its own toast.
  if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
  if (playlist != null) {
  AudioItem item = playlist.isValidIndex(trackIndex) ? playlist.getItem(trackIndex) : null;
  if (item != null) {
  boolean isLive = item.getTrackType().isLiveStream();
  if (isLive) {
  String type = getRingtoneTypeName(ringtoneType);
  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, type), Toast.LENGTH_LONG).show();
  } else {
  if (!isTelephonyAvailable() && 
  ringtoneType == RingtoneManager.TYPE_RINGTONE) {
  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
  } else {
  // The item, the playlist id and the ringtone type go to SetRingtoneService, whose result
  // broadcasts are received by SetRingtoneReceiver.
  Intent startIntent = new Intent(this, SetRingtoneService.class);
  startIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
  String folder = playlist.getId();
  startIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", folder);
  startIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
  startService(startIntent);
  }
  }
  } else {
  Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();          
  }
  } else {
  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();                    
  }
  } else {
  String type = getRingtoneTypeName(ringtoneType);
  Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, type), Toast.LENGTH_LONG).show();          
  }
  }

  private void loadPlaylist(long maxAgeMilliseconds) {
  // Asks the manager to load the saved JSON list no older than the given age; the receiver
  // registered in onStart handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED.
  Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.action.LOAD", null, this,
      Audio145776_PlaylistManager.class);
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145776_playlist.json");
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
  startService(intent);
  }

  private String describeItem(AudioItem item) {
  // Builds "title (artist, album, year)", skipping empty parts, adds the uri when shouldShareUri
  // is set, and wraps the result in the listening-to string. Example: title "Song", artist "Ann",
  // year "1999" give "Song (Ann, 1999)". A null item wraps an empty string.
  String title = "";
  if (item != null) {
  title = item.getTitle();
  // With no title the uri stands in alone, and no details or shared uri are added.
  if (title == null || title.length() <= 0) {
    String uri = item.getUri();
    if (uri != null && uri.length() > 0) {
  title = item.getUri();
  } else {
  title = "";
  }
  } else {
  String artist = item.getArtist();
  String album = item.getAlbum();
  String year = item.getYear();
  boolean hasArtist = artist != null && artist.length() > 0;
  boolean hasAlbum = album != null && album.length() > 0;
  boolean hasYear = year != null && year.length() > 0;
  if (hasArtist || hasAlbum || hasYear) {
  title += " (";
  if (hasArtist) {
  title += artist;
  if (hasAlbum) {
  title += ", " + album;
  }
  if (hasYear) {
  title += ", " + year;
  }
  } else if (hasAlbum) {
  title += album;
  if (hasYear) {
  title += ", " + year;
  }                
  } else if (hasYear) {
  title += year;
  }
  title += ")";                        
  }
  // A space separates the uri from any earlier text.
  if (item.shouldShareUri()) {
  if (title.length() > 0) {
  title += " ";
  }
  title += item.getUri();
  }                
  }
  }

  return getString(R.string.listening_to, title);
  }
  
  void updateListAdapter(ListView listView) {
  if (listView != null) {

  // The first call creates the adapter, and later calls swap the playlist into it, which is
  // assumed to be a PlaylistAdapter.
  if (getListAdapter() == null) {
  setListAdapter(new PlaylistAdapter(this, playlist, 
      R.layout.audio_list_row_audio145776));
  } else {
  PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
  if (adapter != null) {
  adapter.setPlaylist(playlist);
  }
  }
  // Restores the scroll written by saveListPosition: first visible row and its pixel offset.
  SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
  if (settings != null) {
  int position = settings.getInt("listIndex", 0);
  int offset = settings.getInt("listTop", 0);
  ListView list = getListView();
  list.setSelectionFromTop(position, offset);
  }

  if (autoPlayPending) {
  // Fresh launches play track 0 when the service is stopped, or paused on another playlist (&&
  // binds tighter than ||). The flag is cleared only once a playlist and the service both exist,
  // so a later call retries.
  if (playlist != null && audioService != null) {
  boolean restoreCurrentTrack = playlist.isSamePlaylist(audioService.getPlaylist()); 
  if (audioService.isStopped() || audioService.isPaused() && !restoreCurrentTrack) {
  playTrack(0);  // start playing first            
  }
  autoPlayPending = false;
  }
  }
  }
  }

  /** Fills the track info fields from the item and the stream metadata. */
  void setTrackInfo(AudioItem item, TrackMetadata metadata) {
  // Empty metadata is detected by reference to TrackMetadata.empty(). Real metadata appends the
  // song title after two line separators and builds a five-line block: online if status is
  // non-zero, then current/unique listeners, peak, max and bitrate. Artist, album and year are
  // always cleared.
  if (metadata != null && metadata != TrackMetadata.empty()) {
  String newline = System.getProperty("line.separator");
  if (metadata.getSongTitle().length() > 0) {
  trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
  } else {
  trackInfoTitle = item.getTitle();
  }
  trackInfoShoutcast = new StringBuilder()
  .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
  : getString(R.string.metadata_status_offline)).append(newline)
  .append(getString(R.string.metadata_current_listeners,
  metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
  .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline)
  .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline)
  .append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
  } else {
  trackInfoTitle = item.getTitle();
  trackInfoShoutcast = "";
  }
  trackInfoArtist = "";
  trackInfoAlbum = "";
  trackInfoYear = "";
  trackInfoDescription = item.getDescription();
  }

  /** Returns true if the cache service holds a local file for the uri. */
  boolean isCached(String uri) {
  // A null or empty uri returns false without asking the cache service.
  return audioCacheService != null && uri != null && uri.length() > 0
      && new File(audioCacheService.getFilePath(uri)).exists();
  }

  void postTrackInfo(AudioItem item, TrackMetadata metadata) {
  // The loader state is cleared first, then the dialog change is posted to the handler so it runs
  // after the current call returns.
  trackInfoLoader = null;
  gettingTrackInfoItem = null;
  if (handler != null) {
  handler.post(new ShowTrackRunnableAlt(this, item, metadata));
  }
  }

  /** Selects the service's current track in the loaded playlist and hands the playlist to the service. */
  void restoreServicePlaylist(Playlist loadedPlaylist) {
  if (audioService != null && loadedPlaylist != null) {
  // With no service playlist, the loaded one is handed over unchanged.
  Playlist servicePlaylist = audioService.getPlaylist();
  if (servicePlaylist != null) {
  // A service playlist that is the same object needs no index search. A different one that
  // isSamePlaylist rejects makes the method return without handing anything over.
  if (servicePlaylist != playlist) {
  if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
  return;
  }
  int index = servicePlaylist.getCurrentIndex();
  // The service's index is kept if it is valid here and points at the same item. Otherwise the
  // current item is looked up, first as an item, then by uri, and -1 is used if there is none.
  // Example: the service is at 4 but the loaded list has 3 items, so a search follows.
  if (index == -1 || !loadedPlaylist.isValidIndex(index) || !AudioItem.isSame(loadedPlaylist.getItem(index), audioService.getCurrentItem())) {
  AudioItem currentItem = audioService.getCurrentItem();
  if (currentItem != null) {
  index = loadedPlaylist.indexOf(currentItem);
  if (index == -1) {
  // fall back to matching by uri
  index = loadedPlaylist.indexOfUri(currentItem.getUri());
  }
  } else {
  index = -1;
  }
  }
  if (loadedPlaylist.isValidIndex(index)) {
  loadedPlaylist.setCurrentIndex(index);
  }
  }
  // The player state is copied whenever a service playlist existed and wasn't rejected above.
  loadedPlaylist.setPlayerState(audioService.getState());
  }
  // The service always ends up holding the loaded playlist and is refreshed.
  audioService.setPlaylist(loadedPlaylist);
  audioService.refresh();
  }
  }

  private void updateShuffleIndicator(ShuffleMode mode) {
  ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
  if (indicator != null) {
  // Any mode other than SHUFFLE shows the off icon.
  switch (mode) {
  case SEQUENTIAL:
  indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
  break;
  case SHUFFLE:
  indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
  break;
  default:
  indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
  break;
  }
  }     
  }

  /**
   * Sets the playlist shuffle mode, updating the indicator, the saved settings
   * and the playlists of this activity and the service.
   * @param mode The playlist mode to use.
   * @param toastText Text to show, or null.
   */
  private void setShuffleMode(ShuffleMode mode, String toastText) {

  if (playlist != null) {
  playlist.setShuffleMode(mode);
  // Choosing SHUFFLE reshuffles this activity's playlist right away.
  if (mode == ShuffleMode.SHUFFLE) {
  playlist.shuffle();
  }
  }

  Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
  if (audioServicePlaylist != null) { 
  audioServicePlaylist.setShuffleMode(mode);
  if (mode == ShuffleMode.SHUFFLE) {
  // The service's playlist is reshuffled only when it isn't judged the same as this one, or when
  // this activity has no playlist.
  if (playlist != null ? !audioServicePlaylist.isSamePlaylist(playlist) : true) {
  audioServicePlaylist.shuffle();
  }
  }
  }
  updateShuffleIndicator(mode);
  // Stored under PLAYLIST_MODE, which getPlaylistMode reads back, so the choice outlives the
  // activity.
  SharedPreferences settings = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);       
  if (settings != null) {
  SharedPreferences.Editor editor = settings.edit();       
  if (editor != null) {
  editor.putString("PLAYLIST_MODE", mode.name());
  editor.commit();     
  }
  }

  if (toastText != null && toastText.length() > 0) {
  showToast(toastText);
  }
  }

  private void updateRepeatIndicator(RepeatMode mode) {
  ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
  if (indicator != null) {
  switch (mode) {
  case OFF:
  indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
  break;
  case ONE_TRACK:
  indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
  break;
  case ALL_TRACKS:
  indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
  break;
  default:
  indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
  break;
  }
  }
  }

  void updateModeIndicators() {
  updateShuffleIndicator(getPlaylistMode());
  updateRepeatIndicator(getRepeatMode());
  }

  private void setRepeatMode(RepeatMode mode, String toastText) {         
  // Repeat goes to the service, the playlist, the indicator and the REPEAT_MODE preference; a null
  // or empty toast text shows nothing.
  if (audioService != null) {
  audioService.setRepeatMode(mode);
  }
  if (playlist != null) {
  playlist.setRepeatMode(mode);
  }
  updateRepeatIndicator(mode);
  SharedPreferences settings = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);       
  if (settings != null) {
  SharedPreferences.Editor editor = settings.edit();       
  if (editor != null) {
  editor.putString("REPEAT_MODE", mode.name());
  editor.commit();     
  }
  }
  if (toastText != null && toastText.length() > 0) {                
  showToast(toastText);
  }
  }


  void updatePlayPauseButtons(boolean isPlaying) {

  // Pause shows only when playing and the service holds this playlist; exactly one of the two
  // buttons is visible.
  boolean shouldUsePause = isPlaying && isPlayingCurrentPlaylist();
  if (playButton == null) {
  playButton = (ImageButton) findViewById(R.id.play);
  }
  if (playButton != null) {
  if (shouldUsePause) {
  playButton.setVisibility(View.GONE);
  } else {
  playButton.setVisibility(View.VISIBLE);
  }
  }
  if (pauseButton == null) {
  pauseButton = (ImageButton) findViewById(R.id.pause);
  }
  if (pauseButton != null) {
  if (shouldUsePause) {
  pauseButton.setVisibility(View.VISIBLE);
  } else {
  pauseButton.setVisibility(View.GONE);
  }
  }
  }

  boolean hasTrackChanged(String html) {
  // Null counts as unchanged, and any text other than lastBadHtml counts as changed.
  return html != null && !html.equals(lastBadHtml);
  }

  void playTrack(int trackIndex) {
  if (playlist != null) {
  // The index is used both as the playlist index and as the adapter position.
  playlist.setCurrentIndex(trackIndex);
  }

  AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
  if (item != null) {
  if (audioService != null) {
  audioService.setPlaylist(playlist);
  audioService.refresh();              
  audioService.setAutoPlay(false);

  Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
  intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", trackIndex);
  startService(intent);
  // Clearing the view makes updateSeekBar rewrite the title from the service's now-playing text.
  trackTitleView = null;  // force update
  // Without a connection the play intent is also used to bind; otherwise the seek bar is refreshed
  // at once.
  if (!serviceConnected) {
  serviceBindRequested = true;
  bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);

  } else {
  updateSeekBar();
  }
  }
  }
  }

  private void showToast(String text) {
  if (text != null && text.length() > 0) {
  // The toast is created empty once, and each call only replaces its text.
  if (toast == null) {
  toast = Toast.makeText(Audio145776.this, "", Toast.LENGTH_SHORT);
  }
  if (toast != null) {
  toast.setText(text); 
  toast.show();
  }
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
  // Only the three RingtoneManager types have names; any other type throws.
  throw new IllegalArgumentException("Invalid type: " + type);
  }
  return name;
  }
  
  final void expandPlaylist() {
  Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.action.EXPAND", null,
      getApplicationContext(), Audio145776_PlaylistManager.class);
  // The playlist built here has a name and modes but no tracks; the manager fills it from the
  // resource arrays passed below.
  Playlist playlist = new PlaylistBuilder(this)
  .setName("Audio145776/playlist_609341_499528_145776")
  .setSource(PlaylistSource.AUTOMATIC)
  .setShuffleMode(getPlaylistMode())
  .setRepeatMode(getRepeatMode())
  .setOwner(getClass().getName())
  .build();
  
  if (playlist != null) {
  // The playlist is published through the manager's static slot before the request is sent.
  Audio145776_PlaylistManager.setCurrentPlaylist(playlist);
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145776_track_files);
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145776_track_titles);
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
      R.array.Audio145776_track_descriptions);
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145776_track_types);
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145776_playlist.json");
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
  startService(intent);

  // The spinner runs until an EXPANDED broadcast or an ERROR_EXPANDING status hides it.
  showRefreshProgress();          
  } else {
  // If no playlist was built, a toast shows and the list is redrawn with the current playlist.
  String text = getString(R.string.unable_to_expand_playlist);
  Toast.makeText(this, text, Toast.LENGTH_LONG).show();
  updateListAdapter(getListView());
  }
  }

  final void setTrackTitle(String text) {
  // statusText is stored even when the view is missing, so it can still be saved and restored.
  statusText = text;
  if (trackTitleView == null) {
  trackTitleView = (TextView) findViewById(R.id.track_title);
  }
  if (trackTitleView != null) {
  trackTitleView.setText(text);
  }
  }

  private void saveListPosition() {
  // Saves the first visible row and its top offset. Example: row 5 scrolled 20 px up stores
  // listIndex 5 and listTop -20, which setSelectionFromTop restores.
  int listIndex = getListView().getFirstVisiblePosition();
  View v = getListView().getChildAt(0);
  int offset = v == null ? 0 : v.getTop();
  SharedPreferences settings = this.getPreferences(MODE_PRIVATE);
  if (settings != null) {
  SharedPreferences.Editor editor = settings.edit();
  if (editor != null) {
  editor.putInt("listIndex", listIndex);
  editor.putInt("listTop", offset);
  // Player state and current track are written only when a playlist exists.
  if (playlist != null) {
  editor.putString("playerState", playlist.getPlayerState().name());
  editor.putInt("currentTrack", playlist.getCurrentIndex());
  }         
  editor.commit();
  }
  }  
  }
  
  /** Returns the current repeat mode (off, one track, all tracks) */   
  final RepeatMode getRepeatMode() {
  RepeatMode mode = null;
    
  SharedPreferences settings = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
  if (settings != null) {
  // Defaults to OFF; an unknown stored name makes valueOf throw IllegalArgumentException. The
  // fallback chain below runs only when settings is null.
  String value = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
  mode = RepeatMode.valueOf(value);
  }
  // Falls back to the playlist, then the service, then OFF.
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

  /** Returns the current playlist mode (sequential, shuffle) */
  final ShuffleMode getPlaylistMode() {
  ShuffleMode mode = null;

  SharedPreferences settings = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", MODE_PRIVATE);
  if (settings != null) {
  // Same scheme as getRepeatMode, defaulting to SEQUENTIAL.
  String value = settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
  mode = ShuffleMode.valueOf(value);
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
  
  private Intent createShareIntent() {
  String text = "";
  // A service with a track supplies the text, even if it holds another playlist. The no-track
  // string is skipped, and the item's uri is appended when it may be shared.
  if (audioService != null && audioService.hasTrack()) {
  String title = audioService.getNowPlayingText();
  if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
  text = getString(R.string.listening_to, title);
  }
  AudioItem item = audioService.getCurrentItem();
  if (item != null) {
  if (item.shouldShareUri()) {
  if (text.length() > 0) {
  text += " ";
  }
  text += item.getUri();
  }
  }
  } else {
  // Otherwise the playlist's current item is described, if one is selected.
  if (playlist != null && playlist.getCurrentIndex() != -1) {
  AudioItem item = playlist.getCurrentItem();
  text = describeItem(item);
  }
  }
  // Empty text falls back to listening to the app name.
  if (text.length() == 0) {
  text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
  }

  Intent result = new Intent(android.content.Intent.ACTION_SEND);
  result.setType("text/plain");
  result.putExtra(android.content.Intent.EXTRA_TEXT, text);

  return result;
  }

  // true when the service is playing this activity's playlist
  final boolean isPlayingCurrentPlaylist() {
  return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  private boolean isTelephonyAvailable() {
    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as available; otherwise only PHONE_TYPE_NONE counts as no
    // phone.
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }
  
  private void showRefreshProgress() {
  // With no menu item yet, the request is only recorded for onCreateOptionsMenu.
  if (refreshMenuItem != null) {
  refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
  startProgressWhenReady = false;
  } else {
  startProgressWhenReady = true;
  }
  }

  final void savePlaylist() {
  Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.action.SAVE", null, this,
      Audio145776_PlaylistManager.class);
  intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145776_playlist.json");
  // The playlist is published before the SAVE request is sent.
  Audio145776_PlaylistManager.setCurrentPlaylist(playlist);
  startService(intent);
  }

  final void hideRefreshProgress() {
  if (refreshMenuItem != null) {
  refreshMenuItem.setActionView(null);
  }
  // Clearing the flag stops a later menu creation from bringing the spinner back.
  startProgressWhenReady = false;
  }

  final void updateSeekBar() {
  // The seek bar is looked up again on each call because onStop drops it.
  seekBar = (SeekBar) findViewById(R.id.seekbar);
  if (seekBar != null) {
  // The bar is enabled only while the service holds this playlist; otherwise it is disabled and
  // left as it is.
  if (audioService != null && isPlayingCurrentPlaylist()) {
  seekBar.setEnabled(true);
  if (audioService.hasTrack()) {
  // The maximum is the track duration, so progress values are positions in the same units.
  seekBar.setMax(audioService.getDuration());
  if (trackTitleView == null) {
  setTrackTitle(audioService.getNowPlayingText());
  } 
  int position = audioService.getPosition();
  // An unknown position (-1) shows as 0 and 0:00, and the same holds for the total time.
  if (position != -1) {
  seekBar.setProgress(position);
  setCurrentTimeText(TimeFormatter.format(position));
  } else {
  seekBar.setProgress(0);
  setCurrentTimeText("0:00");
  }
  int duration = audioService.getDuration();
  if (duration != -1) {
  setTotalTimeText(TimeFormatter.format(duration));
  } else {
  setTotalTimeText("0:00");
  }
  // While playing, the position updater is posted for one second later.
  if (audioService.isPlaying()) {
  seekBar.postDelayed(positionRunnable, 1000L);
  }
  } else {  // no current track
  seekBar.setProgress(0);
  }
  // The listener is installed again on each call, even when there is no track.
  seekBar.setOnSeekBarChangeListener(new SeekBarProgressListenerAlt(this));

  updatePlayPauseButtons(audioService.isPlaying());
  } else {  // not current
  seekBar.setEnabled(false);
  }
  }

  }

  void resetSeekBar() {
  // The bar is looked up only if no reference is held.
  if (seekBar == null) {
  seekBar = (SeekBar) findViewById(R.id.seekbar);
  }
  if (seekBar != null) {
  seekBar.setProgress(0);
  }
  setCurrentTimeText("0:00");
  }

  void stopProgressTimer() {
  // Without the current time view nothing happens, so the timer is not stopped.
  if (progressTimer != null && currentTimeView != null) {
  // Stopping leaves the current time view visible.
  progressTimer.stop();
  currentTimeView.setVisibility(View.VISIBLE);
  }
  }

  void startProgressTimer() {
  // Started only for the Paused state and after a playlist arrives while the service is paused.
  if (progressTimer != null) {
  progressTimer.start();
  }
  }
  
  private void setTotalTimeText(String text) {
  // The total time view is looked up once and then cached.
  if (totalTimeView == null) {
  totalTimeView = (TextView) findViewById(R.id.time_total);
  }
  if (totalTimeView != null) {
  totalTimeView.setText(text);
  }
  }

  final void setCurrentTimeText(String text) {
  // The current time view is cached after its first lookup; stopProgressTimer needs it to be
  // non-null.
  if (currentTimeView == null) {
  currentTimeView = (TextView) findViewById(R.id.time_current);
  }
  if (currentTimeView != null) {
  currentTimeView.setText(text);
  }
  }
  
}
