/*
 * List screen for a fixed set of audio tracks that controls a separately running audio service. It
 * binds to the service in onStart, sends play, pause, stop, next and previous commands as service
 * intents, and follows the service's state through receivers registered in onStart and
 * unregistered in onStop. The playlist is built directly from resource arrays, or, when it is
 * expandable, comes from a playlist manager service that loads, expands and saves a JSON file and
 * returns results through a static current-playlist slot. Shuffle and repeat modes are kept in
 * shared preferences and copied into both the activity's playlist and the service's. Long-pressing
 * a track offers sound, share, download and track-info actions; track info runs a background
 * metadata task behind a progress dialog whose state survives recreation through the saved bundle.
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio145693 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Each receiver is created and registered in onStart and unregistered and nulled in onStop, so
    * null means not registered and a restart registers exactly once.
    */
   private Audio145693$AudioServiceReceiver audioReceiver;
   private Audio145693$SetRingtoneReceiver ringtoneReceiver;
   private Audio145693$PlaylistManagerReceiver playlistManagerReceiver;
   /**
    * Playlist shown in the list. It can differ from the service's playlist, and isPlayingPlaylist
    * compares the two.
    */
   Playlist playlist;
   /**
    * Timer behind the blinking current-time label while paused. startBlinking starts it and
    * stopBlinking stops it.
    */
   ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinkTask(this));
   /**
    * Posted on the seek bar 1000 ms after refreshPlaybackUi finds the service playing.
    */
   Runnable positionUpdater = new ProgressUpdateTask(this);
   private CacheUpdateTask2 cacheStateTask;
   /**
    * Looked up again on each refreshPlaybackUi and nulled in onStop, so a stale view from before a
    * restart is not reused.
    */
   SeekBar seekBar;
   private TextView trackTitleView;
   private TextView timeTotalView;
   TextView timeCurrentView;
   private ImageView backgroundView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * -1 means not yet resolved; onCreate fills it in once from ActionBarHelper.
    */
   int themeId = -1;
   private StreamType playerType = StreamType.STREAM;
   private Toast toast = null;
   /**
    * serviceBinding marks a bindService call that is still pending. Together with serviceBound it
    * keeps onStart from binding twice, and onStop resets both after unbinding.
    */
   boolean serviceBound = false;
   private boolean serviceBinding = false;
   /**
    * These switches hide the matching context-menu or options entry and make its handler do
    * nothing when false.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   /**
    * Static, so it is shared by every instance; onCreate asks it whether the action bar shows
    * home-as-up for the list screen.
    */
   private static ThemeHelper homeUpChecker = new ThemeHelper();
   private boolean retainingConfig;
   private static boolean sFeatureEnabled = true;
   /**
    * True when the track arrays must be expanded by the playlist manager. It is saved across
    * recreation and decides whether onRestart and onStop involve the manager.
    */
   private boolean playlistExpandable;
   /**
    * Keeps the refresh item in the options menu; it is only set for expandable playlists.
    */
   private boolean needRefreshAction;
   /**
    * True only when the activity is created without a saved bundle. restoreListState autoplays
    * once while it is set and then clears it.
    */
   boolean firstCreate;
   private MenuItem refreshMenuItem;
   /**
    * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
    * honours it once the item is inflated.
    */
   private boolean progressPending;
   /**
    * Added to each list position in the click and context-menu handlers to get a playlist index.
    */
   private int listOffset;
   /**
    * Scroll state stored by onRestoreInstanceState and applied once in onResume, then cleared.
    */
   private Parcelable listState;
   boolean cacheServiceBound;
   boolean blinkVisible = false;
   private int lastRotation = -1;
   /**
    * True while track-info dialog 2 is meant to be on screen. It is saved so a recreated activity
    * can fill the dialog again and skip the usual load age limit.
    */
   boolean showingTrackInfo;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   /**
    * Description scroll offset for dialog 2, written in onSaveInstanceState and read back when the
    * dialog is restored.
    */
   int trackInfoScrollY;
   private View trackInfoView;
   PlaylistLoader pendingLoad;
   // AudioItem displayed in the Getting Track Info progress dialog.
   AudioItem pendingTrackItem;
   // Background task loading the file and obtaining metadata.
   InfoTask trackInfoTask;
   /**
    * URI compared by isNewHtml; a live stream whose URI equals it gets empty metadata instead of a
    * fetch. Volatile so that writes from another thread are visible to the UI thread.
    */
   volatile String lastBadHtml;
   // Stores state needed to restore after returning to the activity.
   String statusText;
   /**
    * Null until the service connection supplies it and null again after onDestroy. Almost every
    * control checks it before sending a command.
    */
   AudioService audioService;
   /**
    * Download cache service. While it is null, cache actions fall back to starting
    * AudioCacheService with an intent.
    */
   AudioCacheService audioCacheService;
   /**
    * Created on the UI thread, so the tasks posted to it run there.
    */
   private final Handler handler = new Handler();

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
      // LifecycleHelper sees the back press before the base class handles it.
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   @Override
   public void onClick(View view) {
      if (view != null) {
         switch (view.getId()) {
            // The activity's playlist is handed to the service first, so the play intent starts
            // the track selected here; with no playlist, index 0 is sent.
            case R.id.play:
               if (audioService != null) {
                     audioService.setPlaylist(playlist);
                     audioService.refresh();
                        startService(new Intent(audioService.getPlayAction(), null, this,
                              audioService.getClass()).putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX",
                                    playlist != null ? playlist.getCurrentIndex() : 0).putExtra(
                                          "com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0));
               }
               break;
            case R.id.pause:
               if (audioService != null) {
                  startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
               }
               break;
            case R.id.stop:
               if (audioService != null) {
                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
               }
               break;
            case R.id.prev:
               // When the service is playing this playlist, previous and next go to the service.
               // Otherwise only the local selection moves and the list is redrawn, without
               // starting playback. isPlayingPlaylist already guarantees audioService is not null.
               if (isPlayingPlaylist()) {
                  startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
               } else if (playlist != null) {
                  playlist.previous();
                  // Redraw the list to show the new current track.
                  BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               break;
            case R.id.next:
               if (isPlayingPlaylist()) {
                  startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
               } else if (playlist != null) {
                  playlist.next(AdvanceReason.MANUAL);
                  // Redraw the list to show the new current track.
                  BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               break;
            case R.id.indicator_shuffle_box:
               // Toggles the shuffle mode: SEQUENTIAL turns shuffle on, and any other mode turns
               // it off, each with a toast.
               if (this.getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                  setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
               } else {
                  setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
               }
               break;
            case R.id.indicator_repeat_box:
               RepeatMode repeatMode = this.getRepeatMode();
               // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for each
               // new mode.
               switch (repeatMode) {
               case OFF:
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;
               case ONE_TRACK:
                  setRepeatMode(RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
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

   /**
    * Brings the seek bar, time labels and play/pause buttons in line with the service. The seek
    * bar is disabled unless the service plays this activity's playlist. A position or duration of
    * -1 shows "0:00". A new ProgressSeekListener4 is attached on each call.
    */
   void refreshPlaybackUi() {
      seekBar = (SeekBar) this.findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService == null || !isPlayingPlaylist()) {
            seekBar.setEnabled(false);
         } else {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());
               // The title is set here only when the cached view reference is gone, as after
               // onStop or playTrackAt cleared it.
               if (trackTitleView == null) {
                  this.setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               if (position != -1) {
                  seekBar.setProgress(position);
                  setTimeCurrent(TimeFormatter.format(position));
               } else {
                  seekBar.setProgress(0);
                  setTimeCurrent("0:00");
               }
               int duration = audioService.getDuration();
               if (duration != -1) {
                  setTimeTotal(TimeFormatter.format(duration));
               } else {
                  setTimeTotal("0:00");
               }
               if (audioService.isPlaying()) {
                  // Schedules the position updater one second ahead only while the service is
                  // actually playing.
                  seekBar.postDelayed(positionUpdater, 1000);
               }
            } else {
               seekBar.setProgress(0);
            }
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener4(this));
            updatePlayPauseButtons(audioService.isPlaying());
         }
      }
   }

   /**
    * Saving runs inside the playlist manager service. The intent carries only the file name, so
    * the playlist is placed in the manager's static slot before the service starts.
    */
   void savePlaylistFile() {
      Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.action.SAVE", null,
              this, Audio145693_PlaylistManager.class);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145693_playlist.json");
      Audio145693_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }
   
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      // Each item id is the adapter position set in onCreateContextMenu, and -1 is left to the
      // base class. The group id then selects the action.
      int position = item.getItemId();
      if (position == -1) {
         return super.onContextItemSelected(item);
      }
      // Maps the adapter position to a playlist index; with listOffset 0, row 3 is track 3.
      position = listOffset + position;
      switch (item.getGroupId()) {
         // Groups 1 to 3 map to the three RingtoneManager sound types; each does nothing when its
         // switch is off.
         case 1:
            if (ringtoneEnabled) {
               this.setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case 2:
            if (notificationEnabled) {
               this.setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case 3:
            if (alarmEnabled) {
               this.setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            }
            break;
         // Share sends a plain-text SEND intent built from buildTrackLabel. If that text is empty,
         // it falls back to the listening-to message with the app name.
         case 4:
            if (shareEnabled) {
               Intent intent = null;
               if (playlist != null) {
                  AudioItem audioItem = playlist.getItem(position);
                  if (audioItem != null) {
                     String message = buildTrackLabel(audioItem);
                     if (message.length() == 0) {
                        message = 
                              getString(R.string.listening_to, 
                                 ActionBarHelper.getAppName(this, themeId));
                     }
                     intent = new Intent(Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(Intent.EXTRA_TEXT, message);                           
                  } else {
                     Toast.makeText(this, 
                           R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).
                        show();
                  }
               } else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
               if (intent != null) {
                  startActivity(intent);
               }
            }
            break;
         // Stores the item and opens progress dialog 3; onPrepareDialog then starts the metadata
         // task for pendingTrackItem.
         case 6:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  audioItem.getTrackType().isLiveStream();
                  this.pendingTrackItem = audioItem;
                  this.showDialog(3);
               }
            }
            break;
         // Groups 11 and 12 ask for a download of a cacheable, non-live item and differ only in
         // the auto-play flag, which is true for group 11. Without a bound cache service, the same
         // request goes to AudioCacheService as a DOWNLOAD intent.
         case 11:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.requestDownload(audioItem.getUri(), false, true);
                  } else {
                     Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
                           this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                     startService(intent);
                  }
               }
            }
            break;
         case 12:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                  if (audioCacheService != null) {
                     audioCacheService.requestDownload(audioItem.getUri(), false, false);
                  } else {
                     Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null,
                           this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                     intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                     startService(intent);
                  }
               }
            }
            break;
         case 13:
            // Cancelling needs the bound cache service; without it this group does nothing.
            if (playlist != null && audioCacheService != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  audioCacheService.cancelDownload(audioItem.getUri());
               }
            }
            break;
         // Groups 14 and 15 both play the chosen track.
         case 14:
            this.playTrackAt(position);
            break;
         case 15:
            this.playTrackAt(position);
            break;
         case 16:
            // Pause acts only when the chosen row is the current track of the playlist the service
            // holds, and it turns auto-play off first.
            if (audioService != null && playlist != null) {
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getPauseAction(), null, this,
                        audioService.getClass()));
               }
            }
            break;
         case 17:
            if (audioService != null && playlist != null) {
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
               }
            }
            break;
         case 18:
            // Group 18 rewinds. For the service's current track it also seeks the player to 0, and
            // for any track it resets the stored cache progress to 0. The list is redrawn only
            // when something was reset.
            if (audioService != null && playlist != null) {
               boolean doUpdate = false;
               if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  audioService.seekTo(0);
                  if (audioCacheService != null) {
                     audioCacheService.setProgress(playlist.getItemUri(position), 0);
                  } 
                  doUpdate = true;
               } else if (audioCacheService != null) {
                  audioCacheService.setProgress(playlist.getItemUri(position), 0);
                  doUpdate = true;
               } 
               if (doUpdate) {
                  BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }               
            break;
         // Deletes the cached copy directly, or through a DELETE intent when the cache service is
         // not bound.
         case 19:
            if (playlist != null) {
               AudioItem audioItem = playlist.getItem(position);
               if (audioItem != null) {
                  if (audioCacheService != null) {
                     audioCacheService.deleteCachedFile(audioItem.getUri());
                  } else {
                     Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null,
                           this.getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                     startService(intent);
                  }
               }
            }
            break;
         default:
            // For any of the menu item groups that we do not process, let the
            // base class try to handle it.
            return super.onContextItemSelected(item);
      }

      // Every handled group consumes the event.
      return true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      TextView trackTitle;
      View musicControls;
      boolean gettingTrackInfo;

      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.audio_list);
      
      // The controls layout is inflated into the stub. setInflatedId(-1) passes View.NO_ID, so the
      // inflated root keeps its own id.
      ViewStub placeHolder = (ViewStub)findViewById(R.id.music_controls);
      if (placeHolder != null) {
         placeHolder.setLayoutResource(R.layout.music_controls);
         placeHolder.setInflatedId(-1);
         musicControls = placeHolder.inflate();
         if (musicControls == null) {
            placeHolder.setVisibility(View.GONE);
         }  else {
            trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
            if (trackTitle != null) {
               try {
                  // An unparseable colour throws IllegalArgumentException, which is caught so the
                  // layout's default colour stays.
                  trackTitle.setTextColor(ColorParser.parse("#bebebe"));
               } catch (IllegalArgumentException iae) { 
                  // Do nothing
               }
            }      
         }
      }

      // Cached here; updatePlayPauseButtons looks the buttons up again if they are still null.
      if (playButton == null) {
         playButton = (ImageButton)this.findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      ImageButton previousButton = (ImageButton) this.findViewById(R.id.prev);
      if (previousButton != null) {
         previousButton.setOnClickListener(this);
      }
      ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
      if(nextButton != null) {
         nextButton.setOnClickListener(this);
      }
      View indicatorBox = this.findViewById(R.id.indicator_shuffle_box);
      if (indicatorBox != null) {
         indicatorBox.setOnClickListener(this);
      }
      indicatorBox = this.findViewById(R.id.indicator_repeat_box);
      if (indicatorBox != null) {
         indicatorBox.setOnClickListener(this);
      }
      
      
      // -1 triggers a lookup of the theme id, which the action bar and share fallback text then
      // use.
      if (themeId == -1) {
         themeId = ActionBarHelper.getThemeId((Context) this);
      }
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         ActionBarHelper.configure(actionBar, false, 
               homeUpChecker.shouldUseHomeAsUp(this, "list")); 
         ActionBarHelper.applyTheme(this, actionBar, themeId);
      }
      final ListView lv = this.getListView();
      this.registerForContextMenu(lv);
      backgroundView = (ImageView)this.findViewById(R.id.background_image);
      if (backgroundView != null) {
         ImageLoader.load(backgroundView, this.getResources(), 
               R.drawable.audio145693_background_image);
      }

      // Reads back the track-info, spinner and expansion state written by onSaveInstanceState
      // under the same keys.
      if (savedInstanceState != null) {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
         String message = "got mLastBad7Html: " + this.lastBadHtml;
         this.pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(
               "GettingTrackInfo");
         // A pending item means the progress dialog was up, and it counts the same as a visible
         // info dialog when the load age limit is chosen.
         gettingTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString(
               "TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if (statusText != null) {
            this.setTrackTitle(statusText);
         }
         this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean(
               "NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean(
            "PlaylistIsExpandable");
      } else {
         gettingTrackInfo = false;
      }
      // Only a creation without a saved bundle lets restoreListState autoplay.
      this.firstCreate = savedInstanceState == null;
     
      // When the manager is idle, the decision is made here: an expandable playlist is loaded from
      // its file, and any other playlist is built directly from the resource arrays.
      if (!Audio145693_PlaylistManager.isLoadingOrExpanding(this)) {
         this.playlistExpandable = Playlist.isExpandable(this,
                 R.array.Audio145693_track_types, R.array.Audio145693_track_files);
         if (this.playlistExpandable) {
            this.needRefreshAction = true;
            // The age limit is 24 * 3600 * 1000 = 86,400,000 ms, one day, normally. It is 0 while
            // the track-info dialog or its progress dialog is being restored.
            this.loadPlaylist(
                  !showingTrackInfo && !gettingTrackInfo ? 24 * 3600 * 1000 : 0L);
         } else {
            // Built synchronously from four parallel resource arrays with the stored shuffle and
            // repeat modes.
            this.playlist = new PlaylistBuilder(this).
                    setName("Audio145693/playlist_609341_499528_145693").
                    setTracks(this, R.array.Audio145693_track_files,
                            R.array.Audio145693_track_titles,
                            R.array.Audio145693_track_descriptions,
                            R.array.Audio145693_track_types).
                    setSource(PlaylistSource.AUTOMATIC).
                    setShuffleMode(this.getPlaylistMode()).
                    setRepeatMode(this.getRepeatMode()).
                    setOwner(this.getClass().getName()).
                    build();
            // No manager broadcast follows this path, so the adapter and scroll position are
            // installed now.
            this.restoreListState(lv);
         }
      } else {  
         // The manager is already loading or expanding, so its broadcast will deliver the
         // playlist. On a fresh creation only the flags are computed here; after recreation they
         // come from the bundle.
         if (savedInstanceState == null) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio145693_track_types,
                    R.array.Audio145693_track_files);
            this.needRefreshAction = this.playlistExpandable;
         }
         // Shows the spinner now, or defers it through progressPending until the refresh item
         // exists.
         if (Audio145693_PlaylistManager.isExpanding(this)) {
            this.showProgressAction();
         }
      }
      
      // Makes the hardware volume keys adjust the music stream while this screen is in front.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      LifecycleHelper.onCreate(this, (LinearLayout) this.findViewById(R.id.contentLayout));    
      ActionBarHelper.init(this);
      WindowManager wm = 
           (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
      Display display = wm.getDefaultDisplay();
      if (display != null) {
         // Records the current rotation; lastRotation stays -1 if no display is returned.
         lastRotation = display.getRotation();
      }
   }

   @Override
   public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, v, menuInfo);

      AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
      // Entries keep the raw adapter position as item id, and onContextItemSelected adds
      // listOffset again to recover the index. An invalid index adds no entries.
      int position = adapterInfo.position + listOffset;
      if (playlist != null && playlist.isValidIndex(position)) {
         AudioItem audioItem = playlist.getItem(position);
         if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            // Track info is offered only when the item exists.
            menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
         } else { 
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry also needs hasPhoneService, which is true when TelephonyManager is
         // unavailable or reports any phone type other than NONE.
         if (ringtoneEnabled && hasPhoneService()) {
            menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
         }
         if (notificationEnabled) {
            menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
         }
         if (alarmEnabled) {
            menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
         }
         
      }
   }

   /**
    * Dialog 0 is the about box. Dialog 2 is track info, built around a layout kept in
    * trackInfoView for onPrepareDialog to fill. Dialog 3 is an indeterminate progress dialog whose
    * cancel goes to CancelTaskListener4. Any other id goes to the base class.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dlg = null;

      switch (id) {
         case 0:
            dlg = AboutDialogs.createAboutDialog(this);
            break;
         case 2:
            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                  null);
            dlg = new AlertDialog.Builder(this).
                     setTitle(R.string.track_info_dialog_title).
                     setView(trackInfoView).
                     setPositiveButton(android.R.string.ok, new OkClickListener(this)).
                     setOnCancelListener(new CancelResetListener(this)).
                     create();
            break;
         case 3:
            ProgressDialog pd = new ProgressDialog(this);
            dlg = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new CancelTaskListener4(this));
            break;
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
      // The share provider gets its intent when the menu is built, so it reflects the track
      // playing at that moment.
      if (this.shareMenuEnabled) {
         MenuItem shareItem = menu.findItem(R.id.share);
         if (shareItem != null) {
            ShareActionProvider shareProvider = 
               (ShareActionProvider) shareItem.getActionProvider();
            if (shareProvider != null) {
               shareProvider.setShareHistoryFileName("share_history.xml");
               shareProvider.setShareIntent(this.buildShareIntent());
            }
         }
      } else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);
      // The refresh item stays only when needRefreshAction is set, and a spinner requested earlier
      // appears as soon as the item exists.
      if (this.needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending) {
            this.showProgressAction();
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

      AudioService audioService = this.audioService;

      // Cancels the metadata task with interruption and drops the item it was loading.
      if (trackInfoTask != null) {
         trackInfoTask.cancel(true);
         trackInfoTask = null;
      }
      this.pendingTrackItem = null;
      this.audioService = null;

      // Clears both the image and the background drawable and then the field, so the destroyed
      // activity no longer references that view.
      if (backgroundView != null) {
         backgroundView.setImageDrawable(null);
         backgroundView.setBackgroundDrawable(null);
         backgroundView = null;
      }
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      // Maps the row to a playlist index and ignores negative results.
      int trackIndex = listOffset + position;
      if (trackIndex >= 0) {
         this.playTrackAt(trackIndex);
      }
      super.onListItemClick(l, v, position, id);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // You must use the constants from the R.id class, not the ones from
      // android.view.Menu.
      boolean navigated = false;

      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
                  startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            navigated = true;
            break;
         case R.id.refresh:
            // Refresh saves the scroll position first, so the rebuilt list can return to it.
            this.saveListState();
            this.expandPlaylist();
            navigated = true;
            break;
         case R.id.share:
             this.startActivity(buildShareIntent());
             navigated = true;     
             break;
         // Menu shuffle and repeat choices pass a null label, so no toast appears. Shuffle entries
         // leave navigated false and fall through to ActionBarHelper and the base class.
         case R.id.shuffle_mode_on:
            setPlaylistMode(ShuffleMode.SHUFFLE, null);
            break;
         case R.id.shuffle_mode_off:
            setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
            break;
         case R.id.repeat_mode_off:
            if (playlist != null) {
               setRepeatMode(RepeatMode.OFF, null);
               navigated = true;
            }
            break;
         case R.id.repeat_mode_single:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               navigated = true;
            }
            break;
         case R.id.repeat_mode_all:
            if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               navigated = true;
            }
            break;
         case R.id.goto_current_track:
            if (playlist != null) {
               AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            navigated = true;
            break;
         default:
            break;
      }

      // Let the action bar helper attempt to handle the menu item before
      // the base class.
      return navigated || ActionBarHelper.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
   }

   @Override
   protected void onPause() {
      LifecycleHelper.onPause(this);
      super.onPause();

      // Stores the scroll position and current track in preferences, where restoreListState reads
      // the position back.
      this.saveListState();

      retainingConfig = false;
   }

   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      
      // Dialog 2 is filled from the trackInfo fields each time it is shown. Each optional section
      // (artist, album, year, stream status, description) has a heading, a divider and a text
      // view, all shown when its string is non-empty and all hidden otherwise.
      if (id == 2) {
         if (showingTrackInfo) {
            if (trackInfoView != null) {
               TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (textView != null) {
                  // An empty or null title shows a fixed "no title" message instead.
                  if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                     textView.setText(trackInfoTitle);
                  } else {
                     textView.setText(getString(R.string.track_has_no_title));
                  }
               }
               View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
               View artistLine = trackInfoView.findViewById(R.id.artist_line);
               textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
               if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                  if (artistHeading != null) {
                     artistHeading.setVisibility(View.VISIBLE);
                  }
                  if (artistLine != null) {
                     artistLine.setVisibility(View.VISIBLE);
                  }
                  if (textView != null) {
                     textView.setText(trackInfoArtist);
                     textView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (artistHeading != null) {
                     artistHeading.setVisibility(View.GONE);
                  }
                  if (artistLine != null) {
                     artistLine.setVisibility(View.GONE);
                  }
                  if (textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }
               View albumHeading = trackInfoView.findViewById(R.id.album_heading);
               View albumLine = trackInfoView.findViewById(R.id.album_line);
               textView = (TextView)trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                  if (albumHeading != null) {
                     albumHeading.setVisibility(View.VISIBLE);
                  }
                  if (albumLine != null) {
                     albumLine.setVisibility(View.VISIBLE);
                  }
                  if (textView != null) {
                     textView.setText(trackInfoAlbum);
                     textView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (albumHeading != null) {
                     albumHeading.setVisibility(View.GONE);
                  }
                  if (albumLine != null) {
                     albumLine.setVisibility(View.GONE);
                  }
                  if (textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }
               View yearHeading = trackInfoView.findViewById(R.id.year_heading);
               View yearLine = trackInfoView.findViewById(R.id.year_line);
               textView = (TextView)trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear != null && trackInfoYear.length() > 0) {
                  if (yearHeading != null) {
                     yearHeading.setVisibility(View.VISIBLE);
                  }
                  if (yearLine != null) {
                     yearLine.setVisibility(View.VISIBLE);
                  }
                  if (textView != null) {
                     textView.setText(trackInfoYear);
                     textView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (yearHeading != null) {
                     yearHeading.setVisibility(View.GONE);
                  }
                  if (yearLine != null) {
                     yearLine.setVisibility(View.GONE);
                  }
                  if (textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }
               View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
               View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
               textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                  if (shoutcastHeading != null) {
                     shoutcastHeading.setVisibility(View.VISIBLE);
                  }
                  if (shoutcastLine != null) {
                     shoutcastLine.setVisibility(View.VISIBLE);
                  }
                  if (textView != null) {
                     textView.setText(trackInfoShoutcast);
                     textView.setVisibility(View.VISIBLE);
                  }
               } else {
                  if (shoutcastHeading != null) {
                     shoutcastHeading.setVisibility(View.GONE);
                  }
                  if (shoutcastLine != null) {
                     shoutcastLine.setVisibility(View.GONE);
                  }
                  if (textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }
               View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
               View descriptionLine = trackInfoView.findViewById(R.id.description_line);
               textView = (TextView)trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription != null  &&   
                     trackInfoDescription.length() > 0) {
                  if (descriptionHeading != null) {
                     descriptionHeading.setVisibility(View.VISIBLE);
                  }
                  if (descriptionLine != null) {
                     descriptionLine.setVisibility(View.VISIBLE);
                  }
                  if (textView != null) {
                     textView.setText(trackInfoDescription);
                     textView.setVisibility(View.VISIBLE);
                     ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                     if (sv != null) {
                        // Posted instead of run at once, so the scroll happens after the dialog's
                        // views are laid out.
                        sv.post(new ScrollToPositionTask(this, sv));  
                     }
                  }
               } else {
                  if (descriptionHeading != null) {
                     descriptionHeading.setVisibility(View.GONE);
                  }
                  if (descriptionLine != null) {
                     descriptionLine.setVisibility(View.GONE);
                  }
                  if (textView != null) {
                     textView.setVisibility(View.GONE);
                  }
               }
            }
         }
      } else if (id == 3) {
         // Dialog 3 starts the background work for pendingTrackItem. Live streams fetch stream
         // metadata by URI, bundled assets are read through an asset file descriptor, and other
         // files are fetched by URI. A null item posts TrackInfoErrorTask instead.
         AudioItem audioItem = pendingTrackItem;
         if (audioItem != null) {
            if (audioItem.getTrackType().isLiveStream()) {
               // A live stream's metadata is fetched only when its URI differs from lastBadHtml;
               // otherwise empty metadata is applied at once.
               if (isNewHtml(audioItem.getUri())) {
                  // Fetch the stream metadata.
                  this.pendingTrackItem = audioItem;
                  TrackLoadListener3 callback =
                     new TrackLoadListener3(this, audioItem);
                  MetadataFetchTask bfTask = new MetadataFetchTask(callback);
                  trackInfoTask = bfTask;
                  bfTask.execute(audioItem.getUri());
               } else {
                  applyTrackMetadata(audioItem, TrackMetadata.empty());
               }
            } else {
               this.pendingTrackItem = audioItem;
               TrackInfoCallback6 callback =
                  new TrackInfoCallback6(this, audioItem);
               if (audioItem.isAsset()) {
                  // Read the metadata from the bundled asset file.
                  MetadataLoadTask audioLoadTask = new MetadataLoadTask(callback);
                  trackInfoTask = audioLoadTask;
                  try {
                     String filename = audioItem.getUri();
                     // Assets sit under a folder named by the playlist id. For example, id "a"
                     // with uri "b.mp3" opens "a/b.mp3", while a null or empty id opens the uri as
                     // it is.
                     String storageFolder = (playlist != null) ? playlist.getId() : null;
                     String desiredFile = filename;
                     if (storageFolder != null && !"".equals(storageFolder)) {
                        desiredFile = storageFolder + "/" + filename;
                     }
                     AssetFileDescriptor assetFd = 
                        this.getAssets().openFd(desiredFile);
                     audioLoadTask.execute(assetFd);
                  } catch (IOException e) {
                     e.printStackTrace();
                     // When the asset cannot be opened, the task and item are cleared so nothing
                     // waits on a callback, and ShowTrackInfoTask is posted with the item.
                     trackInfoTask = null;
                     pendingTrackItem = null;
                     if (handler != null) {
                        handler.post(new ShowTrackInfoTask(this, audioItem));   
                     }
                  }
               } else {
                  // Fetch and parse the file.
                  StreamFetchTask fetchTask = new StreamFetchTask(callback);
                  trackInfoTask = fetchTask;
                  fetchTask.execute(audioItem.getUri());
               }
            }
         } else { 
            if (handler != null) {
               handler.post(new TrackInfoErrorTask(this));
            } 
         }
      }
   }

   /**
    * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
    * opens; an unknown repeat mode checks "off".
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
      if (shuffleMenuItem != null) {
         SubMenu subMenu = shuffleMenuItem.getSubMenu();
         if (subMenu != null) {
            MenuItem menuItem;
               if (this.getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                  menuItem = subMenu.findItem(R.id.shuffle_mode_off);
               } else {
                  menuItem = subMenu.findItem(R.id.shuffle_mode_on);
               }
            if (menuItem != null) {
               menuItem.setChecked(true);
            }      
         }
      }
      MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
      if (repeatMenuItem != null) {
         SubMenu subMenu = repeatMenuItem.getSubMenu();
         if (subMenu != null) {
            MenuItem menuItem;
            RepeatMode repeatMode = this.getRepeatMode();
            switch (repeatMode) {
               case OFF:
                  menuItem = subMenu.findItem(R.id.repeat_mode_off);
                  break;
               case ONE_TRACK:  
                  menuItem = subMenu.findItem(R.id.repeat_mode_single);
                  break;
               case ALL_TRACKS:
                  menuItem = subMenu.findItem(R.id.repeat_mode_all);
                  break;
               default:
                  menuItem = subMenu.findItem(R.id.repeat_mode_off);
                  break;
               }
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

      if (this.playlistExpandable) {
         LifecycleHelper.onRestart();
         // Picks up work the manager finished while the activity was stopped. EXPANDED starts
         // another expansion, and SAVED reloads the file with the one-day (86,400,000 ms) age
         // limit.
         PlaylistStatus playlistStatus = Audio145693_PlaylistManager.readStatus(this);
         if (playlistStatus == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         } else if (playlistStatus == PlaylistStatus.SAVED) {
            loadPlaylist(24 * 3600 * 1000);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      // Stored only; onResume applies it once and clears it.
      this.listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
      super.onResume();

      // Applies the scroll state saved across recreation, then drops it so a later resume does not
      // jump back.
      if (this.listState != null) {
         this.getListView().onRestoreInstanceState(listState);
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
   public void onSaveInstanceState(Bundle outState) {
      View sv;
      super.onSaveInstanceState(outState);
      
      // Handle list view state ourselves.
      this.listState = getListView().onSaveInstanceState();
      // Kept in the field as well; onRestoreInstanceState reads it back under the same key.
      outState.putParcelable("listState", listState);
      
      // Save state
      if (pendingTrackItem != null) {
         // Saved only while a metadata request is pending; onCreate treats its presence as the
         // progress dialog being up.
         outState.putParcelable("GettingTrackInfo", pendingTrackItem);
      }
      outState.putString("LastBad7Html", lastBadHtml);
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo) {
         if (trackInfoView != null) {
            sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
               // The live scroll offset is taken only while the info dialog is shown; otherwise no
               // TrackInfoScrollY entry is written and onCreate reads 0.
               trackInfoScrollY = sv.getScrollY();
               outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
         }
      }
      outState.putString("TrackInfoTitle", trackInfoTitle);
      outState.putString("TrackInfoAlbum", trackInfoAlbum);
      outState.putString("TrackInfoArtist", trackInfoArtist);
      outState.putString("TrackInfoYear", trackInfoYear);
      outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
      outState.putString(
            "TrackInfoDescription", trackInfoDescription);
      outState.putBoolean("StartProgressWhenActionReady",
            progressPending);
      outState.putBoolean("NeedRefreshAction",
            needRefreshAction);
      outState.putBoolean(
            "PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", this.statusText);
   }

   @Override
   protected void onStart() {
      super.onStart();

      LifecycleHelper.onStart(this);

      ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);

      // Re-read from preferences on every start.
      playerType = PodcastPreferences.getStreamType(this);
   
      // Binds here and unbinds in onStop, so the connection spans the visible part of the
      // lifecycle; serviceBinding blocks a second bind while this one is pending.
      if (!serviceBound && !serviceBinding) { 
         // Start the audio service and bind to it.
         serviceBinding = true;
         Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
         bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
      }

      // Registered only when onStop has cleared the field, so repeated starts do not register
      // twice. The filters also accept intents carrying the default category.
      if (audioReceiver == null) {
         IntentFilter audioFilter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
         audioFilter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
         audioFilter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
         audioFilter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
         audioFilter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
         audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new Audio145693$AudioServiceReceiver(this);
         if (audioReceiver != null) {
            this.registerReceiver(audioReceiver, audioFilter);
         }
      }
      if (ringtoneReceiver == null) {
         IntentFilter ringtoneFilter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
         ringtoneFilter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
         ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio145693$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            this.registerReceiver(ringtoneReceiver, ringtoneFilter);
         }
      }
      if (playlistManagerReceiver == null) {
         IntentFilter playlistManagerFilter = new IntentFilter(
               "com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.PLAYLIST_LOADED");
         playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.PLAYLIST_SAVED");
         playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         playlistManagerFilter.addAction("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.broadcast.ERROR");
         playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistManagerReceiver = new Audio145693$PlaylistManagerReceiver(this);
         if (playlistManagerReceiver != null) {
            this.registerReceiver(playlistManagerReceiver, playlistManagerFilter);
         }
      }

      // Updates the seek bar and buttons for whatever happened while stopped; with no service yet,
      // the seek bar is disabled.
      this.refreshPlaybackUi();
   }

   @Override
   protected void onStop() {
      super.onStop();
      
      // Writes an expandable playlist to file unless the manager is already saving or expanding.
      if (playlistExpandable && !Audio145693_PlaylistManager.isSavingOrExpanding(this)) { 
         savePlaylistFile();
      }
      // Cancels the cache-state task with interruption and forgets it.
      if (cacheStateTask != null) {
         cacheStateTask.cancel(true);
         cacheStateTask = null;
      }
      // Unbinds only after a completed bind and resets both flags, so the next onStart binds
      // again.
      if (serviceBound) {
         this.unbindService(serviceConnection);
         serviceBound = false;
         serviceBinding = false;
      }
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
      // Clears the cached title view and seek bar so later calls look them up again, and removes
      // the spinner from the refresh item.
      this.trackTitleView = null;
      this.seekBar = null;
      this.hideProgressAction();
      
      LifecycleHelper.onStop(this);    
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService audioService = this.audioService;
   }

   /**
    * True for any non-null URI that differs from lastBadHtml. For example, while lastBadHtml is
    * null, every non-null URI is new.
    */
   boolean isNewHtml(String html) {
      return html != null && !html.equals(lastBadHtml);
   }

   /**
    * True only with a bound cache service, a non-empty URI, and an existing file at the path the
    * service gives for that URI.
    */
   boolean isCached(String uri) {
      return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getFilePath(uri)).exists();
   }
   
   /**
    * Asks the playlist manager service to load the shared JSON file and passes the age limit in
    * milliseconds as an extra.
    */
   private void loadPlaylist(long maxAgeMilliSecs) {
      Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.action.LOAD",
              null, this, Audio145693_PlaylistManager.class);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145693_playlist.json");
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
      startService(intent);      
   }
   
   /**
    * Requires mounted external storage and a valid, non-live item. A ringtone, unlike a
    * notification or alarm sound, also needs telephony. The copying and assignment run in
    * SetRingtoneService, which receives the item, the playlist id as the folder, and the
    * RingtoneManager type.
    */
   private void setAsRingtone(int pos, int ringtoneType) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { 
         AudioItem item = null;

         if (playlist != null) {
            if (playlist.isValidIndex(pos)) {
               item = playlist.getItem(pos);
            }
            if (item != null) {
               if (item.getTrackType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
                              getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
               } else { 
                  if (!hasPhoneService() && RingtoneManager.TYPE_RINGTONE == ringtoneType) {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                           Toast.LENGTH_LONG).show();
                  } else {
                     // Start service to copy the selected file and set it as the
                     // desired sound.
                     Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                     setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
                     setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER",
                           playlist.getId());
                     setRingtoneIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE",
                           ringtoneType); 
                     startService(setRingtoneIntent);
                  }
               }
            } else {
               Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                     Toast.LENGTH_LONG).show();
            }
         } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      } else {
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                     getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
         
      }
   }

   /**
    * Installs a PlaylistAdapter on first use or swaps the playlist into the existing adapter, then
    * restores the scroll position that saveListState stored.
    */
   void restoreListState(ListView lv) {      
      int index;
      int top;

      if (lv != null) {
         if (getListAdapter() == null) {
            this.setListAdapter(new PlaylistAdapter(this, playlist, 
                  R.layout.audio_list_row_audio145693));
         } else {
            // Assumes any existing adapter is a PlaylistAdapter; another type would throw
            // ClassCastException.
            PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         // Restore the saved scroll position.
         SharedPreferences settings = getPreferences(0);
         if (settings != null) {
            index = settings.getInt("listIndex", 0);
            top = settings.getInt("listTop", 0);
            // Uses the activity's own preferences with mode 0. With nothing stored, index 0 and
            // top 0 scroll to the start.
            getListView().setSelectionFromTop(index, top);
         }

         // Runs on the first create only. It plays track 0 if the service is stopped, or if it is
         // paused and holds a different playlist. firstCreate stays true until both
         // playlist and service are present.
         if (firstCreate && playlist != null && audioService != null) {
            boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
            if (audioService.isStopped()) {
               this.playTrackAt(0);
            } else if (audioService.isPaused() &&  
                     playlistMatch == false) { 
               this.playTrackAt(0);
            }
            firstCreate = false;
         }
      }
   }

   /**
    * Fills the trackInfo fields for dialog 2. With real metadata, the title gains the song title
    * after a blank line, and the stream section lists online status, listeners, peak, maximum and
    * bitrate on separate lines, with a non-zero status counting as online. With null or the shared
    * empty instance, only the item title is used. Artist, album and year are cleared on both
    * paths, which hides those sections.
    */
   void showTrackMetadata(AudioItem audioItem, TrackMetadata trackMetadata) {
      // This is an identity check, so only the exact instance returned by TrackMetadata.empty()
      // counts as empty.
      if (trackMetadata != null && trackMetadata != TrackMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if (trackMetadata.getSongTitle().length() > 0) {
            trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator
                  + trackMetadata.getSongTitle();
         } else {
            trackInfoTitle = audioItem.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
               .append(trackMetadata.getStatus() != 0
                     ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     Integer.valueOf(trackMetadata.getCurrentListeners()),
                     Integer.valueOf(trackMetadata.getUniqueListeners()))).append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners,
                     Integer.valueOf(trackMetadata.getPeakListeners()))).append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners,
                     Integer.valueOf(trackMetadata.getMaxListeners()))).append(lineSeparator)
               .append(getString(R.string.metadata_bitrate,
                     Integer.valueOf(trackMetadata.getBitrate()))).toString();
      } else {
         trackInfoTitle = audioItem.getTitle();
         trackInfoShoutcast = "";
      }
      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = audioItem.getDescription();
   }

   /**
    * Ends the pending request before posting, so onSaveInstanceState no longer saves the item and
    * a new request can start. The display work runs later on the UI thread through
    * PlayItemRunnable3.
    */
   void applyTrackMetadata(AudioItem audioItem,  
         final TrackMetadata trackMetadata) {
      this.trackInfoTask = null;
      this.pendingTrackItem = null;
      if (handler != null) {
         handler.post(new PlayItemRunnable3(this, audioItem, trackMetadata));
      }
   }

   /**
    * Applies the shuffle mode to both playlists and stores it under PLAYLIST_MODE. The service's
    * list is reshuffled only if there is no local playlist or its order differs from the local
    * one, so a list shared by both is shuffled once, not twice.
    */
   private void setPlaylistMode(ShuffleMode playlistMode, String label) {
      if (playlist != null) {
         playlist.setShuffleMode(playlistMode);
         if (playlistMode == ShuffleMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      Playlist serviceList = null;
      if (audioService != null) {
         serviceList = audioService.getPlaylist();
      }
      
      if (serviceList != null) {
         serviceList.setShuffleMode(playlistMode);
         if (playlistMode == ShuffleMode.SHUFFLE) {
            if (playlist == null || !serviceList.hasSameOrder(playlist)) {
               serviceList.shuffle();
            }
         }
      }
      updateShuffleIndicator(playlistMode);
      SharedPreferences pref = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
      if (pref != null) {
         SharedPreferences.Editor prefEditor = pref.edit();
         if (prefEditor != null) {
            prefEditor.putString("PLAYLIST_MODE", playlistMode.name());
            // commit writes synchronously, so getPlaylistMode sees the new value immediately.
            prefEditor.commit();
         }
      }      
      if (label != null && label.length() > 0) {
         showToast(label);
      }
   }

   /**
    * Pushes the repeat mode to the service and the playlist, redraws the indicator, stores the
    * mode under REPEAT_MODE, and shows a toast for a non-empty label.
    */
   private void setRepeatMode(RepeatMode repeatMode, String label) {
      if (audioService != null) {
         audioService.setRepeatMode(repeatMode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(repeatMode);
      }
      updateRepeatIndicator(repeatMode);
      SharedPreferences pref = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
      if (pref != null) {
         SharedPreferences.Editor prefEditor = pref.edit();
         if (prefEditor != null) {
            prefEditor.putString("REPEAT_MODE", repeatMode.name());
            prefEditor.commit();
         }
      }
      if (label != null && label.length() > 0) {
         showToast(label);
      }
   }

   /**
    * Pause shows only when the track plays and the service holds this activity's playlist;
    * otherwise play shows. For example, trackIsPlaying true while the service plays another
    * playlist still shows play.
    */
   void updatePlayPauseButtons(boolean trackIsPlaying) {
      boolean playing =
         trackIsPlaying && isPlayingPlaylist();
      
      if (playButton == null) {
         playButton = (ImageButton)this.findViewById(R.id.play);
      }
      if (playButton != null) {
         if (playing) {
            playButton.setVisibility(View.GONE);
         } else {
            playButton.setVisibility(View.VISIBLE);
         }
      }
      if (pauseButton == null) {
         pauseButton = (ImageButton)this.findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         if (playing) {
            pauseButton.setVisibility(View.VISIBLE);
         } else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Picks the repeat icon; any mode other than ONE_TRACK or ALL_TRACKS gets the "off" icon.
    */
   private void updateRepeatIndicator(RepeatMode repeatMode) {
      ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
      if (imageView != null) {
         switch (repeatMode) {
         // Off is the default case.
         case OFF:
            imageView.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            imageView.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            imageView.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_all));
            break;
         default:
            imageView.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }

   /**
    * Picks the shuffle icon; only SHUFFLE gets the "on" icon.
    */
   private void updateShuffleIndicator(ShuffleMode playlistMode) {
      ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
      if (imageView != null) {
         switch (playlistMode) {
         // SEQUENTIAL mode is the default case.
         case SEQUENTIAL:
            imageView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            imageView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            imageView.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }

   void updateModeIndicators() {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }
   
   /**
    * Selects the track, then, if the adapter has an item there and the service is bound, gives the
    * service the playlist, turns auto-play off and sends a play intent with the index. The title
    * view reference is cleared so refreshPlaybackUi sets the title again.
    */
   void playTrackAt(int position) {
      if (playlist != null) {
         playlist.setCurrentIndex(position);
      }
      // Start playing the new track.
      AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, 
                  audioService.getClass());
            intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", position);
            startService(intent);
            this.trackTitleView = null;
            // Before the bind completes, the same play intent is reused to bind; afterwards the UI
            // is refreshed at once.
            if (!serviceBound) { 
               serviceBinding = true;
               bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
               refreshPlaybackUi();
            }
         }
      }
   }

   // Hands the given playlist to the audio service, keeping the service's
   // current track selected in it where possible.
   void syncServicePlaylist(Playlist newPlaylist) {
      if (audioService != null && newPlaylist != null) {
         Playlist servicePlaylist = audioService.getPlaylist();
         if (servicePlaylist != null) {
            // When the service already holds this activity's own playlist object, indices are left
            // alone and only the player state is copied.
            if (servicePlaylist != playlist) {
               // If the service plays a different playlist, nothing is handed over.
               if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                  return;
               }
               int trackIndex = servicePlaylist.getCurrentIndex();
               // The service's index is trusted only if it is in range in the new list and points
               // at the same item. Otherwise the item is searched for by identity, then by URI.
               // For example, index 5 in a new 3-track list triggers the search, and a miss leaves
               // the new list's own index in place.
               if (trackIndex == -1 || !newPlaylist.isValidIndex(trackIndex)
                     || !AudioItem.isSame(newPlaylist.getItem(trackIndex),
                     audioService.getCurrentItem())) {
                  AudioItem serviceItem = audioService.getCurrentItem();
                  if (serviceItem != null) {
                     trackIndex = newPlaylist.indexOf(serviceItem);
                     if (trackIndex == -1) {
                        trackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                     }
                  } else {
                     trackIndex = -1;
                  }
               }
               if (newPlaylist.isValidIndex(trackIndex)) {
                  newPlaylist.setCurrentIndex(trackIndex);
               }
            }
            // Copies the service's player state into the new playlist before handing it over.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * The connection used by every bindService and unbindService call in this class.
    */
   private ServiceConnection serviceConnection = new PlaybackServiceConnection6(this);

   private ServiceConnection playlistServiceConnection = new CacheServiceConnection10(this);

   /**
    * Records the text in statusText, which onSaveInstanceState saves and the receivers compare
    * against the no-track message, then shows it if the title view can be found.
    */
   final void setTrackTitle(String trackTitle) {
      this.statusText = trackTitle;
      if (trackTitleView == null) {
         this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
      }
      if (trackTitleView != null) {
         trackTitleView.setText(trackTitle);
      }
   }

   /**
    * Reads REPEAT_MODE with OFF as the default; valueOf throws if the stored name is not a
    * RepeatMode constant. The playlist and service fallbacks apply only when getSharedPreferences
    * returns null.
    */
   final RepeatMode getRepeatMode() {
      RepeatMode repeatMode = null;
      SharedPreferences pref = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
      if (pref != null) {
         String playlistMode = pref.getString("REPEAT_MODE", RepeatMode.OFF
               .name());
         repeatMode = RepeatMode.valueOf(playlistMode);
      }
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

   /**
    * Reads PLAYLIST_MODE with SEQUENTIAL as the default; valueOf throws for an unknown stored
    * name. The playlist and service fallbacks apply only when no preferences object is returned.
    */
   final ShuffleMode getPlaylistMode() {
      ShuffleMode shuffleMode = null;
      SharedPreferences pref = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
      if (pref != null) {
         String playlistMode = pref.getString("PLAYLIST_MODE",
               ShuffleMode.SEQUENTIAL.name());
         shuffleMode = ShuffleMode.valueOf(playlistMode);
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

   /**
    * Stores the first visible row and its pixel offset from the list top, plus the playlist's
    * player state name and current index. For example, row 12 scrolled 30 px up stores 12 and -30.
    */
   private void saveListState() {
      // Save the current scroll position.
      final int position = getListView().getFirstVisiblePosition();
      View firstElement = getListView().getChildAt(0);
      final int top = (firstElement == null) ? 0 : (firstElement.getTop());
      SharedPreferences settings = getPreferences(0);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putInt("listIndex", position);
            editor.putInt("listTop", top);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * True when the service is bound and its playlist isSamePlaylist as this one; most UI updates
    * depend on it.
    */
   final boolean isPlayingPlaylist() {
      return audioService != null && playlist != null && 
            playlist.isSamePlaylist(audioService.getPlaylist());
   }

   /**
    * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE.
    */
   private boolean hasPhoneService() {
      TelephonyManager tm = (TelephonyManager) 
         this.getSystemService(Context.TELEPHONY_SERVICE);
      if (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
         return true;
      }
      return false;
   }
   
   /**
    * Reuses one Toast, so quick mode changes replace the visible text instead of queuing new
    * toasts.
    */
   private void showToast(String label) {
      if (label != null && label.length() > 0) { 
         if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         if (toast != null) {
            toast.setText(label);
            toast.show();
         }
      }
   }
   
   /**
    * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
    */
   private String getRingtoneTypeName(int ringtoneType) {
      String ringtoneTypeName;
      switch (ringtoneType) {
         case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeName = getString(R.string.ringtone);
            break;
         case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeName = getString(R.string.notification_sound);
            break;
         case RingtoneManager.TYPE_ALARM:
            ringtoneTypeName = getString(R.string.alarm_sound);
            break;
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
      return ringtoneTypeName;
   }

   private void setTimeTotal(String timeTotal) {
      if (timeTotalView == null) {
         timeTotalView = (TextView)this.findViewById(R.id.time_total);
      }
      if (timeTotalView != null) {
         timeTotalView.setText(timeTotal);
      }
   }

   /**
    * The view is cached after the first lookup; stopBlinking also needs it non-null before it
    * stops the timer.
    */
   final void setTimeCurrent(String timeCurrent) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView)this.findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(timeCurrent);
      }
   }

   /**
    * Stops the timer only once the current-time view has been found, then forces the label visible
    * in case a blink left it hidden.
    */
   void stopBlinking() {
      if (progressTimer != null && timeCurrentView != null) {
         progressTimer.stop();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   void startBlinking() {
      if (progressTimer != null) {
         progressTimer.start();
      }
   }

   /**
    * Rewinds the seek bar and the current-time label to "0:00".
    */
   void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar)findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setTimeCurrent("0:00");
   }

   /**
    * Builds share text: the title followed by whichever of artist, album and year are non-empty in
    * parentheses, then the URI if shouldShareUri. For example, title T, artist A and year Y give
    * "T (A, Y)". An item without a title uses its URI alone, and the result is wrapped in the
    * listening-to string even when empty.
    */
   private String buildTrackLabel(AudioItem audioItem) {
      String label;
      if (audioItem != null) {
         label = audioItem.getTitle();
         if (label != null && label.length() > 0) {
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String year = audioItem.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            if (hasArtist || hasAlbum || hasYear) {
               String details = label + " (";
               if (hasArtist) {
                  details = details + artist;
                  if (hasAlbum) {
                     details = details + ", " + album;
                  }
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               } else if (hasAlbum) {
                  details = details + album;
                  if (hasYear) {
                     details = details + ", " + year;
                  }
               } else if (hasYear) {
                  details = details + year;
               }
               label = details + ")";
            }
            if (audioItem.shouldShareUri()) {
               if (label.length() > 0) {
                  label = label + " ";
               }
               label = label + audioItem.getUri();
            }
         } else {
            String uri = audioItem.getUri();
            if (uri != null && uri.length() > 0) {
               label = audioItem.getUri();
            } else {
               label = "";
            }
         }
      } else {
         label = "";
      }
      return getString(R.string.listening_to, label);
   }
   
   /**
    * Prefers the service's now-playing text when the service has a track, adding the item URI when
    * it may be shared. Otherwise it uses the playlist's current item, and it falls back to the app
    * name. The result is a plain-text SEND intent.
    */
   private Intent buildShareIntent() {
      String publicationTitle = "";
      if (audioService != null && audioService.hasTrack()) {
         String trackTitle = audioService.getNowPlayingText();
         if (trackTitle != null  &&   
               trackTitle.length() > 0 &&
               !trackTitle.equals(getString(R.string.no_track))) {
            publicationTitle = 
               getString(R.string.listening_to, trackTitle);
         }
         AudioItem audioItem = audioService.getCurrentItem();
         if (audioItem != null  &&    
               audioItem.shouldShareUri()) {
            if (publicationTitle.length() > 0) {
               publicationTitle = publicationTitle + " ";
            }
            publicationTitle = publicationTitle + audioItem.getUri();
         }
      } else if (playlist != null && playlist.getCurrentIndex() != -1) {
         publicationTitle = buildTrackLabel(playlist.getCurrentItem());
      }
      if (publicationTitle.length() == 0) {
         publicationTitle = 
            getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, publicationTitle);
      return intent;
   }

   /**
    * Puts an indeterminate progress view on the refresh item; if the menu is not built yet, the
    * request is recorded in progressPending for onCreateOptionsMenu.
    */
   private void showProgressAction() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      } else {
         progressPending = true;
      }
   }

   /**
    * Also clears any deferred request, so a later menu build does not show the spinner.
    */
   void hideProgressAction() {
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(null);
      }
      progressPending = false;
   }

   /**
    * Starts the manager's EXPAND action after placing a new trackless playlist with the same name
    * and modes in its static slot. The four resource array ids tell the manager where the tracks
    * are, and SAVE_AFTER_EXPANDING asks it to write the JSON file. The spinner shown here stays
    * until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
    */
   void expandPlaylist() {
      Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145693.PlaylistManager.action.EXPAND",
              null, this.getApplicationContext(), Audio145693_PlaylistManager.class);
      Playlist currentPlaylist = new PlaylistBuilder(this).
                    setName("Audio145693/playlist_609341_499528_145693").
                    setSource(PlaylistSource.AUTOMATIC).
                    setShuffleMode(this.getPlaylistMode()).
                    setRepeatMode(this.getRepeatMode()).
                    setOwner(this.getClass().getName()).
                    build();            
      if (currentPlaylist != null) {
         Audio145693_PlaylistManager.setCurrentPlaylist(currentPlaylist);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
             R.array.Audio145693_track_files);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
             R.array.Audio145693_track_titles);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
             R.array.Audio145693_track_descriptions);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio145693_track_types);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145693_playlist.json");
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showProgressAction();
      } else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).
            show();
         this.restoreListState(this.getListView());
      }
   }  
}
