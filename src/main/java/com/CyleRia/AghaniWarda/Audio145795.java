/*
 * Runs a list screen for one fixed set of tracks named in resource arrays. It offers play, pause,
 * next, previous, shuffle and repeat controls, a seek bar, per-track context actions and a
 * track-info dialog. Playback happens in AudioService, which the activity binds in onStart and
 * unbinds in onStop; the three receivers registered in onStart report events back through
 * package-visible fields and static helpers. Expandable tracks are loaded from, or expanded into,
 * a JSON file by the Audio145795_PlaylistManager service, whose static current playlist carries
 * the object both ways. Shuffle and repeat modes are stored by name in shared preferences and
 * re-read on each use.
 */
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

public class Audio145795 extends SherlockListActivity
  implements View.OnClickListener
{
  private static boolean sFirstLaunch = true;

  /**
   * Shared by every instance; onCreate asks it whether the action bar's home button should act as
   * up for the "list" screen.
   */
  private static ThemeHelper homeUpChecker = new ThemeHelper();
  private StreamType playerType = StreamType.STREAM;

  /**
   * Created lazily by showToast and then reused, so each new message replaces the text of the same
   * Toast.
   */
  private Toast toast = null;
  private ImageView backgroundImage;

  /**
   * Set when the playlist can be expanded; onCreateOptionsMenu keeps the refresh item only then.
   * Saved and restored as NeedRefreshAction.
   */
  private boolean needRefreshAction;

  /**
   * Added to list positions to give playlist indices in onListItemClick and the context menu.
   * Nothing in this class assigns it, so it stays 0 and positions are used unchanged.
   */
  private int listOffset;
  /**
   * Cleared by updateListAdapter after its one auto-start, and also by clearFirstResume.
   */
  boolean autoPlayPending;
  /**
   * Item whose information dialog 3 is fetching. It is saved as GettingTrackInfo so a recreated
   * activity restarts the fetch, and it is cleared when the result is shown or the fetch is
   * abandoned.
   */
  AudioItem gettingTrackItem;
  /**
   * Running metadata task; cancelled in onDestroy and cleared by showTrackInfo, clearTrackLoadTask
   * or a failed asset open.
   */
  InfoTask trackLoadTask;
  private Audio145795$PlaylistManagerReceiver playlistReceiver;
  /**
   * Bound playback service. Nearly every use is guarded against null, and onDestroy drops the
   * reference.
   */
  AudioService audioService;
  private Audio145795$AudioServiceReceiver audioServiceReceiver;
  private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
  boolean serviceBound = false;
  boolean cacheServiceBound;
  private Audio145795$SetRingtoneReceiver ringtoneReceiver;
  AudioCacheService cacheService;
  private ServiceConnection cacheConnection = new CacheServiceConnection20(this);

  private View trackInfoView;
  private CacheSyncTask2 cacheStateTask;
  /**
   * Records a refresh-spinner request made before the options menu existed; onCreateOptionsMenu
   * shows the spinner then. Saved as StartProgressWhenActionReady.
   */
  private boolean progressWhenReady;
  private MenuItem refreshMenuItem;
  private TextView trackTitleView;
  TextView timeCurrentView;
  private TextView timeTotalView;
  SeekBar seekBar;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private final Handler handler = new Handler();
  /**
   * List scroll state taken from onRestoreInstanceState and applied, then cleared, in onResume.
   */
  private Parcelable listState;
  private int lastRotation = -1;
  /**
   * -1 means the theme is not resolved yet; onCreate resolves it through
   * ActionBarHelper.getThemeId only in that case.
   */
  int themeStyle = -1;
  /**
   * Scroll offset of the track-info dialog, captured in onSaveInstanceState while dialog 2 is
   * showing and handed to ScrollRestoreRunnable2 through this activity.
   */
  int trackInfoScrollY;
  boolean showingTrackInfo;
  /**
   * These texts fill the track-info dialog sections. Each is saved and restored under its own key,
   * and onPrepareDialog hides any section whose text is null or empty.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * URI that isNewTrack compares against: a live stream with this URI is shown with empty metadata
   * instead of being fetched. Saved as LastBad7Html.
   */
  volatile String lastBadHtml;
  private boolean shareActionEnabled = true;
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  boolean blinkVisible = false;

  private boolean playlistExpandable;
  /**
   * Set when onStart issues a bind and cleared together with serviceBound in onStop, so onStart
   * does not bind again while a connection is pending.
   */
  private boolean bindRequested = false;
  private boolean retainingConfig;

  Playlist playlist;

  PlaylistLoader expandTask;
  /**
   * Last text given to setTrackTitle, kept even when the title view is absent. It is saved as
   * StatusText, and the receivers compare it with the no-track placeholder.
   */
  String statusText;

  /**
   * Started while the service is paused on this playlist and stopped by the other player states.
   */
  ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable4(this));
  /**
   * Posted by updateSeekBar to run one second later whenever the service is playing.
   */
  Runnable positionUpdater = new ProgressUpdateRunnable4(this);

  static String formatTime(int time)
  {
    return TimeFormatter.format(time);
  }

  /**
   * Builds the share text for one item: the title, any non-empty artist, album and year in
   * brackets joined by ", ", and the URI when the item asks for it. For title "Song", artist "A",
   * no album and year "1999", the label is "Song (A, 1999)". An item without a title uses its URI
   * alone, or an empty label when that is empty too; null also gives an empty label. The label is
   * always wrapped in R.string.listening_to.
   */
  private String describeItem(AudioItem item)
  {
    String label;
    if (item != null)
    {
      label = item.getTitle();
      if ((label != null) && (label.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if (hasArtist || hasAlbum || hasYear)
        {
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
        // The URI is appended only to titled items, since untitled ones already show it as their
        // label.
        if (item.shouldShareUri())
        {
          if (label.length() > 0)
            label = label + " ";
          label = label + item.getUri();
        }
      }
      else
      {
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0))
          label = item.getUri();
        else
          label = "";
      }
    }
    else
    {
      label = "";
    }
    return getString(R.string.listening_to, new Object[] { label });
  }

  /**
   * Asks SetRingtoneService to use the track at a playlist index as the sound of type mode (1, 2
   * or 4, as named by ringtoneTypeLabel). It refuses with a long toast when external storage is
   * not mounted, there is no playlist, the index is invalid or the track is a live stream. Mode 1
   * is also refused on a device without telephony. The outcome arrives as a broadcast to
   * SetRingtoneReceiver. A mode other than 1, 2 or 4 throws from ringtoneTypeLabel on the storage
   * and live-stream paths.
   */
  private void setAsRingtone(int position, int mode)
  {
    String storageState = Environment.getExternalStorageState();
    // "mounted" is the value of Environment.MEDIA_MOUNTED.
    if ("mounted".equals(storageState))
    {
      if (this.playlist != null)
      {
        AudioItem item;
        if (this.playlist.isValidIndex(position))
          item = this.playlist.getItem(position);
        else
          item = null;
        if (item != null)
        {
          if (item.getTrackType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { ringtoneTypeLabel(mode) }), 1).show();
          }
          else if ((!isPhoneCapable()) && (mode == 1))
          {
            // Only the ringtone type needs telephony; notification and alarm sounds are still
            // allowed on such devices.
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", item);
            // The playlist id is passed as the folder, the same prefix onPrepareDialog uses for
            // asset paths.
            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", this.playlist.getId());
            intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", mode);
            startService(intent);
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
   * younger than expirationMillisecs milliseconds. Callers pass 0 or one day (86400000). The reply
   * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long expirationMillisecs)
  {
    Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.action.LOAD", null, this, Audio145795_PlaylistManager.class);
    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145795_playlist.json");
    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMillisecs);
    startService(intent);
  }

  /**
   * Creates the adapter on first use and afterwards only swaps its playlist. It then scrolls to
   * the position savePlaybackPrefs stored in the activity's own preferences: the first visible
   * index and its top offset, both 0 when absent. A null listView skips all of this, but the
   * scroll itself is applied to getListView().
   */
  private void updateListAdapter(ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio145795);
        setListAdapter(adapter);
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(this.playlist);
      }
      SharedPreferences settings = getPreferences(0);
      if (settings != null)
      {
        int listIndex = settings.getInt("listIndex", 0);
        int top = settings.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, top);
      }
      // Auto-start runs once per fresh launch only. autoPlayPending is true only when onCreate had
      // no saved state, and it is cleared here once both playlist and service exist.
      if ((this.autoPlayPending) && (this.playlist != null) && (this.audioService != null))
      {
        boolean playingCurrentPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
        // A stopped service, or one paused on another playlist, starts track 0; a service paused
        // on this playlist is left paused.
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!playingCurrentPlaylist)))
          playTrackAt(0);
        this.autoPlayPending = false;
      }
    }
  }

  /**
   * Static bridge through which the playlist receiver reaches the private updateListAdapter.
   */
  static void refreshList(Audio145795 activity, ListView listView)
  {
    activity.updateListAdapter(listView);
  }

  /**
   * Fills the track-info fields from stream metadata, which counts as empty only when it is
   * TrackMetadata.empty() by identity. A non-empty song title goes after the item title and two
   * line separators, giving "Radio", separator, separator, "Live set". The shoutcast text lists
   * online state (status other than 0), current and unique listeners, peak, maximum and bitrate,
   * one per line. Artist, album and year are always cleared, and the description always comes from
   * the item.
   */
  static void applyTrackMetadata(Audio145795 activity, AudioItem item, TrackMetadata metadata)
  {
    if ((metadata != null) && (metadata != TrackMetadata.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0)
        activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      else
        activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
          .append(activity.getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()) })).append(lineSeparator)
          .append(activity.getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.getPeakListeners()) })).append(lineSeparator)
          .append(activity.getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.getMaxListeners()) })).append(lineSeparator)
          .append(activity.getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.getBitrate()) })).toString();
    }
    else
    {
      activity.trackInfoTitle = item.getTitle();
      activity.trackInfoShoutcast = "";
    }
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoDescription = item.getDescription();
  }

  /**
   * Clears the pending task and item first, so onSaveInstanceState no longer records a fetch. It
   * then posts the item and metadata in a PlaybackStartRunnable to the handler created with the
   * activity.
   */
  private void showTrackInfo(AudioItem item, TrackMetadata metadata)
  {
    this.trackLoadTask = null;
    this.gettingTrackItem = null;
    if (this.handler != null)
      this.handler.post(new PlaybackStartRunnable(this, item, metadata));
  }

  /**
   * Any mode other than SHUFFLE shows the off icon; nothing happens when the indicator is missing
   * from the layout.
   */
  private void updateShuffleIcon(ShuffleMode shuffleMode)
  {
    ImageView shuffleView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleView != null)
      switch (shuffleMode)
      {
      case SEQUENTIAL:
        shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        shuffleView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
  }

  /**
   * Applies the shuffle mode to both the activity's playlist and the service's, saves it as
   * PLAYLIST_MODE, updates the icon and shows the message when it is non-empty. Turning shuffle on
   * shuffles the activity's playlist first. The service's copy is shuffled again only when there
   * is no activity playlist or hasSameOrder finds the two orders differ.
   */
  private void setPlaylistMode(ShuffleMode shuffleMode, String toastMessage)
  {
    if (this.playlist != null)
    {
      this.playlist.setShuffleMode(shuffleMode);
      if (shuffleMode == ShuffleMode.SHUFFLE)
        this.playlist.shuffle();
    }
    Playlist servicePlaylist;
    if (this.audioService != null)
      servicePlaylist = this.audioService.getPlaylist();
    else
      servicePlaylist = null;
    if (servicePlaylist != null)
    {
      servicePlaylist.setShuffleMode(shuffleMode);
      if ((shuffleMode == ShuffleMode.SHUFFLE) && ((this.playlist == null) || (!servicePlaylist.hasSameOrder(this.playlist))))
        servicePlaylist.shuffle();
    }
    updateShuffleIcon(shuffleMode);
    SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", shuffleMode.name());
        editor.commit();
      }
    }
    if ((toastMessage != null) && (toastMessage.length() > 0))
      showToast(toastMessage);
  }

  private void updateRepeatIcon(RepeatMode repeatMode)
  {
    ImageView repeatView = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatView != null)
      switch (repeatMode)
      {
      case OFF:
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;
      default:
        repeatView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
  }

  /**
   * Same sequence as setPlaylistMode for repeat: service, activity playlist, icon, REPEAT_MODE
   * preference, then toast. No reordering is involved.
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(repeatMode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(repeatMode);
    updateRepeatIcon(repeatMode);
    SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((toastMessage != null) && (toastMessage.length() > 0))
      showToast(toastMessage);
  }

  /**
   * Shows exactly one of play and pause. Pause is shown only when playing is true and the service
   * is playing this activity's playlist. Both buttons are looked up lazily and skipped when
   * missing.
   */
  private void updatePlayPauseButtons(boolean playing)
  {
    boolean showPause = (playing) && (isPlayingFromPlaylist());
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
   * True when the cache service maps the URI to a path whose file exists; false without a cache
   * service or for a null or empty URI.
   */
  static boolean isCached(Audio145795 activity, String uri)
  {
    return (activity.cacheService != null) && (uri != null) && (uri.length() > 0) && (new File(activity.cacheService.getFilePath(uri)).exists());
  }

  /**
   * False for a null URI or one equal to lastBadHtml; while lastBadHtml is null, every non-null
   * URI counts as new.
   */
  private boolean isNewTrack(String uri)
  {
    return (uri != null) && (!uri.equals(this.lastBadHtml));
  }

  /**
   * Marks the index as current, hands the playlist to the service with auto-play off, and starts
   * the service with the index as TRACK_INDEX. The item is read through the list adapter, so the
   * adapter must already be set. A null item or missing service returns after only the index
   * change. When not yet bound, the same intent is used to bind (flag 1 is
   * Context.BIND_AUTO_CREATE) and the seek bar waits; otherwise updateSeekBar runs at once.
   */
  private void playTrackAt(int index)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(index);
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item == null) || (this.audioService == null))
      return;
    this.audioService.setPlaylist(this.playlist);
    this.audioService.refresh();
    this.audioService.setAutoPlay(false);
    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
    intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", index);
    startService(intent);
    // Dropping the cached title view makes updateSeekBar call setTrackTitle with the service's
    // now-playing text.
    this.trackTitleView = null;
    if (!this.serviceBound)
    {
      this.bindRequested = true;
      bindService(intent, this.audioConnection, 1);
      return;
    }
    updateSeekBar();
  }

  static void postTrackInfo(Audio145795 activity, AudioItem item, TrackMetadata metadata)
  {
    activity.showTrackInfo(item, metadata);
  }

  /**
   * Hands a built or loaded playlist to the service while keeping its place. If the service holds
   * a different playlist object that isSamePlaylist does not match, nothing changes. For a
   * matching copy, the service's index is kept when it points at the same item in the new list;
   * otherwise the service's current item is looked up by equality, then by URI. For example,
   * service index 3 playing X, with X at 5 in the new list, fails the check and 5 is found. A
   * result of -1 leaves the new playlist's index unchanged. The player state is copied whenever
   * the service had a playlist.
   */
  static void syncServicePlaylist(Audio145795 activity, Playlist newPlaylist)
  {
    if ((activity.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        if (servicePlaylist != activity.playlist)
        {
          if (!servicePlaylist.isSamePlaylist(newPlaylist))
            return;
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!newPlaylist.isValidIndex(index)) || (!AudioItem.isSame(newPlaylist.getItem(index), activity.audioService.getCurrentItem())))
          {
            AudioItem currentItem = activity.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1)
                index = newPlaylist.indexOfUri(currentItem.getUri());
            }
            else
            {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        newPlaylist.setPlayerState(activity.audioService.getState());
      }
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.refresh();
    }
  }

  static void showPlayPause(Audio145795 activity, boolean playing)
  {
    activity.updatePlayPauseButtons(playing);
  }

  /**
   * Null or empty text shows nothing.
   */
  private void showToast(String text)
  {
    if ((text != null) && (text.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", 0);
      if (this.toast != null)
      {
        this.toast.setText(text);
        this.toast.show();
      }
    }
  }

  static boolean positionFlag()
  {
    return false;
  }

  static boolean isNotLastBad(Audio145795 activity, String uri)
  {
    return activity.isNewTrack(uri);
  }

  /**
   * Label for the sound types used by setAsRingtone: 1 ringtone, 2 notification, 4 alarm. Any
   * other value throws IllegalArgumentException.
   */
  private String ringtoneTypeLabel(int type)
  {
    switch (type)
    {
    case 1:
      return getString(R.string.ringtone);
    case 2:
      return getString(R.string.notification_sound);
    case 4:
      return getString(R.string.alarm_sound);
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }
  }

  /**
   * The time views are looked up once and stay cached across onStop, unlike trackTitleView and
   * seekBar.
   */
  private void setTotalTime(String timeText)
  {
    if (this.timeTotalView == null)
      this.timeTotalView = ((TextView)findViewById(R.id.time_total));
    if (this.timeTotalView != null)
      this.timeTotalView.setText(timeText);
  }

  static boolean nowPlayingFlag()
  {
    return true;
  }

  static int resetTrackInfoScroll(Audio145795 activity)
  {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  final void setCurrentTime(String timeText)
  {
    if (this.timeCurrentView == null)
      this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
    if (this.timeCurrentView != null)
      this.timeCurrentView.setText(timeText);
  }

  static boolean cacheFlag()
  {
    return false;
  }

  static AudioItem clearGettingTrackItem(Audio145795 activity)
  {
    activity.gettingTrackItem = null;
    return null;
  }

  /**
   * Asks Audio145795_PlaylistManager to rebuild the playlist from the four track resource arrays
   * and save it to Audio145795_playlist.json afterwards. A fresh playlist with the stored modes is
   * registered as the manager's current playlist before the service starts. The refresh spinner
   * shows until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If the builder returns
   * null, a toast is shown and the list is rebound to the existing playlist.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145795_PlaylistManager.class);
    Playlist newPlaylist = new PlaylistBuilder(this).setName("Audio145795/playlist_609341_499528_145795").setSource(PlaylistSource.AUTOMATIC).setShuffleMode(loadPlaylistMode()).setRepeatMode(loadRepeatMode())
        .setOwner(getClass().getName()).build();
    if (newPlaylist != null)
    {
      Audio145795_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", R.array.Audio145795_track_files);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio145795_track_titles);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio145795_track_descriptions);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio145795_track_types);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145795_playlist.json");
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
      updateListAdapter(getListView());
    }
  }

  final void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null)
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      this.trackTitleView.setText(title);
  }

  static InfoTask clearTrackLoadTask(Audio145795 activity)
  {
    activity.trackLoadTask = null;
    return null;
  }

  /**
   * Reads REPEAT_MODE by enum name and defaults to OFF when the key is absent; valueOf throws for
   * a stored name that is not a RepeatMode. The fallbacks to the playlist, the service and OFF
   * apply only if getSharedPreferences returns null.
   */
  final RepeatMode loadRepeatMode()
  {
    RepeatMode repeatMode = null;
    SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (settings != null)
      repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    if (repeatMode == null)
    {
      if (this.playlist != null)
        repeatMode = this.playlist.getRepeatMode();
      else if (this.audioService != null)
        repeatMode = this.audioService.getRepeatMode();
      else
        repeatMode = RepeatMode.OFF;
    }
    return repeatMode;
  }

  /**
   * Same rules as loadRepeatMode for PLAYLIST_MODE, defaulting to SEQUENTIAL.
   */
  final ShuffleMode loadPlaylistMode()
  {
    ShuffleMode shuffleMode = null;
    SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
    if (settings != null)
      shuffleMode = ShuffleMode.valueOf(settings.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name()));
    if (shuffleMode == null)
    {
      if (this.playlist != null)
        shuffleMode = this.playlist.getShuffleMode();
      else if (this.audioService != null)
        shuffleMode = this.audioService.getShuffleMode();
      else
        shuffleMode = ShuffleMode.SEQUENTIAL;
    }
    return shuffleMode;
  }

  /**
   * Stores the list's first visible position and that row's top offset (0 with no rows) in the
   * activity's own preferences for updateListAdapter. With a playlist it also stores the player
   * state name and current index. Runs on every pause and before a refresh.
   */
  private void savePlaybackPrefs()
  {
    int listIndex = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = v == null ? 0 : v.getTop();
    SharedPreferences settings = getPreferences(0);
    if (settings != null)
    {
      SharedPreferences.Editor editor = settings.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", top);
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when a service is bound and isSamePlaylist says it holds the activity's playlist;
   * the controls and all state broadcasts depend on this.
   */
  final boolean isPlayingFromPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
  }

  /**
   * Needs both the ticker and the current-time view; without the view nothing is stopped. Stopping
   * also makes the view visible again.
   */
  static void stopProgressTicker(Audio145795 activity)
  {
    if ((activity.progressTicker != null) && (activity.timeCurrentView != null))
    {
      activity.progressTicker.stop();
      activity.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * "phone" is Context.TELEPHONY_SERVICE and type 0 is TelephonyManager.PHONE_TYPE_NONE; a missing
   * manager counts as capable.
   */
  private boolean isPhoneCapable()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != 0);
  }

  /**
   * Builds a plain-text ACTION_SEND intent. With a track in the service, it uses the now-playing
   * text (skipping the no-track placeholder) wrapped in R.string.listening_to, plus the item URI
   * when shouldShareUri allows. Otherwise it describes the playlist's current item. An empty
   * result falls back to "listening to" the app name.
   */
  private Intent createShareIntent()
  {
    String currentTrackText = "";
    if ((this.audioService != null) && (this.audioService.hasTrack()))
    {
      String title = this.audioService.getNowPlayingText();
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
        currentTrackText = getString(R.string.listening_to, new Object[] { title });
      AudioItem item = this.audioService.getCurrentItem();
      if ((item != null) && (item.shouldShareUri()))
      {
        if (currentTrackText.length() > 0)
          currentTrackText = currentTrackText + " ";
        currentTrackText = currentTrackText + item.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      currentTrackText = describeItem(this.playlist.getCurrentItem());
    }
    String shareText = currentTrackText.length() == 0 ? getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeStyle) }) : currentTrackText;
    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
    return shareIntent;
  }

  /**
   * Replaces the refresh item's action view with an indeterminate progress layout and clears the
   * pending flag.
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

  /**
   * Unlike updateSeekBar it keeps an existing seek bar, and it looks the bar up only when missing,
   * so a stop resets it even before updateSeekBar has run.
   */
  static void resetSeekBar(Audio145795 activity)
  {
    if (activity.seekBar == null)
      activity.seekBar = ((SeekBar)activity.findViewById(R.id.seekbar));
    if (activity.seekBar != null)
      activity.seekBar.setProgress(0);
    activity.setCurrentTime("0:00");
  }

  /**
   * Clears the pending flag too, so a menu created later does not show the spinner.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshMenuItem != null)
      this.refreshMenuItem.setActionView(null);
    this.progressWhenReady = false;
  }

  /**
   * Looks the seek bar up again on every call and enables it only while the service is playing
   * this activity's playlist. With a track, max becomes the duration, and position and duration
   * are shown as text, with "0:00" for -1. While playing, positionUpdater is posted after 1000 ms.
   * A fresh PlaybackSeekListener is installed and the buttons are updated.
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
          // The title is taken from the service only when the title view was dropped, as
          // playTrackAt and onStop do.
          if (this.trackTitleView == null)
            setTrackTitle(this.audioService.getNowPlayingText());
          int position = this.audioService.getPosition();
          if (position != -1)
          {
            this.seekBar.setProgress(position);
            setCurrentTime(TimeFormatter.format(position));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int duration = this.audioService.getDuration();
          if (duration != -1)
            setTotalTime(TimeFormatter.format(duration));
          else
            setTotalTime("0:00");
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
   * Makes this.playlist the manager's current playlist before starting the SAVE request, since the
   * intent carries only the file name.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.action.SAVE", null, this, Audio145795_PlaylistManager.class);
    intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145795_playlist.json");
    Audio145795_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  static void startProgressTicker(Audio145795 activity)
  {
    if (activity.progressTicker != null)
      activity.progressTicker.start();
  }

  /**
   * The icons follow the stored preferences, not the playlist's own modes.
   */
  static void updateModeIcons(Audio145795 activity)
  {
    activity.updateShuffleIcon(activity.loadPlaylistMode());
    activity.updateRepeatIcon(activity.loadRepeatMode());
  }

  static void playFirstTrack(Audio145795 activity)
  {
    activity.playTrackAt(0);
  }

  static boolean clearFirstResume(Audio145795 activity)
  {
    activity.autoPlayPending = false;
    return false;
  }

  static PlaylistLoader clearExpandTask(Audio145795 activity)
  {
    activity.expandTask = null;
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play hands the playlist to the service and starts it at the current index (0 without a
   * playlist) with PLAYER_TYPE 0. Previous and next go through the service when it plays this
   * playlist; otherwise they only move the playlist's own position and redraw the list. The
   * shuffle box toggles between SEQUENTIAL and SHUFFLE. The repeat box cycles OFF, ONE_TRACK,
   * ALL_TRACKS and back to OFF.
   */
  @Override
  public void onClick(View v)
  {
    if (v == null)
      return;
    int id = v.getId();
    if (id == R.id.play)
    {
      if (this.audioService != null)
      {
        this.audioService.setPlaylist(this.playlist);
        this.audioService.refresh();
        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
        intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
        startService(intent);
      }
    }
    else if (id == R.id.pause)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
    }
    else if (id == R.id.stop)
    {
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
    }
    else if (id == R.id.prev)
    {
      if (isPlayingFromPlaylist())
      {
        startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
      }
      else if (this.playlist != null)
      {
        this.playlist.previous();
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (id == R.id.next)
    {
      if (isPlayingFromPlaylist())
      {
        startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
      }
      else if (this.playlist != null)
      {
        this.playlist.next(AdvanceReason.MANUAL);
        BaseAdapter adapter = (BaseAdapter)getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    }
    else if (id == R.id.indicator_shuffle_box)
    {
      if (loadPlaylistMode() == ShuffleMode.SEQUENTIAL)
        setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      else
        setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    }
    else if (id == R.id.indicator_repeat_box)
    {
      RepeatMode repeatMode = loadRepeatMode();
      switch (repeatMode)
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
   * Item ids are list positions set in onCreateContextMenu, group ids pick the action, and the
   * playlist index is the position plus listOffset. Groups 1, 2 and 3 set ringtone, notification
   * and alarm sound (types 1, 2, 4); 4 shares; 6 opens the track-info progress dialog. 11 and 12
   * download with and without auto-play, 13 cancels a download, 14 and 15 play. 16 and 17 pause or
   * stop the current track, 18 rewinds it, 19 deletes its cached file. Other groups and id -1 go
   * to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    int id = item.getItemId();
    boolean handled;
    if (id != -1)
    {
      int location = this.listOffset + id;
      switch (item.getGroupId())
      {
      case 1:
        if (this.ringtoneEnabled)
          setAsRingtone(location, 1);
        break;
      case 2:
        if (this.notificationEnabled)
          setAsRingtone(location, 2);
        break;
      case 3:
        if (this.alarmEnabled)
          setAsRingtone(location, 4);
        break;
      case 4:
        if (this.shareEnabled)
        {
          Intent shareIntent;
          if (this.playlist != null)
          {
            AudioItem selectedItem = this.playlist.getItem(location);
            if (selectedItem != null)
            {
              String currentTrackText = describeItem(selectedItem);
              String shareText = currentTrackText.length() == 0 ? getString(R.string.listening_to, new Object[] { ActionBarHelper.getAppName(this, this.themeStyle) }) : currentTrackText;
              shareIntent = new Intent("android.intent.action.SEND");
              shareIntent.setType("text/plain");
              shareIntent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
              shareIntent = null;
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            shareIntent = null;
          }
          if (shareIntent != null)
            startActivity(shareIntent);
        }
        break;
      case 6:
        if (this.playlist != null)
        {
          AudioItem selectedItem = this.playlist.getItem(location);
          if (selectedItem != null)
          {
            selectedItem.getTrackType().isLiveStream();
            this.gettingTrackItem = selectedItem;
            // Dialog 3 is prepared on each showDialog, and onPrepareDialog starts the fetch for
            // gettingTrackItem.
            showDialog(3);
          }
        }
        break;
      case 11:
        if (this.playlist != null)
        {
          AudioItem selectedItem = this.playlist.getItem(location);
          if ((selectedItem != null) && (selectedItem.isCacheable()) && (!selectedItem.getTrackType().isLiveStream()))
          {
            // With a cache service the request goes to it directly; otherwise a DOWNLOAD intent
            // starts the service with the URI and the auto-play flag.
            if (this.cacheService != null)
            {
              this.cacheService.requestDownload(selectedItem.getUri(), false, true);
            }
            else
            {
              Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
              downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
              startService(downloadIntent);
            }
          }
        }
        break;
      case 12:
        if (this.playlist != null)
        {
          AudioItem selectedItem = this.playlist.getItem(location);
          if ((selectedItem != null) && (selectedItem.isCacheable()) && (!selectedItem.getTrackType().isLiveStream()))
          {
            if (this.cacheService != null)
            {
              this.cacheService.requestDownload(selectedItem.getUri(), false, false);
            }
            else
            {
              Intent downloadIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
              downloadIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
              startService(downloadIntent);
            }
          }
        }
        break;
      case 13:
        if ((this.playlist != null) && (this.cacheService != null))
        {
          AudioItem selectedItem = this.playlist.getItem(location);
          if (selectedItem != null)
            this.cacheService.cancelDownload(selectedItem.getUri());
        }
        break;
      case 14:
        playTrackAt(location);
        break;
      case 15:
        playTrackAt(location);
        break;
      case 16:
        // Pausing applies only when the service plays this playlist and the chosen row is its
        // current track; other rows are ignored.
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(location)))
        {
          this.audioService.refresh();
          this.audioService.setAutoPlay(false);
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 17:
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(location)))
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
          // For the current track the player seeks to 0. For any row, a present cache service
          // resets the stored progress for its URI to 0. The list redraws only if one of these
          // happened.
          if ((this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(location)))
          {
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            this.audioService.seekTo(0);
            if (this.cacheService != null)
              this.cacheService.setProgress(this.playlist.getItemUri(location), 0);
            changed = true;
          }
          else if (this.cacheService != null)
          {
            this.cacheService.setProgress(this.playlist.getItemUri(location), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        if (this.playlist != null)
        {
          AudioItem selectedItem = this.playlist.getItem(location);
          if (selectedItem != null)
          {
            if (this.cacheService != null)
            {
              this.cacheService.deleteCachedFile(selectedItem.getUri());
            }
            else
            {
              Intent deleteIntent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              deleteIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", selectedItem.getUri());
              startService(deleteIntent);
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // The controls layout is inflated from the stub, and a null result hides the stub.
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.music_controls);
      // An inflated id of -1 (View.NO_ID) lets the inflated controls keep the ids from their own
      // layout, which the lookups below rely on.
      stub.setInflatedId(-1);
      View inflated = stub.inflate();
      if (inflated == null)
      {
        stub.setVisibility(View.GONE);
      }
      else
      {
        TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
        if (titleView != null)
        {
          try
          {
            titleView.setTextColor(ColorParser.parse("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {
            // keep the default text colour
          }
        }
      }
    }
    // The buttons and indicator boxes from the controls route clicks to onClick; any that are
    // missing are skipped.
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null)
      prevButton.setOnClickListener(this);
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
      nextButton.setOnClickListener(this);
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null)
      shuffleBox.setOnClickListener(this);
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null)
      repeatBox.setOnClickListener(this);
    if (this.themeStyle == -1)
      this.themeStyle = ActionBarHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.configure(actionBar, false, homeUpChecker.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null)
      ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio145795_background_image);
    boolean restoringTrackInfo;
    // Restores the track-info dialog state and flags written in onSaveInstanceState.
    // restoringTrackInfo is true when a track-info fetch or dialog was in progress.
    if (savedInstanceState != null)
    {
      boolean wasShowingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
      String debugHtml = "got mLastBad7Html: " + this.lastBadHtml;
      this.gettingTrackItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      restoringTrackInfo = this.gettingTrackItem != null ? true : wasShowingTrackInfo;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    this.autoPlayPending = savedInstanceState == null;
    // When the manager is not already loading, expandable tracks are requested from the saved
    // JSON, and their reply fills the list. Other tracks are built straight from the resource
    // arrays and shown at once. When the manager is loading, its pending reply reaches the
    // playlist receiver registered in onStart.
    if (!Audio145795_PlaylistManager.isLoading(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145795_track_types, R.array.Audio145795_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // a cached playlist is reused for one day unless track info is being shown
        loadPlaylist((!this.showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L);
      }
      else
      {
        this.playlist = new PlaylistBuilder(this).setName("Audio145795/playlist_609341_499528_145795")
            .setTracks(this, R.array.Audio145795_track_files, R.array.Audio145795_track_titles, R.array.Audio145795_track_descriptions, R.array.Audio145795_track_types)
            .setSource(PlaylistSource.AUTOMATIC).setShuffleMode(loadPlaylistMode()).setRepeatMode(loadRepeatMode())
            .setOwner(getClass().getName()).build();
        updateListAdapter(listView);
      }
    }
    else
    {
      // A fresh start while the manager is busy recomputes the flags that a recreation restores
      // from the bundle.
      if (savedInstanceState == null)
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio145795_track_types, R.array.Audio145795_track_files);
      if (Audio145795_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    // Stream type 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this
    // screen.
    setVolumeControlStream(3);
    LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    ActionBarHelper.init(this);
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null)
      this.lastRotation = display.getRotation();
  }

  /**
   * For a valid playlist index, offers track info, ringtone (only with telephony), notification,
   * alarm and share, each with the row position as item id. When the index holds no item, the
   * header falls back to a generic title and track info is left out. The menu must come from the
   * list, since menuInfo is cast to AdapterContextMenuInfo.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int location = info.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(location)))
    {
      AudioItem selectedItem = this.playlist.getItem(location);
      if (selectedItem != null)
      {
        menu.setHeaderTitle(selectedItem.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneEnabled) && (isPhoneCapable()))
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationEnabled)
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmEnabled)
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareEnabled)
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    }
  }

  /**
   * Dialog 0 is the about box. Dialog 2 is the track-info dialog, whose inflated view is kept in
   * trackInfoView for onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate
   * progress dialog whose cancel goes to PendingLoadCancelListener.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 0:
      dialog = AboutDialogs.createAboutDialog(this);
      break;
    case 2:
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissListener(this)).setOnCancelListener(new DialogCancelListener2(this)).create();
      break;
    case 3:
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new PendingLoadCancelListener(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * The share intent is built once, when the menu is created, so it reflects the track at that
   * moment. The refresh item is kept only when needRefreshAction is set, and a spinner requested
   * earlier is shown now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (this.shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareActionProvider != null)
        {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          shareActionProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.progressWhenReady)
        showRefreshProgress();
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels a running metadata task and drops the service reference; unbinding is done in onStop.
   * Background drawables are released from the image view.
   */
  @Override
  protected void onDestroy()
  {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService service = this.audioService;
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
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    int location = position + this.listOffset;
    // A negative index is ignored, but the superclass is still called.
    if (location >= 0)
      playTrackAt(location);
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Returns true when this switch, ActionBarHelper or the superclass handles the item. The shuffle
   * items apply the mode but report unhandled, so they are still passed on. Repeat items count as
   * handled only with a playlist. Refresh saves the list position before expanding.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean result = false;
    boolean handled;
    switch (item.getItemId())
    {
    case R.id.stop:
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      handled = true;
      break;
    case R.id.refresh:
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
        AudioService service = this.audioService;
      }
      Toast.makeText(this, R.string.no_current_track, 1).show();
      handled = true;
      break;
    default:
      handled = false;
      break;
    }
    return (handled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item)) ? true : result;
  }

  @Override
  protected void onPause()
  {
    LifecycleHelper.onPause(this);
    super.onPause();
    // The list position and playback state are saved on every pause for updateListAdapter to
    // restore.
    savePlaybackPrefs();
    this.retainingConfig = false;
  }

  /**
   * For dialog 2, the title falls back to a no-title string, and each section shows its heading,
   * divider and text only when its text is non-empty. For dialog 3, loading starts for
   * gettingTrackItem, and with no item a TrackInfoFailedRunnable is posted.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            titleText.setText(this.trackInfoTitle);
          else
            titleText.setText(getString(R.string.track_has_no_title));
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The runnable is posted to the scroll view, so it runs after the current message
            // rather than before the new text is in place.
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
              scrollView.post(new ScrollRestoreRunnable2(this, scrollView));
          }
        }
        else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3)
    {
      AudioItem item = this.gettingTrackItem;
      if (item != null)
      {
        // Live streams fetch metadata through MetadataFetchTask unless the URI equals lastBadHtml,
        // in which case the dialog is shown at once with empty metadata.
        if (item.getTrackType().isLiveStream())
        {
          if (isNewTrack(item.getUri()))
          {
            this.gettingTrackItem = item;
            TrackLoadCallback callback = new TrackLoadCallback(this, item);
            MetadataFetchTask fetchTask = new MetadataFetchTask(callback);
            this.trackLoadTask = fetchTask;
            fetchTask.execute(new String[] { item.getUri() });
          }
          else
          {
            showTrackInfo(item, TrackMetadata.empty());
          }
        }
        else
        {
          this.gettingTrackItem = item;
          TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
          // Asset tracks are opened from the app's assets with the playlist id as folder: id "F"
          // and file "a.mp3" give "F/a.mp3", and an empty or missing id uses the file name alone.
          // Other tracks are read by StreamFetchTask from their URI.
          if (item.isAsset())
          {
            MetadataLoadTask loadTask = new MetadataLoadTask(callback);
            this.trackLoadTask = loadTask;
            try
            {
              String baseFilename = item.getUri();
              String folder = this.playlist != null ? this.playlist.getId() : null;
              String fullFilename = (folder != null) && (!"".equals(folder)) ? folder + "/" + baseFilename : baseFilename;
              loadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(fullFilename) });
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, the fetch is abandoned and a TrackPreparedRunnable
              // for the item is posted.
              e.printStackTrace();
              this.trackLoadTask = null;
              this.gettingTrackItem = null;
              if (this.handler != null)
                this.handler.post(new TrackPreparedRunnable(this, item));
            }
          }
          else
          {
            StreamFetchTask streamTask = new StreamFetchTask(callback);
            this.trackLoadTask = streamTask;
            streamTask.execute(new String[] { item.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        this.handler.post(new TrackInfoFailedRunnable(this));
      }
    }
  }

  /**
   * Each time the menu is shown, checks the submenu entries that match the stored shuffle and
   * repeat modes.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleModeItem != null)
    {
      SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
      if (shuffleModeMenu != null)
      {
        MenuItem currentModeItem = shuffleModeMenu.findItem(loadPlaylistMode() == ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (currentModeItem != null)
          currentModeItem.setChecked(true);
      }
    }
    MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
    if (repeatModeItem != null)
    {
      SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
      if (repeatModeMenu != null)
      {
        RepeatMode repeatMode = loadRepeatMode();
        int id;
        switch (repeatMode)
        {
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
        MenuItem currentModeItem = repeatModeMenu.findItem(id);
        if (currentModeItem != null)
          currentModeItem.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For expandable tracks, the manager's saved status picks the step: EXPANDED expands again, and
   * SAVED reloads the JSON file if it is at most one day old. Other statuses do nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Audio145795_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Held until onResume, which applies it to the list.
    this.listState = savedInstanceState.getParcelable("listState");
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
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes the keys that onCreate reads back, plus the list state for onRestoreInstanceState. The
   * scroll offset is captured only while dialog 2 is showing; otherwise no offset is written and
   * onCreate restores 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.gettingTrackItem != null)
      outState.putParcelable("GettingTrackInfo", this.gettingTrackItem);
    outState.putString("LastBad7Html", this.lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds the service at most once per start, registers each receiver if absent and refreshes the
   * seek bar. onStop undoes all three, so the receivers run only while the activity is started.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleHelper.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeStyle);
    this.playerType = PodcastPreferences.getStreamType(this);
    // Flag 1 is Context.BIND_AUTO_CREATE, which creates the service if needed.
    if ((!this.serviceBound) && (!this.bindRequested))
    {
      this.bindRequested = true;
      Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
      serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
      bindService(serviceIntent, this.audioConnection, 1);
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
      filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
      filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
      filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Audio145795$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(this.audioServiceReceiver, filter);
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Audio145795$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, filter);
    }
    if (this.playlistReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.CyleRia.AghaniWarda.Audio145795.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistReceiver = new Audio145795$PlaylistManagerReceiver(this);
      if (this.playlistReceiver != null)
        registerReceiver(this.playlistReceiver, filter);
    }
    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving, cancels the cache-state
   * task, unbinds the service and unregisters the receivers. The cached title view and seek bar
   * are dropped so they are looked up again after restart. The refresh spinner is also hidden.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistExpandable) && (!Audio145795_PlaylistManager.isSaving(this)))
      savePlaylist();
    if (this.cacheStateTask != null)
    {
      this.cacheStateTask.cancel(true);
      this.cacheStateTask = null;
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
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = this.audioService;
  }
}
