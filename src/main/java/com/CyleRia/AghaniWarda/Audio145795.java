package com.CyleRia.AghaniWarda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

/**
 * Main track-list screen. It binds to AudioService for playback and uses AudioCacheService for
 * downloads. Playlist loading, expanding and saving go through Audio145795_PlaylistManager, which
 * reports back by broadcast.
 */
public class Audio145795 extends SherlockListActivity
  implements View.OnClickListener
{
  /**
   * Static, so it is shared by every instance in the process rather than reset on each onCreate.
   */
  private static boolean sFirstLaunch = true;

  private static ThemeHelper homeUpChecker = new ThemeHelper();
  private StreamType playerType = StreamType.STREAM;

  /**
   * Reused by showToast so that a new message replaces the one on screen instead of queuing behind
   * it.
   */
  private Toast toast = null;
  private ImageView backgroundImage;

  /**
   * Decides in onCreateOptionsMenu whether the refresh item is kept or removed. It is saved and
   * restored with the instance state.
   */
  private boolean needRefreshAction;

  private int listOffset;
  boolean autoPlayPending;
  AudioItem gettingTrackItem;
  info trackLoadTask;
  private Audio145795$PlaylistManagerReceiver playlistReceiver;
  AudioService audioService;
  private Audio145795$AudioServiceReceiver audioServiceReceiver;
  /**
   * Binding goes through audioConnection. serviceBound and bindRequested together keep onStart and
   * playTrackAt from binding twice.
   */
  private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
  boolean serviceBound = false;
  boolean cacheServiceBound;
  private Audio145795$SetRingtoneReceiver ringtoneReceiver;
  AudioCacheService cacheService;
  private ServiceConnection cacheConnection = new CacheServiceConnection20(this);

  private View trackInfoView;
  private CacheSyncTask2 infoTask;
  private boolean progressWhenReady;
  private MenuItem refreshMenuItem;
  private TextView trackTitleView;
  TextView timeCurrentView;
  private TextView timeTotalView;
  SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private final Handler handler = new Handler();
  private Parcelable listState;
  /**
   * Stays -1 until onCreate reads the display rotation.
   */
  private int lastRotation = -1;
  /**
   * -1 means the theme has not been resolved yet; onCreate fills it in once.
   */
  int themeStyle = -1;
  int trackInfoScrollY;
  boolean showingTrackInfo;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * A URI compared against in isNewTrack; a live stream whose URI equals it is shown without
   * fetching metadata. Volatile because it may be read off the main thread.
   */
  volatile String lastBadHtml;
  private boolean shareActionEnabled = true;
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  boolean blinkVisible = false;

  private boolean playlistExpandable;
  private boolean bindRequested = false;
  private boolean retainingConfig;

  Playlist playlist;

  PlaylistLoader expandTask;
  String statusText;

  /**
   * Started while paused and stopped in every other player state; stopping it also makes the
   * current-time view visible again.
   */
  ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable4(this));
  /**
   * Posted on the seek bar one second later by updateSeekBar while the service is playing.
   */
  Runnable positionUpdater = new ProgressUpdateRunnable4(this);

  static String formatTime(int paramInt)
  {
    return TimeFormatter.format(paramInt);
  }

  /**
   * Builds the share text for one item. Example: title "Song", artist "A", no album, year "1990"
   * gives "Song (A, 1990)". If the item has a public URI, it is appended after a space. With an
   * empty title the URI alone is used, or "" if there is none. The result is always wrapped in the
   * listening_to string.
   */
  private String describeItem(AudioItem paramAudioItem)
  {
    String label;
    if (paramAudioItem != null)
    {
      label = paramAudioItem.getTitle();
      if ((label != null) && (label.length() > 0))
      {
        String artist = paramAudioItem.getArtist();
        String album = paramAudioItem.getAlbum();
        String year = paramAudioItem.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if (hasArtist || hasAlbum || hasYear)
        {
          // Only the fields that are present go inside the parentheses, joined by ", "; no empty
          // parentheses are ever produced.
          String details = label + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
              details = details + ", " + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasYear)
          {
            details = details + year;
          }
          label = details + ")";
        }
        if (paramAudioItem.shouldShareUri())
        {
          if (label.length() > 0)
            label = label + " ";
          label = label + paramAudioItem.getUri();
        }
      }
      else
      {
        String str6 = paramAudioItem.getUri();
        if ((str6 != null) && (str6.length() > 0))
          label = paramAudioItem.getUri();
        else
          label = "";
      }
    }
    else
    {
      label = "";
    }
    // This runs even for a null item, so callers always get a formatted string, never an empty
    // one.
    return getString(R.string.listening_to, new Object[] { label });
  }

  /**
   * mode must be 1 (ringtone), 2 (notification sound) or 4 (alarm sound). ringtoneTypeLabel throws
   * IllegalArgumentException for any other value on the error paths below.
   */
  private void setAsRingtone(int position, int mode)
  {
    String str = Environment.getExternalStorageState();
    // The work is handed to SetRingtoneService only when external storage is mounted. Otherwise a
    // toast names the sound type.
    if ("mounted".equals(str))
    {
      if (this.playlist != null)
      {
        AudioItem localAudioItem1;
        if (this.playlist.isValidIndex(position))
          localAudioItem1 = this.playlist.getItem(position);
        else
          localAudioItem1 = null;
        if (localAudioItem1 != null)
        {
          if (localAudioItem1.getTrackType().isLiveStream())
          {
            // Live streams cannot become a ringtone, notification or alarm sound. A plain ringtone
            // (mode 1) also needs a device with a phone radio.
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeLabel(mode) }), 1).show();
          }
          else if ((!isPhoneCapable()) && (mode == 1))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          }
          else
          {
            // The item, the playlist folder and the mode travel as extras; the outcome comes back
            // through SetRingtoneReceiver.
            Intent localIntent = new Intent(this, SetRingtoneService.class);
            localIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", localAudioItem1);
            localIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", this.playlist.getId());
            localIntent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", mode);
            startService(localIntent);
          }
        }
        else
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
      }
      else
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { ringtoneTypeLabel(mode) }), 1).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON playlist, which is accepted only if it is
   * younger than paramLong milliseconds. Callers pass 0 or one day (86400000). The reply arrives
   * as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long paramLong)
  {
    Intent localIntent = new Intent("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.action.LOAD", null, this, Audio145795_PlaylistManager.class);
    localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145795_playlist.json");
    localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
    startService(localIntent);
  }

  /**
   * Creates the adapter on first use and otherwise swaps the playlist into the existing one. It
   * then restores the scroll position that savePlaybackPrefs stored.
   */
  private void updateListAdapter(ListView paramListView)
  {
    if (paramListView != null)
    {
      if (getListAdapter() == null)
      {
        PlaylistAdapter localPlaylistAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145795);
        setListAdapter(localPlaylistAdapter);
      }
      else
      {
        PlaylistAdapter localPlaylistAdapter1 = (PlaylistAdapter)getListAdapter();
        if (localPlaylistAdapter1 != null)
          localPlaylistAdapter1.setPlaylist(this.playlist);
      }
      // listIndex and listTop are written in savePlaybackPrefs; both default to 0, the top of the
      // list.
      SharedPreferences localSharedPreferences = getPreferences(0);
      if (localSharedPreferences != null)
      {
        int i = localSharedPreferences.getInt("listIndex", 0);
        int j = localSharedPreferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(i, j);
      }
      // Auto-start runs once per fresh launch only. autoPlayPending is true only when onCreate had
      // no saved state, and it is cleared here once both playlist and service exist.
      if ((this.autoPlayPending) && (this.playlist != null) && (this.audioService != null))
      {
        boolean bool = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        // Starts track 0 when the service is idle, or when it is busy with a different playlist. A
        // service already playing this playlist is left alone.
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!bool)))
          playTrackAt(0);
        this.autoPlayPending = false;
      }
    }
  }

  static void refreshList(Audio145795 paramActivity, ListView paramListView)
  {
    paramActivity.updateListAdapter(paramListView);
  }

  /**
   * Fills the track-info dialog fields from the item and any stream metadata. Artist, album and
   * year are always reset to "" here, so those sections stay hidden for this path.
   */
  static void applyTrackMetadata(Audio145795 paramActivity, AudioItem paramAudioItem, TrackMetadata paramTrackMetadata)
  {
    // Identity check: the shared empty instance counts the same as no metadata.
    if ((paramTrackMetadata != null) && (paramTrackMetadata != TrackMetadata.empty()))
    {
      String str = System.getProperty("line.separator");
      // A non-empty stream title goes under the item title after a blank line, e.g. "Title",
      // newline, newline, "Now on air".
      if (paramTrackMetadata.getSongTitle().length() > 0)
        paramActivity.trackInfoTitle = paramAudioItem.getTitle() + str + str + paramTrackMetadata.getSongTitle();
      else
        paramActivity.trackInfoTitle = paramAudioItem.getTitle();
      // Any non-zero status is shown as online. Each listener count and the bitrate go on their
      // own line.
      paramActivity.trackInfoShoutcast = new StringBuilder()
          .append(paramTrackMetadata.getStatus() != 0 ? paramActivity.getString(R.string.metadata_status_online) : paramActivity.getString(R.string.metadata_status_offline)).append(str)
          .append(paramActivity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(paramTrackMetadata.getCurrentListeners()), Integer.valueOf(paramTrackMetadata.getUniqueListeners()) })).append(str)
          .append(paramActivity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(paramTrackMetadata.getPeakListeners()) })).append(str)
          .append(paramActivity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(paramTrackMetadata.getMaxListeners()) })).append(str)
          .append(paramActivity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(paramTrackMetadata.getBitrate()) })).toString();
    }
    else
    {
      paramActivity.trackInfoTitle = paramAudioItem.getTitle();
      paramActivity.trackInfoShoutcast = "";
    }
    paramActivity.trackInfoArtist = "";
    paramActivity.trackInfoAlbum = "";
    paramActivity.trackInfoYear = "";
    paramActivity.trackInfoDescription = paramAudioItem.getDescription();
  }

  /**
   * Clears the pending-load state first, so a second request is not treated as still running. The
   * dialog update is then posted to the activity's handler rather than run in the caller's
   * context.
   */
  private void showTrackInfo(AudioItem paramAudioItem, TrackMetadata paramTrackMetadata)
  {
    this.trackLoadTask = null;
    this.gettingTrackItem = null;
    if (this.handler != null)
      this.handler.post(new PlaybackStartRunnable(this, paramAudioItem, paramTrackMetadata));
  }

  private void updateShuffleIcon(ShuffleMode paramShuffleMode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (localImageView != null)
      switch (paramShuffleMode)
      {
      case SEQUENTIAL:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
  }

  /**
   * Applies the mode to both the activity playlist and the service playlist, updates the icon and
   * persists the mode under PLAYLIST_MODE. A null or empty message shows no toast.
   */
  private void setPlaylistMode(ShuffleMode paramShuffleMode, String paramString)
  {
    if (this.playlist != null)
    {
      this.playlist.setShuffleMode(paramShuffleMode);
      if (paramShuffleMode == ShuffleMode.SHUFFLE)
        this.playlist.shuffle();
    }
    Playlist localPlaylist1;
    if (this.audioService != null)
      localPlaylist1 = this.audioService.getPlaylist();
    else
      localPlaylist1 = null;
    if (localPlaylist1 != null)
    {
      localPlaylist1.setShuffleMode(paramShuffleMode);
      // The service playlist is shuffled only if it does not already have the activity playlist's
      // order, so the order just shuffled above is not reshuffled a second time.
      if ((paramShuffleMode == ShuffleMode.SHUFFLE) && ((this.playlist == null) || (!localPlaylist1.hasSameOrder(this.playlist))))
        localPlaylist1.shuffle();
    }
    updateShuffleIcon(paramShuffleMode);
    // Same preferences file and key that loadPlaylistMode reads; both must stay in step.
    SharedPreferences localSharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("PLAYLIST_MODE", paramShuffleMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  private void updateRepeatIcon(RepeatMode paramRepeatMode)
  {
    ImageView localImageView = (ImageView)findViewById(R.id.indicator_repeat);
    if (localImageView != null)
      switch (paramRepeatMode)
      {
      case OFF:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        localImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
  }

  /**
   * Repeat mode is applied to service and playlist, then stored under REPEAT_MODE, which
   * loadRepeatMode reads back.
   */
  private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(paramRepeatMode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(paramRepeatMode);
    updateRepeatIcon(paramRepeatMode);
    SharedPreferences localSharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
        localEditor.commit();
      }
    }
    if ((paramString != null) && (paramString.length() > 0))
      showToast(paramString);
  }

  private void updatePlayPauseButtons(boolean paramBoolean)
  {
    // Pause is shown only while playing this activity's own playlist. Otherwise play stays visible
    // even if the service plays something else.
    boolean showPause = (paramBoolean) && (isPlayingFromPlaylist());
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
    {
      if (showPause)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
    {
      if (showPause)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
    }
  }

  static boolean playbackFlag()
  {
    return true;
  }

  /**
   * A URI counts as cached only with a bound cache service, a non-empty URI and an existing file
   * at the service's cache path.
   */
  static boolean isCached(Audio145795 paramActivity, String paramString)
  {
    return (paramActivity.cacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(paramActivity.cacheService.getFilePath(paramString)).exists());
  }

  /**
   * A null URI is never new; any other URI is new unless it equals lastBadHtml.
   */
  private boolean isNewTrack(String paramString)
  {
    return (paramString != null) && (!paramString.equals(this.lastBadHtml));
  }

  /**
   * Makes the given index current, hands the playlist to the service and starts playback of that
   * index. Returns early, after the index change, when the adapter gives no item or the service is
   * not available.
   */
  private void playTrackAt(int paramInt)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(paramInt);
    AudioItem localAudioItem = (AudioItem)getListAdapter().getItem(paramInt);
    if ((localAudioItem == null) || (this.audioService == null))
      return;
    this.audioService.setPlaylist(this.playlist);
    this.audioService.refresh();
    // Playback restarts at the track's start instead of resuming a saved position.
    this.audioService.setAutoPlay(false);
    Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
    localIntent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", paramInt);
    startService(localIntent);
    // Nulled so the next updateSeekBar finds the view again and takes the title from the service.
    this.trackTitleView = null;
    // When not yet bound, binding with the same intent takes the place of the seek-bar refresh.
    if (!this.serviceBound)
    {
      this.bindRequested = true;
      bindService(localIntent, this.audioConnection, 1);
      return;
    }
    updateSeekBar();
  }

  static void postTrackInfo(Audio145795 paramActivity, AudioItem paramAudioItem, TrackMetadata paramTrackMetadata)
  {
    paramActivity.showTrackInfo(paramAudioItem, paramTrackMetadata);
  }

  /**
   * Adopts a freshly loaded playlist into the service. If the service's playlist has other content
   * but is the same playlist, the new list's current index is set to the track the service is
   * playing. It matches by item first, then by URI. If it is a different playlist, the method
   * returns without touching the service.
   */
  static void syncServicePlaylist(Audio145795 paramActivity, Playlist paramPlaylist)
  {
    if ((paramActivity.audioService != null) && (paramPlaylist != null))
    {
      Playlist localPlaylist = paramActivity.audioService.getPlaylist();
      if (localPlaylist != null)
      {
        if (localPlaylist != paramActivity.playlist)
        {
          if (!localPlaylist.isSamePlaylist(paramPlaylist))
            return;
          int i = localPlaylist.getCurrentIndex();
          // The stored index is trusted only if it still points at the item the service is
          // playing; otherwise the position is searched for.
          if ((i == -1) || (!paramPlaylist.isValidIndex(i)) || (!AudioItem.isSame(paramPlaylist.getItem(i), paramActivity.audioService.getCurrentItem())))
          {
            AudioItem localAudioItem = paramActivity.audioService.getCurrentItem();
            if (localAudioItem != null)
            {
              i = paramPlaylist.indexOf(localAudioItem);
              if (i == -1)
                i = paramPlaylist.indexOfUri(localAudioItem.getUri());
            }
            else
            {
              i = -1;
            }
          }
          // -1 or any other out-of-range index leaves the current index unchanged.
          if (paramPlaylist.isValidIndex(i))
            paramPlaylist.setCurrentIndex(i);
        }
        // The player state is copied whenever the service has a playlist, even when the contents
        // already match.
        paramPlaylist.setPlayerState(paramActivity.audioService.getState());
      }
      paramActivity.audioService.setPlaylist(paramPlaylist);
      paramActivity.audioService.refresh();
    }
  }

  static void showPlayPause(Audio145795 paramActivity, boolean paramBoolean)
  {
    paramActivity.updatePlayPauseButtons(paramBoolean);
  }

  /**
   * A null or empty message is ignored, and the single toast is created lazily with short
   * duration.
   */
  private void showToast(String paramString)
  {
    if ((paramString != null) && (paramString.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", 0);
      if (this.toast != null)
      {
        this.toast.setText(paramString);
        this.toast.show();
      }
    }
  }

  static boolean positionFlag()
  {
    return false;
  }

  static boolean isNotLastBad(Audio145795 paramActivity, String paramString)
  {
    return paramActivity.isNewTrack(paramString);
  }

  /**
   * Maps the ringtone mode to its label: 1 ringtone, 2 notification sound, 4 alarm sound. Any
   * other value throws.
   */
  private String ringtoneTypeLabel(int paramInt)
  {
    switch (paramInt)
    {
    case 1:
      return getString(R.string.ringtone);
    case 2:
      return getString(R.string.notification_sound);
    case 4:
      return getString(R.string.alarm_sound);
    default:
      throw new IllegalArgumentException("Invalid type: " + paramInt);
    }
  }

  private void setTotalTime(String paramString)
  {
    if (this.timeTotalView == null)
      this.timeTotalView = ((TextView)findViewById(R.id.time_total));
    if (this.timeTotalView != null)
      this.timeTotalView.setText(paramString);
  }

  static boolean nowPlayingFlag()
  {
    return true;
  }

  static int resetTrackInfoScroll(Audio145795 paramActivity)
  {
    paramActivity.trackInfoScrollY = 0;
    return 0;
  }

  final void setCurrentTime(String paramString)
  {
    if (this.timeCurrentView == null)
      this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
    if (this.timeCurrentView != null)
      this.timeCurrentView.setText(paramString);
  }

  static boolean cacheFlag()
  {
    return false;
  }

  static AudioItem clearGettingTrackItem(Audio145795 paramActivity)
  {
    paramActivity.gettingTrackItem = null;
    return null;
  }

  /**
   * Rebuilds the playlist from the track resource arrays through the playlist manager, keeping the
   * stored shuffle and repeat modes. The manager saves it afterwards. The refresh spinner runs
   * until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives.
   */
  final void expandPlaylist()
  {
    Intent localIntent = new Intent("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145795_PlaylistManager.class);
    Playlist localPlaylist = new PlaylistBuilder(this).setName("Audio145795/playlist_609341_499528_145795").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(loadPlaylistMode()).setRepeatMode(loadRepeatMode())
        .setOwner(getClass().getName()).build();
    if (localPlaylist != null)
    {
      // The built playlist is passed through the manager's static slot, not as an extra; the
      // receiver reads it back from the same slot.
      Audio145795_PlaylistManager.setCurrentPlaylist(localPlaylist);
      localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145795_track_files);
      localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145795_track_titles);
      localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145795_track_descriptions);
      localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145795_track_types);
      localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145795_playlist.json");
      localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(localIntent);
      showRefreshProgress();
    }
    else
    {
      // Without a playlist to expand, the list is refreshed with whatever playlist is already
      // held.
      Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * statusText is kept even when the view is missing, so it can be saved and restored with the
   * instance state.
   */
  final void setTrackTitle(String paramString)
  {
    this.statusText = paramString;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(paramString);
  }

  static info clearTrackLoadTask(Audio145795 paramActivity)
  {
    paramActivity.trackLoadTask = null;
    return null;
  }

  /**
   * RepeatMode.valueOf throws IllegalArgumentException for a stored name that is not a constant,
   * and never returns null. The fallback chain below therefore runs only when no preferences
   * object is returned.
   */
  final RepeatMode loadRepeatMode()
  {
    RepeatMode localRepeatMode = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (localSharedPreferences != null)
      localRepeatMode = RepeatMode.valueOf(localSharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    if (localRepeatMode == null)
    {
      if (this.playlist != null)
        localRepeatMode = this.playlist.getRepeatMode();
      else if (this.audioService != null)
        localRepeatMode = this.audioService.getRepeatMode();
      else
        localRepeatMode = RepeatMode.OFF;
    }
    return localRepeatMode;
  }

  /**
   * Same rules as loadRepeatMode: an unknown stored name throws and the default is SEQUENTIAL.
   */
  final ShuffleMode loadPlaylistMode()
  {
    ShuffleMode localShuffleMode = null;
    SharedPreferences localSharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (localSharedPreferences != null)
      localShuffleMode = ShuffleMode.valueOf(localSharedPreferences.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
    if (localShuffleMode == null)
    {
      if (this.playlist != null)
        localShuffleMode = this.playlist.getShuffleMode();
      else if (this.audioService != null)
        localShuffleMode = this.audioService.getShuffleMode();
      else
        localShuffleMode = ShuffleMode.SEQUENTIAL;
    }
    return localShuffleMode;
  }

  /**
   * Stores the first visible row and its pixel offset so updateListAdapter can put the list back.
   * Player state and current track are added when a playlist exists.
   */
  private void savePlaybackPrefs()
  {
    int i = getListView().getFirstVisiblePosition();
    View localView = getListView().getChildAt(0);
    // An empty list has no first child; 0 is used as the offset then.
    int j = localView == null ? 0 : localView.getTop();
    SharedPreferences localSharedPreferences = getPreferences(0);
    if (localSharedPreferences != null)
    {
      SharedPreferences.Editor localEditor = localSharedPreferences.edit();
      if (localEditor != null)
      {
        localEditor.putInt("listIndex", i);
        localEditor.putInt("listTop", j);
        if (this.playlist != null)
        {
          localEditor.putString("playerState", this.playlist.getPlayerState().name());
          localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        localEditor.commit();
      }
    }
  }

  /**
   * True only when the service is available and is playing the same playlist this activity shows;
   * most controls and broadcasts depend on it.
   */
  final boolean isPlayingFromPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  static void stopProgressTicker(Audio145795 paramActivity)
  {
    if ((paramActivity.progressTicker != null) && (paramActivity.timeCurrentView != null))
    {
      paramActivity.progressTicker.stop();
      paramActivity.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A missing TelephonyManager counts as phone-capable. Only PHONE_TYPE_NONE (0) blocks setting a
   * ringtone.
   */
  private boolean isPhoneCapable()
  {
    TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
    return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != 0);
  }

  /**
   * Share text comes first from the service's now-playing text, unless it equals the no_track
   * placeholder, plus a public URI. Without a current service track it is built from the
   * playlist's current item. If everything is empty it falls back to "listening to" plus the app
   * title.
   */
  private Intent createShareIntent()
  {
    String str1 = "";
    if ((this.audioService != null) && (this.audioService.hasTrack()))
    {
      String str4 = this.audioService.getNowPlayingText();
      if ((str4 != null) && (str4.length() > 0) && (!str4.equals(getString(R.string.no_track))))
        str1 = getString(R.string.listening_to, new Object[] { str4 });
      AudioItem localAudioItem = this.audioService.getCurrentItem();
      if ((localAudioItem != null) && (localAudioItem.shouldShareUri()))
      {
        if (str1.length() > 0)
          str1 = str1 + " ";
        str1 = str1 + localAudioItem.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      str1 = describeItem(this.playlist.getCurrentItem());
    }
    String str2 = str1.length() == 0 ? getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeStyle) }) : str1;
    Intent localIntent = new Intent("android.intent.action.SEND");
    localIntent.setType("text/plain");
    localIntent.putExtra("android.intent.extra.TEXT", str2);
    return localIntent;
  }

  /**
   * The spinner needs the refresh menu item; until onCreateOptionsMenu supplies it, the request is
   * parked in progressWhenReady.
   */
  private void showRefreshProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.progressWhenReady = false;
      return;
    }
    // the menu is not ready yet, show the progress once it is created
    this.progressWhenReady = true;
  }

  static void resetSeekBar(Audio145795 paramActivity)
  {
    if (paramActivity.seekBar == null)
      paramActivity.seekBar = ((SeekBar)paramActivity.findViewById(R.id.seekbar));
    if (paramActivity.seekBar != null)
      paramActivity.seekBar.setProgress(0);
    paramActivity.setCurrentTime("0:00");
  }

  /**
   * Also clears progressWhenReady so a menu created later does not show a stale spinner.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null)
      this.refreshMenuItem.setActionView(null);
    this.progressWhenReady = false;
  }

  /**
   * Looks the seek bar up again each time because onStop nulls the field. It is enabled only while
   * the service plays this activity's playlist.
   */
  final void updateSeekBar()
  {
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
    {
      if ((this.audioService != null) && (isPlayingFromPlaylist()))
      {
        this.seekBar.setEnabled(true);
        if (this.audioService.hasTrack())
        {
          this.seekBar.setMax(this.audioService.getDuration());
          if (this.trackTitleView == null)
            setTrackTitle(this.audioService.getNowPlayingText());
          int i = this.audioService.getPosition();
          // -1 from the service means no position is known; the bar and label are reset to zero
          // then.
          if (i != -1)
          {
            this.seekBar.setProgress(i);
            setCurrentTime(TimeFormatter.format(i));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int j = this.audioService.getDuration();
          if (j != -1)
            setTotalTime(TimeFormatter.format(j));
          else
            setTotalTime("0:00");
          // One-second refresh while playing; positionUpdater is expected to repost itself.
          if (this.audioService.isPlaying())
            this.seekBar.postDelayed(this.positionUpdater, 1000L);
        }
        else
        {
          this.seekBar.setProgress(0);
        }
        this.seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
        updatePlayPauseButtons(this.audioService.isPlaying());
      }
      else
      {
        this.seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The playlist goes to the manager through its static slot before the SAVE intent is sent.
   */
  final void savePlaylist()
  {
    Intent localIntent = new Intent("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.action.SAVE", null, this, Audio145795_PlaylistManager.class);
    localIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145795_playlist.json");
    Audio145795_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(localIntent);
  }

  static void startProgressTicker(Audio145795 paramActivity)
  {
    if (paramActivity.progressTicker != null)
      paramActivity.progressTicker.start();
  }

  static void updateModeIcons(Audio145795 paramActivity)
  {
    paramActivity.updateShuffleIcon(paramActivity.loadPlaylistMode());
    paramActivity.updateRepeatIcon(paramActivity.loadRepeatMode());
  }

  static void playFirstTrack(Audio145795 paramActivity)
  {
    paramActivity.playTrackAt(0);
  }

  static boolean clearFirstResume(Audio145795 paramActivity)
  {
    paramActivity.autoPlayPending = false;
    return false;
  }

  static PlaylistLoader clearExpandTask(Audio145795 paramActivity)
  {
    paramActivity.expandTask = null;
    return null;
  }

  @Override
  protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
  {
    super.onActivityResult(paramInt1, paramInt2, paramIntent);
  }

  @Override
  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Transport and mode controls. Play hands the playlist to the service with the current index, or
   * 0 without a playlist. Prev and next go to the service only while it plays this playlist.
   * Otherwise they just move the playlist's current index and redraw the list.
   */
  @Override
  public void onClick(View paramView)
  {
    if (paramView == null)
      return;
    int i = paramView.getId();
    if (i == R.id.play)
    {
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refresh();
        Intent localIntent2 = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        localIntent2.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        localIntent2.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
        startService(localIntent2);
      }
    }
    else if (i == R.id.pause)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
    }
    else if (i == R.id.stop)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
    }
    else if (i == R.id.prev)
    {
      if (isPlayingFromPlaylist())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
      }
      else if (this.playlist != null)
      {
        this.playlist.previous();
        BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
        if (localBaseAdapter2 != null)
          localBaseAdapter2.notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (i == R.id.next)
    {
      if (isPlayingFromPlaylist())
      {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
      }
      else if (this.playlist != null)
      {
        this.playlist.next(AdvanceReason.MANUAL);
        BaseAdapter localBaseAdapter1 = (BaseAdapter)getListAdapter();
        if (localBaseAdapter1 != null)
          localBaseAdapter1.notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (i == R.id.indicator_shuffle_box)
    {
      // Shuffle toggles between the two modes using the stored value, not the playlist's own mode.
      if (loadPlaylistMode() == ShuffleMode.SEQUENTIAL)
        setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      else
        setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    }
    else if (i == R.id.indicator_repeat_box)
    {
      // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
      RepeatMode localRepeatMode = loadRepeatMode();
      switch (localRepeatMode)
      {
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

  /**
   * Context items carry the adapter position as item id; listOffset turns it into a playlist
   * index. Group ids pick the action, and id -1 or an unknown group goes to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
  {
    int i = paramMenuItem.getItemId();
    boolean bool;
    if (i != -1)
    {
      int j = this.listOffset + i;
      switch (paramMenuItem.getGroupId())
      {
      // Groups 1, 2 and 3 map to ringtone modes 1, 2 and 4; group 3 does not pass 3.
      case 1:
        if (this.ringtoneEnabled)
          setAsRingtone(j, 1);
        break;
      case 2:
        if (this.notificationEnabled)
          setAsRingtone(j, 2);
        break;
      case 3:
        if (this.alarmEnabled)
          setAsRingtone(j, 4);
        break;
      case 4:
        if (this.shareEnabled)
        {
          Intent localIntent;
          if (this.playlist != null)
          {
            AudioItem localAudioItem3 = this.playlist.getItem(j);
            if (localAudioItem3 != null)
            {
              String str1 = describeItem(localAudioItem3);
              String str2 = str1.length() == 0 ? getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeStyle) }) : str1;
              localIntent = new Intent("android.intent.action.SEND");
              localIntent.setType("text/plain");
              localIntent.putExtra("android.intent.extra.TEXT", str2);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
              localIntent = null;
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            localIntent = null;
          }
          if (localIntent != null)
            startActivity(localIntent);
        }
        break;
      case 6:
        if (this.playlist != null)
        {
          AudioItem localAudioItem1 = this.playlist.getItem(j);
          if (localAudioItem1 != null)
          {
            localAudioItem1.getTrackType().isLiveStream();
            // gettingTrackItem must be set before showDialog(3), because onPrepareDialog for
            // dialog 3 reads it to start the fetch.
            this.gettingTrackItem = localAudioItem1;
            showDialog(3);
          }
        }
        break;
      case 11:
        if (this.playlist != null)
        {
          AudioItem localAudioItem2 = this.playlist.getItem(j);
          if ((localAudioItem2 != null) && (localAudioItem2.isCacheable()) && (!localAudioItem2.getTrackType().isLiveStream()))
          {
            if (this.cacheService != null)
            {
              // Groups 11 and 12 differ only in the autoplay flag (true for 11). Without a bound
              // cache service, the download is requested through an intent instead.
              this.cacheService.requestDownload(localAudioItem2.getUri(), false, true);
            }
            else
            {
              Intent localIntent1 = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              localIntent1.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", localAudioItem2.getUri());
              localIntent1.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
              startService(localIntent1);
            }
          }
        }
        break;
      case 12:
        if (this.playlist != null)
        {
          AudioItem localAudioItem2 = this.playlist.getItem(j);
          if ((localAudioItem2 != null) && (localAudioItem2.isCacheable()) && (!localAudioItem2.getTrackType().isLiveStream()))
          {
            if (this.cacheService != null)
            {
              this.cacheService.requestDownload(localAudioItem2.getUri(), false, false);
            }
            else
            {
              Intent localIntent2 = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              localIntent2.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", localAudioItem2.getUri());
              localIntent2.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
              startService(localIntent2);
            }
          }
        }
        break;
      case 13:
        if ((this.playlist != null) && (this.cacheService != null))
        {
          AudioItem localAudioItem4 = this.playlist.getItem(j);
          if (localAudioItem4 != null)
            this.cacheService.cancelDownload(localAudioItem4.getUri());
        }
        break;
      case 14:
        playTrackAt(j);
        break;
      case 15:
        playTrackAt(j);
        break;
      case 16:
        // Pause and stop from the menu act only on the row that is current in the playlist the
        // service is playing.
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j)))
        {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j)))
        {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 18:
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean changed;
          if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(j)))
          {
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            // For the playing row, playback is rewound and its saved position reset. For other
            // rows only the saved position is reset, which needs the cache service. The list
            // redraws only if something changed.
            this.audioService.seekTo(0);
            if (this.cacheService != null)
              this.cacheService.setProgress(this.playlist.getItemUri(j), 0);
            changed = true;
          }
          else if (this.cacheService != null)
          {
            this.cacheService.setProgress(this.playlist.getItemUri(j), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            BaseAdapter localBaseAdapter = (BaseAdapter)getListAdapter();
            if (localBaseAdapter != null)
              localBaseAdapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (this.playlist != null)
        {
          AudioItem localAudioItem7 = this.playlist.getItem(j);
          if (localAudioItem7 != null)
          {
            if (this.cacheService != null)
            {
              this.cacheService.deleteCachedFile(localAudioItem7.getUri());
            }
            else
            {
              Intent localIntent3 = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              localIntent3.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", localAudioItem7.getUri());
              startService(localIntent3);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(paramMenuItem);
      }
      bool = true;
    }
    else
    {
      bool = super.onContextItemSelected(paramMenuItem);
    }
    return bool;
  }

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // The controls layout is inflated into the stub before any of the buttons below are looked up.
    super.onCreate(paramBundle);
    setContentView(R.layout.audio_list);
    ViewStub localViewStub = (ViewStub)findViewById(R.id.music_controls);
    if (localViewStub != null)
    {
      localViewStub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep their own ids such as R.id.play.
      localViewStub.setInflatedId(-1);
      View localView = localViewStub.inflate();
      if (localView == null)
      {
        localViewStub.setVisibility(View.GONE);
      }
      else
      {
        TextView localTextView2 = (TextView)localView.findViewById(R.id.track_title);
        if (localTextView2 != null)
        {
          try
          {
            // If the colour cannot be parsed, the default colour is left in place.
            localTextView2.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
            // keep the default text colour
          }
        }
      }
    }
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    ImageButton localPrevButton = (ImageButton)findViewById(R.id.prev);
    if (localPrevButton != null)
      localPrevButton.setOnClickListener(this);
    ImageButton localNextButton = (ImageButton)findViewById(R.id.next);
    if (localNextButton != null)
      localNextButton.setOnClickListener(this);
    View localView1 = findViewById(R.id.indicator_shuffle_box);
    if (localView1 != null)
      localView1.setOnClickListener(this);
    View localView2 = findViewById(R.id.indicator_repeat_box);
    if (localView2 != null)
      localView2.setOnClickListener(this);
    if (this.themeStyle == -1)
      this.themeStyle = ActionBarHelper.getThemeId(this);
    ActionBar localActionBar = getSupportActionBar();
    if (localActionBar != null)
    {
      ActionBarHelper.configure(localActionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, localActionBar, this.themeStyle);
    }
    ListView localListView = getListView();
    registerForContextMenu(localListView);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null)
      ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio145795_background_image);
    boolean bool1;
    // Restores the track-info dialog state and flags written in onSaveInstanceState. bool1 is true
    // when a track-info fetch or dialog was in progress.
    if (paramBundle != null)
    {
      boolean bool2 = this.showingTrackInfo = paramBundle.getBoolean("ShowingTrackInfo");
      this.lastBadHtml = paramBundle.getString("LastBad7Html");
      String str1 = "got mLastBad7Html: " + this.lastBadHtml;
      this.gettingTrackItem = ((AudioItem)paramBundle.getParcelable("GettingTrackInfo"));
      bool1 = this.gettingTrackItem != null ? true : bool2;
      this.trackInfoTitle = paramBundle.getString("TrackInfoTitle");
      this.trackInfoAlbum = paramBundle.getString("TrackInfoAlbum");
      this.trackInfoArtist = paramBundle.getString("TrackInfoArtist");
      this.trackInfoYear = paramBundle.getString("TrackInfoYear");
      this.trackInfoShoutcast = paramBundle.getString("TrackInfoShoutcast");
      this.trackInfoDescription = paramBundle.getString("TrackInfoDescription");
      this.trackInfoScrollY = paramBundle.getInt("TrackInfoScrollY", 0);
      this.statusText = paramBundle.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.progressWhenReady = paramBundle.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = paramBundle.getBoolean("NeedRefreshAction");
      this.playlistExpandable = paramBundle.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      bool1 = false;
    }
    // Only a fresh start, with no saved state, may auto-play track 0.
    this.autoPlayPending = paramBundle == null;
    // When the playlist manager is not already loading, expandable playlists are loaded from the
    // saved file. Other playlists are built directly from the resource arrays.
    if (!Audio145795_PlaylistManager.isLoading(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145795_track_types, R.array.Audio145795_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // a cached playlist is reused for one day unless track info is being shown
        loadPlaylist((!this.showingTrackInfo) && (!bool1) ? 86400000L : 0L);
      }
      else
      {
        this.playlist = new PlaylistBuilder(this).setName("Audio145795/playlist_609341_499528_145795")
            .setTracks(this, R.array.Audio145795_track_files, R.array.Audio145795_track_titles, R.array.Audio145795_track_descriptions, R.array.Audio145795_track_types)
            .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(loadPlaylistMode()).setRepeatMode(loadRepeatMode())
            .setOwner(getClass().getName()).build();
        updateListAdapter(localListView);
      }
    }
    else
    {
      // While a load is in flight, the flags are recomputed only on a fresh start; after
      // recreation the restored values are kept.
      if (paramBundle == null)
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145795_track_types, R.array.Audio145795_track_files);
      if (Audio145795_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    // 3 is the music audio stream, so the volume keys control playback volume on this screen.
    setVolumeControlStream(3);
    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ActionBarHelper.init(this);
    Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (localDisplay != null)
      this.lastRotation = localDisplay.getRotation();
  }

  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
  {
    super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
    // Menu items store the raw adapter position; onContextItemSelected adds listOffset again.
    int i = localAdapterContextMenuInfo.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(i)))
    {
      AudioItem localAudioItem = this.playlist.getItem(i);
      if (localAudioItem != null)
      {
        paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
        paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // Ringtone needs the ringtone setting and a phone radio. The other sound types only need
      // their setting.
      if ((this.ringtoneEnabled) && (isPhoneCapable()))
        paramContextMenu.add(1, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationEnabled)
        paramContextMenu.add(2, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmEnabled)
        paramContextMenu.add(3, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareEnabled)
        paramContextMenu.add(4, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
    }
  }

  /**
   * Dialog ids: 0 is About, 2 is track info and 3 is the cancellable "getting track info" progress
   * dialog. The fetch itself starts in onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int paramInt)
  {
    Dialog localDialog;
    switch (paramInt)
    {
    case 0:
      localDialog = AboutDialogs.createAboutDialog(this);
      break;
    case 2:
      // Kept in a field because onPrepareDialog and onSaveInstanceState read its child views.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      localDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener(this)).setOnCancelListener(new DialogCancelListener2(this)).create();
      break;
    case 3:
      ProgressDialog localProgressDialog = new ProgressDialog(this);
      localDialog = localProgressDialog;
      localProgressDialog.setMessage(getString(R.string.getting_track_info));
      localProgressDialog.setIndeterminate(true);
      localProgressDialog.setOnCancelListener(new PendingLoadCancelListener(this));
      break;
    default:
      localDialog = super.onCreateDialog(paramInt);
      break;
    }
    return localDialog;
  }

  /**
   * Share and refresh come from two inflated menus. Refresh is kept only when needRefreshAction is
   * set and then picks up a spinner request that came in before the menu existed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu paramMenu)
  {
    MenuInflater localMenuInflater = getSupportMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, paramMenu);
    if (this.shareActionEnabled)
    {
      MenuItem localMenuItem2 = paramMenu.findItem(R.id.share);
      if (localMenuItem2 != null)
      {
        ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem2.getActionProvider();
        if (localShareActionProvider != null)
        {
          // The share provider gets the intent as it is when the menu is built.
          localShareActionProvider.setShareHistoryFileName("share_history.xml");
          localShareActionProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      paramMenu.removeItem(R.id.share);
    }
    localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = paramMenu.findItem(R.id.refresh);
      if (this.progressWhenReady)
        showRefreshProgress();
    }
    else
    {
      this.refreshMenuItem = null;
      paramMenu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(paramMenu);
  }

  @Override
  protected void onDestroy()
  {
    // Any running metadata task is cancelled and the service reference dropped, so late callbacks
    // find no item to show.
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService localAudioService = this.audioService;
    if (this.trackLoadTask != null)
    {
      this.trackLoadTask.cancel(true);
      this.trackLoadTask = null;
    }
    this.gettingTrackItem = null;
    this.audioService = null;
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    // A negative playlist index is ignored, but the superclass still gets the click.
    int i = paramInt + this.listOffset;
    if (i >= 0)
      playTrackAt(i);
    super.onListItemClick(paramListView, paramView, paramInt, paramLong);
  }

  /**
   * Shuffle items return false from the switch, so ActionBarHelper and the superclass still see
   * them. Any handler returning true makes the result true.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem paramMenuItem)
  {
    boolean bool = false;
    boolean handled;
    switch (paramMenuItem.getItemId())
    {
    case R.id.stop:
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      handled = true;
      break;
    case R.id.refresh:
      // The scroll position and player state are stored before the playlist is rebuilt.
      savePlaybackPrefs();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      handled = true;
      break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(ShuffleMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.goto_current_track:
      if (this.playlist != null)
      {
        AudioService localAudioService = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, 1).show();
      handled = true;
      break;
    default:
      handled = false;
      break;
    }
    return (handled) || (ActionBarHelper.handleOptionsItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem)) ? true : bool;
  }

  @Override
  protected void onPause()
  {
    // Saving here covers every way of leaving the screen, since onPause always runs first.
    LifecycleHelper.onPause(this);
    super.onPause();
    savePlaybackPrefs();
    this.retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int paramInt, Dialog paramDialog)
  {
    super.onPrepareDialog(paramInt, paramDialog);
    // Dialog 2 shows each optional section only when its text is non-empty. Heading, divider line
    // and text are shown or set to GONE together.
    if (paramInt == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (localTextView1 != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            localTextView1.setText(this.trackInfoTitle);
          else
            localTextView1.setText(getString(R.string.track_has_no_title));
        }
        View localView1 = this.trackInfoView.findViewById(R.id.artist_heading);
        View localView2 = this.trackInfoView.findViewById(R.id.artist_line);
        TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (localView1 != null)
            localView1.setVisibility(View.VISIBLE);
          if (localView2 != null)
            localView2.setVisibility(View.VISIBLE);
          if (localTextView3 != null)
          {
            localTextView3.setText(this.trackInfoArtist);
            localTextView3.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView1 != null)
            localView1.setVisibility(View.GONE);
          if (localView2 != null)
            localView2.setVisibility(View.GONE);
          if (localTextView3 != null)
            localTextView3.setVisibility(View.GONE);
        }
        View localView5 = this.trackInfoView.findViewById(R.id.album_heading);
        View localView6 = this.trackInfoView.findViewById(R.id.album_line);
        TextView localTextView7 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (localView5 != null)
            localView5.setVisibility(View.VISIBLE);
          if (localView6 != null)
            localView6.setVisibility(View.VISIBLE);
          if (localTextView7 != null)
          {
            localTextView7.setText(this.trackInfoAlbum);
            localTextView7.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView5 != null)
            localView5.setVisibility(View.GONE);
          if (localView6 != null)
            localView6.setVisibility(View.GONE);
          if (localTextView7 != null)
            localTextView7.setVisibility(View.GONE);
        }
        View localView8 = this.trackInfoView.findViewById(R.id.year_heading);
        View localView9 = this.trackInfoView.findViewById(R.id.year_line);
        TextView localTextView10 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (localView8 != null)
            localView8.setVisibility(View.VISIBLE);
          if (localView9 != null)
            localView9.setVisibility(View.VISIBLE);
          if (localTextView10 != null)
          {
            localTextView10.setText(this.trackInfoYear);
            localTextView10.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView8 != null)
            localView8.setVisibility(View.GONE);
          if (localView9 != null)
            localView9.setVisibility(View.GONE);
          if (localTextView10 != null)
            localTextView10.setVisibility(View.GONE);
        }
        View localView11 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View localView12 = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView localTextView13 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (localView11 != null)
            localView11.setVisibility(View.VISIBLE);
          if (localView12 != null)
            localView12.setVisibility(View.VISIBLE);
          if (localTextView13 != null)
          {
            localTextView13.setText(this.trackInfoShoutcast);
            localTextView13.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (localView11 != null)
            localView11.setVisibility(View.GONE);
          if (localView12 != null)
            localView12.setVisibility(View.GONE);
          if (localTextView13 != null)
            localTextView13.setVisibility(View.GONE);
        }
        View localView14 = this.trackInfoView.findViewById(R.id.description_heading);
        View localView15 = this.trackInfoView.findViewById(R.id.description_line);
        TextView localTextView16 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (localView14 != null)
            localView14.setVisibility(View.VISIBLE);
          if (localView15 != null)
            localView15.setVisibility(View.VISIBLE);
          if (localTextView16 != null)
          {
            localTextView16.setText(this.trackInfoDescription);
            localTextView16.setVisibility(View.VISIBLE);
            ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            // Posted so the saved scroll offset is applied after the dialog has been laid out.
            if (localScrollView != null)
              localScrollView.post(new ScrollRestoreRunnable2(this, localScrollView));
          }
        }
        else
        {
          if (localView14 != null)
            localView14.setVisibility(View.GONE);
          if (localView15 != null)
            localView15.setVisibility(View.GONE);
          if (localTextView16 != null)
            localTextView16.setVisibility(View.GONE);
        }
      }
    }
    else if (paramInt == 3)
    {
      AudioItem localAudioItem1 = this.gettingTrackItem;
      if (localAudioItem1 != null)
      {
        // For a live stream, metadata is fetched only when its URI is not lastBadHtml. Otherwise
        // the dialog opens with empty metadata.
        if (localAudioItem1.getTrackType().isLiveStream())
        {
          if (isNewTrack(localAudioItem1.getUri()))
          {
            this.gettingTrackItem = localAudioItem1;
            TrackLoadCallback localTrackLoadCallback = new TrackLoadCallback(this, localAudioItem1);
            MetadataFetchTask localMetadataFetchTask = new MetadataFetchTask(localTrackLoadCallback);
            this.trackLoadTask = localMetadataFetchTask;
            localMetadataFetchTask.execute(new String[] { localAudioItem1.getUri() });
          }
          else
          {
            showTrackInfo(localAudioItem1, TrackMetadata.empty());
          }
        }
        else
        {
          this.gettingTrackItem = localAudioItem1;
          TrackInfoCallback2 localTrackInfoCallback = new TrackInfoCallback2(this, localAudioItem1);
          if (localAudioItem1.isAsset())
          {
            MetadataLoadTask localMetadataLoadTask = new MetadataLoadTask(localTrackInfoCallback);
            this.trackLoadTask = localMetadataLoadTask;
            try
            {
              String str1 = localAudioItem1.getUri();
              String str2 = this.playlist != null ? this.playlist.getId() : null;
              // Asset tracks are opened under the playlist folder when one is set. Example: folder
              // "songs" and URI "a.mp3" give "songs/a.mp3".
              String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
              localMetadataLoadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
            }
            catch (IOException localIOException)
            {
              localIOException.printStackTrace();
              // A failed open clears the pending state like a finished load, then posts the
              // failure to the handler.
              this.trackLoadTask = null;
              this.gettingTrackItem = null;
              if (this.handler != null)
                this.handler.post(new TrackPreparedRunnable(this, localAudioItem1));
            }
          }
          else
          {
            StreamFetchTask localStreamFetchTask = new StreamFetchTask(localTrackInfoCallback);
            this.trackLoadTask = localStreamFetchTask;
            localStreamFetchTask.execute(new String[] { localAudioItem1.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        // No item to fetch, for example after recreation with nothing pending; the exit is posted
        // rather than run inside onPrepareDialog.
        this.handler.post(new TrackInfoFailedRunnable(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu paramMenu)
  {
    // Ticks the submenu entries that match the stored shuffle and repeat modes every time the menu
    // opens.
    MenuItem localMenuItem1 = paramMenu.findItem(R.id.shuffle_mode);
    if (localMenuItem1 != null)
    {
      SubMenu localSubMenu3 = localMenuItem1.getSubMenu();
      if (localSubMenu3 != null)
      {
        MenuItem localMenuItem3 = localSubMenu3.findItem(loadPlaylistMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (localMenuItem3 != null)
          localMenuItem3.setChecked(true);
      }
    }
    MenuItem localMenuItem2 = paramMenu.findItem(R.id.repeat_mode);
    if (localMenuItem2 != null)
    {
      SubMenu localSubMenu2 = localMenuItem2.getSubMenu();
      if (localSubMenu2 != null)
      {
        RepeatMode localRepeatMode = loadRepeatMode();
        int i;
        switch (localRepeatMode)
        {
        case OFF:
          i = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          i = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          i = R.id.repeat_mode_all;
          break;
        default:
          i = R.id.repeat_mode_off;
          break;
        }
        MenuItem localMenuItem4 = localSubMenu2.findItem(i);
        if (localMenuItem4 != null)
          localMenuItem4.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(paramMenu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // Coming back to a stopped screen: an expanded playlist is expanded again, and a saved one is
    // reloaded if under a day old.
    if (this.playlistExpandable)
    {
      LifecycleHelper.onRestart();
      PlaylistStatus localPlaylistStatus = Audio145795_PlaylistManager.readStatus(this);
      if (localPlaylistStatus == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (localPlaylistStatus == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle paramBundle)
  {
    super.onRestoreInstanceState(paramBundle);
    // The list state is applied in onResume, once the adapter may have been set, and then dropped.
    this.listState = paramBundle.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Marks a configuration-change restart; onPause resets it.
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Every key written here must match a read in onCreate or onRestoreInstanceState.
   */
  @Override
  public void onSaveInstanceState(Bundle paramBundle)
  {
    super.onSaveInstanceState(paramBundle);
    this.listState = getListView().onSaveInstanceState();
    paramBundle.putParcelable("listState", this.listState);
    if (this.gettingTrackItem != null)
      paramBundle.putParcelable("GettingTrackInfo", this.gettingTrackItem);
    paramBundle.putString("LastBad7Html", this.lastBadHtml);
    paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View localView = this.trackInfoView.findViewById(R.id.scrollview);
      if (localView != null)
      {
        // The live scroll offset is taken only while the track-info dialog is showing. Otherwise
        // the last known value in trackInfoScrollY is left unsaved.
        this.trackInfoScrollY = localView.getScrollY();
        paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
    paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
    paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
    paramBundle.putString("TrackInfoYear", this.trackInfoYear);
    paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
    paramBundle.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
    paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
    paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    paramBundle.putString("StatusText", this.statusText);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleHelper.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeStyle);
    this.playerType = PodcastPreferences.getStreamType(this);
    // bindRequested stops a second bind between this call and the connection callback. onStop
    // clears both flags after unbinding.
    if ((!this.serviceBound) && (!this.bindRequested))
    {
      this.bindRequested = true;
      Intent localIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
      bindService(localIntent, this.audioConnection, 1);
    }
    // Receivers are registered only when their field is null; onStop unregisters them and nulls
    // the fields again.
    if (this.audioServiceReceiver == null)
    {
      IntentFilter localIntentFilter2 = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
      localIntentFilter2.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localIntentFilter2.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
      localIntentFilter2.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
      localIntentFilter2.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
      localIntentFilter2.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Audio145795$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(this.audioServiceReceiver, localIntentFilter2);
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter localIntentFilter1 = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
      localIntentFilter1.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
      localIntentFilter1.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Audio145795$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, localIntentFilter1);
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter localIntentFilter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localIntentFilter.addAction("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.ERROR");
      localIntentFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new Audio145795$PlaylistManagerReceiver(this);
      if (this.playlistReceiver != null)
        registerReceiver(this.playlistReceiver, localIntentFilter);
    }
    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless a save is already running. Then it unbinds, unregisters
   * every receiver and drops cached views so onStart starts from scratch.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistExpandable) && (!Audio145795_PlaylistManager.isSaving(this)))
      savePlaylist();
    if (this.infoTask != null)
    {
      this.infoTask.cancel(true);
      this.infoTask = null;
    }
    if (this.serviceBound)
    {
      unbindService(this.audioConnection);
      this.serviceBound = false;
      this.bindRequested = false;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistReceiver != null)
    {
      unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }
    // Cached views are nulled so they are looked up again after the next onStart.
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService localAudioService = this.audioService;
  }
}
