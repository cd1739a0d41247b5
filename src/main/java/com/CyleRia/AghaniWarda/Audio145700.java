/*
 * Shows a playlist of tracks in a list and drives the audio service that plays them. It provides
 * play, pause, previous, next, shuffle and repeat controls, a seek bar with time labels and a
 * track title line. The playlist is either built directly from resource arrays in onCreate or,
 * when expandable, loaded or expanded by Audio145700_PlaylistManager through startService intents
 * whose results come back as broadcasts to the playlist manager receiver. The service binding and
 * the three receivers are set up in onStart and torn down in onStop, so service state reaches the
 * UI only while the activity is started. Shuffle and repeat modes, scroll position and dialog
 * state are persisted so they survive restarts and recreation. Track metadata is fetched behind a
 * progress dialog whose onPrepareDialog starts the fetch task.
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

/**
 * Serves as the click listener for every player control wired in onCreate. onClick dispatches on
 * the clicked view's id.
 */
public class Audio145700 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * Shuffle and repeat modes live in the shared "com.CyleRia.AghaniWarda.AudioActivity"
    * preferences. Scroll position and current track go to this activity's own getPreferences file.
    */
   private static final String KEY_REPEAT_MODE           = "REPEAT_MODE";
   private static final String KEY_PLAYLIST_MODE         = "PLAYLIST_MODE";
   /**
    * Player state and current index, written by savePlaybackPosition together with the scroll
    * keys, and only when a playlist exists.
    */
   private static final String KEY_PLAYLIST_STATE        = "playerState";
   private static final String KEY_PLAYLIST_TRACK        = "currentTrack";
   /**
    * First visible row and that row's top offset in pixels. savePlaybackPosition writes them, and
    * refreshListAdapter restores them with setSelectionFromTop.
    */
   private static final String KEY_SCROLL_POSITION_INDEX = "listIndex";
   private static final String KEY_SCROLL_POSITION_TOP   = "listTop";
   
   /**
    * Bundle keys written in onSaveInstanceState and read back in onCreate, so a rotation keeps the
    * track info dialog contents, the status text and the refresh spinner state.
    */
   private static final String KEY_LAST_TRACK_HTML    = "LastBad7Html";
   private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
   private static final String KEY_STATUS_TEXT        = "StatusText";

   private static final String KEY_TRACK_INFO_ALBUM       = "TrackInfoAlbum";
   private static final String KEY_TRACK_INFO_ARTIST      = "TrackInfoArtist";
   private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
   private static final String KEY_TRACK_INFO_SCROLL_Y    = "TrackInfoScrollY";
   private static final String KEY_TRACK_INFO_SHOUTCAST   = "TrackInfoShoutcast";
   private static final String KEY_TRACK_INFO_TITLE       = "TrackInfoTitle";
   private static final String KEY_TRACK_INFO_YEAR        = "TrackInfoYear";
   
   /**
    * Saved so that, after recreation, onCreateOptionsMenu still knows whether to keep the refresh
    * item and show its spinner, and onRestart still knows whether the playlist is expandable.
    */
   private static final String KEY_NEED_REFRESH_ACTION       = "NeedRefreshAction";
   private static final String KEY_PLAYLIST_IS_EXPANDABLE   = "PlaylistIsExpandable";
   private static final String KEY_START_PROGRESS_WHEN_READY = "StartProgressWhenActionReady";
   
   /**
    * Dialog ids handed to showDialog and switched on in onCreateDialog and onPrepareDialog.
    */
   private static final int DIALOG_ABOUT_ID          = 0;
   private static final int DIALOG_TRACK_INFO_ID     = 2;
   private static final int DIALOG_GET_TRACK_INFO_ID = 3;

   /**
    * Used as the group id of context menu items, while the item id carries the list row.
    * onContextItemSelected adds listOffset to that row to get the track index.
    */
   private static final int CONTEXT_MENU_SET_RINGTONE  = 1;
   private static final int CONTEXT_MENU_SET_NOTIFICATION_SOUND = 2;
   private static final int CONTEXT_MENU_SET_ALARM_SOUND  = 3;
   private static final int CONTEXT_MENU_SHARE            = 4;
   private static final int CONTEXT_MENU_GET_TRACK_INFO   = 6;
   private static final int CONTEXT_MENU_DOWNLOAD         = 11;
   private static final int CONTEXT_MENU_DOWNLOAD_ONLY    = 12;
   private static final int CONTEXT_MENU_DELETE_DOWNLOAD  = 13;
   private static final int CONTEXT_MENU_PLAY             = 14;
   private static final int CONTEXT_MENU_PLAYLIST_PLAY    = 15;
   private static final int CONTEXT_MENU_PLAYLIST_PAUSE   = 16;
   private static final int CONTEXT_MENU_PLAYLIST_STOP    = 17;
   private static final int CONTEXT_MENU_RESET_PROGRESS   = 18;
   private static final int CONTEXT_MENU_REMOVE_DOWNLOAD  = 19;
   
   /**
    * Tag passed to homeUpChecker when deciding whether the action bar shows home as up.
    */
   private static final String ACTIONBAR_COMPAT_FRAGMENT = "list";
   
   private static boolean sLoadInitialPlaylist = true;
   
   private static ThemeHelper homeUpChecker = new ThemeHelper();
   
   /**
    * -1 means not yet resolved. onCreate fills it once from ActionBarHelper, and the action bar
    * styling and the fallback share text both use it.
    */
   int themeId = -1;
   
   /**
    * Reread from PodcastPreferences at every onStart.
    */
   private StreamType playerType = StreamType.STREAM;
   
   /**
    * Created on the first showToast and then reused, so each new message replaces the text of the
    * same Toast object instead of creating another.
    */
   private Toast toast = null;
   
   /**
    * bindRequested keeps onStart from asking for a second binding. onStop unbinds and resets both
    * flags, but only when serviceBound is true.
    */
   boolean serviceBound = false;
   private boolean bindRequested = false;
   
   /**
    * Switches for the ringtone, notification, alarm and share context entries and the share
    * action. Each is private and only initialised here, so all of them are offered; the ringtone
    * entry also needs a phone radio.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   private boolean shareMenuEnabled = true;
   
   boolean blinkVisible = false;
   
   /**
    * Created with the activity on the main thread, so runnables posted to it from applyTrackInfo
    * and onPrepareDialog run on the UI thread.
    */
   private final Handler handler = new Handler();
   
   // Playlist shown by this activity:
   
   Playlist playlist;
   /**
    * Null whenever no service is attached, and again after onDestroy. Callers test it before each
    * use.
    */
   AudioService audioService;
   /**
    * When null, download and delete requests go out as AudioCacheService intents instead, cache
    * checks report false, and cancelling a download does nothing.
    */
   AudioCacheService audioCacheService;
   
   // Receivers for asynchronous notifications:
   
   private Audio145700$AudioServiceReceiver audioServiceReceiver;
   private Audio145700$SetRingtoneReceiver ringtoneReceiver;
   private Audio145700$PlaylistManagerReceiver playlistManagerReceiver;
   
   /**
    * Cancelled and cleared in onStop.
    */
   private CacheRefreshTask4 cacheStateTask;
   
   PlaylistLoader expandTask;
   
   // Background image:
   
   private ImageView backgroundImage;

   /**
    * Cached on first lookup in onCreate or updatePlayPauseButtons and never cleared, unlike
    * seekBar and trackTitleView, which onStop drops.
    */
   private ImageButton playButton;
   private ImageButton pauseButton;
   boolean cacheServiceBound;

   /**
    * Found lazily by setCurrentTimeText. showCurrentTime does nothing while this field is still
    * null.
    */
   TextView currentTimeView;
   private TextView totalTimeView;

   /**
    * refreshSeekBar looks it up again on each call and onStop clears it, so code that tests it for
    * null skips seek updates until the next refresh.
    */
   SeekBar seekBar;

   /**
    * Holds the list state from onRestoreInstanceState until the next onResume applies it once and
    * clears it.
    */
   private Parcelable listState;
   
   // True when the refresh spinner should be shown as soon as the refresh action exists.
   
   private boolean progressPending;
   
   /**
    * Tells onCreateOptionsMenu whether to keep the refresh item. It follows whether the playlist
    * is expandable and survives recreation through the bundle.
    */
   private boolean needRefreshAction;
   
   private int displayRotation = -1;
   
   /**
    * Set in onCreateOptionsMenu when needRefreshAction holds, and null otherwise. While it is
    * null, showRefreshSpinner only records the request in progressPending.
    */
   private MenuItem refreshMenuItem;
   
   // True if this list is based on a playlist that can be expanded:
   
   private boolean playlistExpandable;
   
   // Setting pendingItem indicates a request for track metadata for that track.
   
   AudioItem pendingItem;
   /**
    * The running metadata task started by onPrepareDialog. applyTrackInfo clears it, and onDestroy
    * cancels it and then clears it.
    */
   InfoTask fetchTask;
   /**
    * Declared volatile so every thread reads the latest write. isTrackChanged compares a live
    * stream's URI with it, and it is saved and restored with the instance state.
    */
   volatile String lastBadHtml;

   private boolean retainingConfig;
   
   // Variables that hold the currently visible track metadata.
   
   boolean showingTrackInfo;
   
   String trackInfoTitle;
   String trackInfoArtist;
   String trackInfoAlbum;
   String trackInfoShoutcast;
   String trackInfoDescription;
   String trackInfoYear;
   private View trackInfoView;
   /**
    * Scroll offset of the track info dialog. It is captured in onSaveInstanceState only while the
    * dialog is showing and restored in onCreate, with 0 as the default.
    */
   int trackInfoScrollY;
   
   /**
    * True only when onCreate had no saved state. refreshListAdapter uses it once to start the
    * first track and then clears it.
    */
   boolean firstLaunch;
   
   // Status of the player:
   
   private TextView trackTitleView;
   /**
    * Mirrors the text last passed to setTrackTitle, even when the title view is missing. The
    * receivers compare it with the no_track string, and it is saved across recreation.
    */
   String statusText;
   /**
    * Added to list positions to get playlist indices. It is private and never assigned, so it
    * stays 0 and each row maps straight to the track with the same index.
    */
   private int listOffset;
   
   /**
    * Given to bindService in onStart and playTrackAt, and to unbindService in onStop.
    */
   private ServiceConnection audioConnection = new PlaybackServiceConnection7(this);
   
   private ServiceConnection cacheConnection = new CacheServiceConnection12(this);
   
   /**
    * Started for a paused player and stopped by showCurrentTime, which also makes the current time
    * visible again.
    */
   ProgressTimer progressTimer = new ProgressTimer(new VisibilityToggler(this));
   
   /**
    * Posted on the seek bar one second after refreshSeekBar finds the service playing.
    */
   Runnable seekBarUpdater = new ProgressUpdater4(this);

   
   /**
    * Compares playlists, not playback. A paused or stopped service on the same playlist still
    * counts, and a missing service or playlist gives false.
    */
   final boolean isPlayingThisPlaylist()
   {
      return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
   }
   
   /**
    * A missing TelephonyManager counts as having a phone. Only PHONE_TYPE_NONE gives false, which
    * hides the ringtone context entry and refuses the ringtone type in setAsRingtone.
    */
   private boolean hasCellularPhone()
   {
      TelephonyManager telephony = (TelephonyManager)super.getSystemService(Context.TELEPHONY_SERVICE);
      return ((telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
   }

   /**
    * Build an intent that shares what the user is listening to.
    * 
    * If the service has a current track, use its now-playing text.
    * Otherwise, use the playlist's current track, if any.
    * Otherwise, use the generic "listening to" text.
    * 
    * @return Intent to share the text.
    */
   private Intent createShareIntent()
   {
      String messageBody = "";
      
      // A service track takes priority even when the service is playing another playlist. The
      // playlist's current item is used only when the service has no track.
      if ((audioService != null) && audioService.hasTrack())
      {
         String trackTitle = audioService.getNowPlayingText();
      
         // Text equal to the no_track string is treated as no title, so an idle service shares
         // only a URI or falls back to the generic text.
         if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(com.CyleRia.AghaniWarda.R.string.no_track)))
         {
            messageBody = getString(com.CyleRia.AghaniWarda.R.string.listening_to, trackTitle);
         }
         
         AudioItem audioItem = audioService.getCurrentItem();
         
         // The URI is added only for items that ask for it, after a space when a title came first.
         // A track with neither leaves the body empty here.
         if ((audioItem != null) && audioItem.shouldShareUri())
         {
            if (messageBody.length() > 0)
            {
               messageBody += " ";
            }

            messageBody += audioItem.getUri();
         }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
      {
         // There is a current playlist, but the playlist is not being played.
         
         messageBody = buildNowPlayingText(playlist.getCurrentItem());
      }
      
      // Covers both a service track with no usable text or URI, and a playlist whose current index
      // is -1. The generic text then names the app for the current theme.
      if (messageBody.length() == 0)
      {
         messageBody = getString(com.CyleRia.AghaniWarda.R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
      }
      
      Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);

      return intent;
   }
   
   /**
    * Build a description of "now playing" from the audio item.
    * 
    * Depends on:
    *    R.string.listening_to
    *    
    * @param audioItem AudioItem to be described.
    * @return The now-playing string, or generic "listening to" if no item.
    */
   private String buildNowPlayingText(AudioItem audioItem)
   {
      // Example: title "Show", year "1999", no album, artist "Singer" gives "Show (1999,
      // Singer)". A remote item then gets a space and its URI appended. Without a title, only the
      // URI is used. With a null item, the template receives an empty string.
      String desc = "";

      if (audioItem != null)
      {
         String playlistTitle = audioItem.getTitle();
         
         if ((playlistTitle != null) && (playlistTitle.length() > 0))
         {
            String year = audioItem.getYear();
            String trackAlbum = audioItem.getAlbum();
            String trackArtist = audioItem.getArtist();
            
            boolean haveYear  = ((year != null) && (year.length() > 0));
            boolean haveAlbum  = ((trackAlbum != null) && (trackAlbum.length() > 0));
            boolean haveArtist = ((trackArtist != null) && (trackArtist.length() > 0));
            
            desc = playlistTitle;
            
            // Parentheses are added only when the year, album or artist is non-empty, so an empty
            // "()" never appears.
            if (haveYear || haveAlbum || haveArtist)
            {
               desc += " (";

               // Parts join in year, album, artist order with ", " between them. Example: no year,
               // album "Live", artist "Singer" gives "Show (Live, Singer)", and a year alone gives
               // "Show (1999)".
               if (haveYear)
               {
                  desc += year;
                  
                  if (haveAlbum)
                  {
                     desc += ", " + trackAlbum;
                  }
                  
                  if (haveArtist)
                  {
                     desc += ", " + trackArtist;
                  }
               }
               else if (haveAlbum)
               {
                  desc += trackAlbum;
                  
                  if (haveArtist)
                  {
                     desc += ", " + trackArtist;
                  }
               }
               else if (haveArtist)
               {
                  desc += trackArtist;
               }
               
               desc += ")";
            }
            
            if (audioItem.shouldShareUri())
            {
               if (desc.length() > 0)
               {
                  desc += " ";
               }

               desc += audioItem.getUri();
            }
         }
         else
         {
            // Year, album and artist are not consulted without a title, even when they are set.
            if ((audioItem.getUri() != null) && (audioItem.getUri().length() > 0))
            {
               desc = audioItem.getUri();
            }
         }
      }
      
      return getString(com.CyleRia.AghaniWarda.R.string.listening_to, desc);
   }
   
   /**
    * Checks run in order: storage mounted, playlist present, index valid, not a live stream, and a
    * phone radio for the ringtone type. The first failure shows a long toast and nothing is
    * started. When all checks pass, SetRingtoneService gets the item, the playlist id as folder
    * and the type.
    */
   private void setAsRingtone(int trackIndex, int ringtoneType)
   {
      String externalStorageState = Environment.getExternalStorageState();
      
      // Setting any sound needs mounted external storage. The type label in the failure toast
      // comes from ringtoneTypeLabel, which throws for an unknown type.
      if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
      {
         if (playlist != null)
         {
            AudioItem audioItem = null;
            
            if (playlist.isValidIndex(trackIndex))
            {
               audioItem = playlist.getItem(trackIndex);
            }

            if (audioItem != null)
            {
               // Live streams are refused before the phone check, so on a device without a phone
               // radio a live stream still gets the live-stream message.
               if (audioItem.getTrackType().isLiveStream())
               {
                  Toast.makeText(this, getString(com.CyleRia.AghaniWarda.R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
               }
               else if (!hasCellularPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
               {
                  Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
               else
               {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_ITEM", audioItem);
                  intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.AUDIO_FOLDER", playlist.getId());
                  intent.putExtra("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                  startService(intent);
               }
            }
            else
            {
               Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
         }
      }
      else
      {
         Toast.makeText(this, this.getString(com.CyleRia.AghaniWarda.R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
      }
   }
   
   /**
    * Ask the playlist manager to load the saved playlist.
    *
    * @param maxAgePresavedSecs Maximum age of the saved playlist, in milliseconds.
    */
   private void loadPlaylistAsync(long maxAgePresavedSecs)
   {
      // The intent names the saved file and the maximum age. PlaylistManagerReceiver handles the
      // LOADED and NOT_LOADED replies and calls expandPlaylist on NOT_LOADED.
      Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.action.LOAD", null, this, Audio145700_PlaylistManager.class);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145700_playlist.json");
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgePresavedSecs);
      startService(intent);
   }
   
   /**
    * Throws IllegalArgumentException for anything but the ringtone, notification and alarm
    * constants, so callers such as setAsRingtone must pass one of those three.
    */
   private String ringtoneTypeLabel(int ringtoneType)
   {
      String label;
      
      switch (ringtoneType)
      {
         case RingtoneManager.TYPE_RINGTONE:
         {
            label = getString(com.CyleRia.AghaniWarda.R.string.ringtone);
            break;
         }
         
         case RingtoneManager.TYPE_NOTIFICATION:
         {
            label = getString(com.CyleRia.AghaniWarda.R.string.notification_sound);
            break;
         }
         
         case RingtoneManager.TYPE_ALARM:
         {
            label = getString(com.CyleRia.AghaniWarda.R.string.alarm_sound);
            break;
         }
         
         default:
         {
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
         }
      }
      
      return label;
   }
   
   /**
    * Creates the adapter on the first call and otherwise gives the existing one the current
    * playlist, then restores the saved scroll position. A null list view skips everything,
    * including the first-launch auto-start.
    */
   void refreshListAdapter(ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, playlist, com.CyleRia.AghaniWarda.R.layout.audio_list_row_audio145700));
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            
            if (adapter != null)
            {
               adapter.setPlaylist(playlist);
            }
         }
         
         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         
         if (preferences != null)
         {
            int listIndex = preferences.getInt(KEY_SCROLL_POSITION_INDEX, 0);
            int listTop   = preferences.getInt(KEY_SCROLL_POSITION_TOP, 0);
            
            // Applied to new and reused adapters alike. With nothing saved, the list goes to row 0
            // at offset 0.
            getListView().setSelectionFromTop(listIndex, listTop);
         }
         
         // firstLaunch is cleared only once playlist and service both exist, so an earlier call
         // made before the service is attached leaves the auto-start for a later refresh.
         if (firstLaunch && (playlist != null) && (audioService != null))
         {
            boolean isPlayingThis = playlist.isSamePlaylist(audioService.getPlaylist());
            
            // Example: a stopped service, or one paused on another playlist, starts track 0. A
            // service paused on this playlist, or one that is playing anything, is left alone.
            if (audioService.isStopped() || (audioService.isPaused() && !isPlayingThis))
            {
               playTrackAt(0);
            }
            
            firstLaunch = false;
         }
      }
   }
   
   /**
    * Copy the metadata of a track into the fields shown by the track info dialog.
    */
   static void setTrackInfo(Audio145700 activity, AudioItem audioItem, TrackMetadata trackMetadata)
   {
      // TrackMetadata.empty() is compared by reference, so only that instance or null takes the
      // plain branch. A non-empty song title is appended to the item title after a blank line,
      // using the platform line separator.
      if ((trackMetadata != null) && (trackMetadata != TrackMetadata.empty()))
      {
         String lineSeparator = System.getProperty("line.separator");
         
         if (trackMetadata.getSongTitle().length() > 0)
         {
            // Example: item "Radio" and song "Tune" give "Radio", an empty line, then "Tune".
            activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + trackMetadata.getSongTitle();
         }
         else
         {
            activity.trackInfoTitle = audioItem.getTitle();
         }
         
         // Builds five lines: online or offline from a non-zero status, current and unique
         // listeners, peak listeners, maximum listeners and bitrate. Each line goes through its
         // own string resource.
         activity.trackInfoShoutcast = new StringBuilder()
            .append(trackMetadata.getStatus() != 0
               ? activity.getString(com.CyleRia.AghaniWarda.R.string.metadata_status_online)
               : activity.getString(com.CyleRia.AghaniWarda.R.string.metadata_status_offline))
            .append(lineSeparator)
            .append(activity.getString(com.CyleRia.AghaniWarda.R.string.metadata_current_listeners,
               Integer.valueOf(trackMetadata.getCurrentListeners()), Integer.valueOf(trackMetadata.getUniqueListeners())))
            .append(lineSeparator)
            .append(activity.getString(com.CyleRia.AghaniWarda.R.string.metadata_peak_listeners,
               Integer.valueOf(trackMetadata.getPeakListeners())))
            .append(lineSeparator)
            .append(activity.getString(com.CyleRia.AghaniWarda.R.string.metadata_max_listeners,
               Integer.valueOf(trackMetadata.getMaxListeners())))
            .append(lineSeparator)
            .append(activity.getString(com.CyleRia.AghaniWarda.R.string.metadata_bitrate,
               Integer.valueOf(trackMetadata.getBitrate())))
            .toString();
      }
      else
      {
         activity.trackInfoTitle = audioItem.getTitle();
         activity.trackInfoShoutcast = "";
      }
      
      // Artist, album and year are always blanked here, so onPrepareDialog hides those rows. The
      // description always comes from the item.
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
      activity.trackInfoDescription = audioItem.getDescription();
   }
   
   private void updateShuffleIcon(ShuffleMode shuffleMode)
   {
      ImageView shuffleIcon = (ImageView)this.findViewById(com.CyleRia.AghaniWarda.R.id.indicator_shuffle);
      
      if (shuffleIcon != null)
      {
         // Any mode other than SHUFFLE gets the off icon.
         switch (shuffleMode)
         {
            case SEQUENTIAL:
            {
                shuffleIcon.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniWarda.R.drawable.ic_indicator_shuffle_off));
                break;
            }
            
            case SHUFFLE:
            {
                shuffleIcon.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniWarda.R.drawable.ic_indicator_shuffle_on));
                break;
            }
            
            default:
            {
               shuffleIcon.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniWarda.R.drawable.ic_indicator_shuffle_off));
            }
         }
      }
   }
   
   final ShuffleMode getShuffleMode()
   {
      ShuffleMode shuffleMode = null;
      SharedPreferences settings = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
      
      if (settings != null)
      {
         // ShuffleMode.valueOf throws IllegalArgumentException if the stored name is not a
         // constant. With no stored value, the default is SEQUENTIAL.
         shuffleMode = ShuffleMode.valueOf(settings.getString(KEY_PLAYLIST_MODE, ShuffleMode.SEQUENTIAL.name()));
      }
      
      // Reached only when getSharedPreferences returned null, since valueOf never yields null.
      if (shuffleMode == null)
      {
         if (playlist != null)
         {
            shuffleMode = playlist.getShuffleMode();
         }
         else if (audioService != null)
         {
            shuffleMode = audioService.getShuffleMode();
         }
         else
         {
            shuffleMode = ShuffleMode.SEQUENTIAL;
         }
      }
      
      return shuffleMode;
   }
   
   /**
    * Applies the mode to the activity's playlist and to the service's playlist, which may be a
    * different object. It then updates the icon, persists the mode with a synchronous commit, and
    * shows the toast if one is given.
    */
   private void setShuffleMode(ShuffleMode shuffleMode, String toastMessage)
   {
      if (playlist != null)
      {
         playlist.setShuffleMode(shuffleMode);
         
         if (shuffleMode == ShuffleMode.SHUFFLE)
         {
            playlist.shuffle();
         }
      }

      Playlist servicePlaylist = null;
      if (audioService != null)
      {
         servicePlaylist = audioService.getPlaylist();
      }
      
      if (servicePlaylist != null)
      {
         servicePlaylist.setShuffleMode(shuffleMode);
         
         if (shuffleMode == ShuffleMode.SHUFFLE)
         {
            // The service list is shuffled only when there is no activity list, or when
            // hasSameOrder reports a different order from the activity list just shuffled.
            if ((playlist == null) || !servicePlaylist.hasSameOrder(playlist))
            {
               servicePlaylist.shuffle();
            }
         }
      }
      
      updateShuffleIcon(shuffleMode);
      
      SharedPreferences settings = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
      
      if (settings != null)
      {
         SharedPreferences.Editor editor = settings.edit();
         
         if (editor != null)
         {
            editor.putString(KEY_PLAYLIST_MODE, shuffleMode.name());
            editor.commit();
         }
      }
      
      // Menu selections pass null, so they change the mode without a toast. Button clicks pass a
      // message.
      if ((toastMessage != null) && (toastMessage.length() > 0))
      {
         showToast(toastMessage);
      }
   }
   
   private void updateRepeatIcon(RepeatMode repeatMode)
   {
      ImageView repeatIcon = (ImageView)this.findViewById(com.CyleRia.AghaniWarda.R.id.indicator_repeat);
      
      if (repeatIcon != null)
      {
         switch (repeatMode)
         {
            case OFF:
            {
               repeatIcon.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniWarda.R.drawable.ic_indicator_repeat_off));
               break;
            }
            
            case ONE_TRACK:
            {
               repeatIcon.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniWarda.R.drawable.ic_indicator_repeat_one));
               break;
            }
            
            case ALL_TRACKS:
            {
               repeatIcon.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniWarda.R.drawable.ic_indicator_repeat_all));
               break;
            }
            
            default:
            {
               repeatIcon.setImageDrawable(getResources().getDrawable(com.CyleRia.AghaniWarda.R.drawable.ic_indicator_repeat_off));
            }
         }
      }
   }

   /**
    * Same lookup as getShuffleMode, with OFF as the default. The fallbacks below run only when
    * there is no preferences object.
    */
   final RepeatMode getRepeatMode()
   {
      RepeatMode repeatMode = null;
      SharedPreferences settings = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
      
      if (settings != null)
      {
         repeatMode = RepeatMode.valueOf(settings.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
      }
      
      if (repeatMode == null)
      {
         if (playlist != null)
         {
            repeatMode = playlist.getRepeatMode();
         }
         else if (audioService != null)
         {
            repeatMode = audioService.getRepeatMode();
         }
         else
         {
            repeatMode = RepeatMode.OFF;
         }
      }
      
      return repeatMode;
   }
   
   /**
    * Unlike setShuffleMode, the mode goes to the service itself rather than to the service's
    * playlist, and then to the activity's playlist.
    */
   private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
   {
      if (audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }
      
      if (playlist != null)
      {
         playlist.setRepeatMode(repeatMode);
      }
      
      updateRepeatIcon(repeatMode);
      
      SharedPreferences settings = this.getSharedPreferences("com.CyleRia.AghaniWarda.AudioActivity", 0);
      
      if (settings != null)
      {
         SharedPreferences.Editor editor = settings.edit();
         
         if (editor != null)
         {
            editor.putString(KEY_REPEAT_MODE, repeatMode.name());
            editor.commit();
         }
      }
      
      if ((toastMessage != null) && (toastMessage.length() > 0))
      {
         showToast(toastMessage);
      }
   }
   
   /**
    * Clearing progressPending also drops a spinner request still waiting for the menu, so a reply
    * that arrives before the menu exists leaves no spinner behind.
    */
   final void hideRefreshSpinner()
   {
      if (this.refreshMenuItem != null)
      {
         this.refreshMenuItem.setActionView(null);
      }
      
      progressPending = false;
   }
   
   /**
    * progressPending means "show the spinner once the item exists". It is cleared when the
    * spinner is placed on the item and set when no item exists yet. onCreateOptionsMenu calls this
    * again after finding the refresh item, and the flag survives recreation through
    * KEY_START_PROGRESS_WHEN_READY.
    */
   private void showRefreshSpinner()
   {
      if (refreshMenuItem != null)
      {
         refreshMenuItem.setActionView(com.CyleRia.AghaniWarda.R.layout.actionbar_indeterminate_progress);
         
         progressPending = false;
      }
      else
      {
         // The refresh action may not have been added to the options menu yet. Save a flag to indicate
         // that the progress should be shown if/when the refresh action is actually added.
         
         progressPending = true;
      }
   }
   
   /**
    * Set up the player buttons for the current playing status.
    * 
    * @param playing True to set up the buttons for a "playing" state.
    */
   void updatePlayPauseButtons(boolean playing)
   {
      // The playing layout is used only when the service holds this activity's playlist; otherwise
      // the play button shows. When both buttons exist, exactly one is visible after each call.
      boolean playingThisPlaylist = (playing && isPlayingThisPlaylist());
      
      if (this.playButton == null)
      {
         this.playButton = (ImageButton)this.findViewById(com.CyleRia.AghaniWarda.R.id.play);
      }
      
      if (this.playButton != null)
      {
         // Show the play button if this playlist is *not* playing.

         if (playingThisPlaylist)
         {
            this.playButton.setVisibility(View.GONE);
         }
         else
         {
            this.playButton.setVisibility(View.VISIBLE);
         }
      }
      
      if (this.pauseButton == null)
      {
         this.pauseButton = (ImageButton)this.findViewById(com.CyleRia.AghaniWarda.R.id.pause);
      }
      
      if (this.pauseButton != null)
      {
         // Show the pause button if this playlist is playing.

         if (playingThisPlaylist)
         {
            this.pauseButton.setVisibility(View.VISIBLE);
         }
         else
         {
            this.pauseButton.setVisibility(View.GONE);
         }
      }
   }
   
   /**
    * Builds a playlist with the same name, source, modes and owner as onCreate, but without
    * tracks. It publishes this playlist as the manager's current playlist and asks the manager to
    * fill it from the four track resource arrays and save the result. The refresh spinner shows
    * until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
    */
   final void expandPlaylist()
   {
      Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio145700_PlaylistManager.class);
      
      // Build a default playlist, then tell the playlist manager to expand it.
      
      Playlist playlist = new PlaylistBuilder(this).setName("Audio145700/playlist_609341_499528_145700").setSource(PlaylistSource.AUTOMATIC)
         .setShuffleMode(this.getShuffleMode())
         .setRepeatMode(this.getRepeatMode())
         .setOwner(getClass().getName()).build();
      
      if (playlist != null)
      {
         Audio145700_PlaylistManager.setCurrentPlaylist(playlist);

         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", com.CyleRia.AghaniWarda.R.array.Audio145700_track_files);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", com.CyleRia.AghaniWarda.R.array.Audio145700_track_titles);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.CyleRia.AghaniWarda.R.array.Audio145700_track_descriptions);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.CyleRia.AghaniWarda.R.array.Audio145700_track_types);
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145700_playlist.json");
         intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         
         showRefreshSpinner();
      }
      else
      {
         // If the builder returns null, the list is refreshed with the playlist the activity
         // already has.
         Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         
         refreshListAdapter(getListView());
      }
   }

   /**
    * Looks the bar up again on each call and enables it only when the service holds this playlist.
    * With a track, max becomes the duration and progress the position in the same units, and -1
    * for either shows as 0:00. Without a track, only progress is reset, leaving max and labels
    * unchanged. A new seek listener is attached on each enabled call, and the buttons follow the
    * service's playing flag.
    */
   final void refreshSeekBar()
   {
      this.seekBar = (SeekBar)this.findViewById(com.CyleRia.AghaniWarda.R.id.seekbar);
      
      if (this.seekBar != null)
      {
         if ((audioService != null ) && isPlayingThisPlaylist())
         {
            this.seekBar.setEnabled(true);
            
            if (audioService.hasTrack())
            {
               this.seekBar.setMax(audioService.getDuration());
               
               // A null title view means the title has not been set since creation, onStop or
               // playTrackAt, so the service's now-playing text is applied now.
               if (this.trackTitleView == null)
               {
                  this.setTrackTitle(audioService.getNowPlayingText());
               }
               
               final int position = audioService.getPosition();
               
               if (position != -1)
               {
                  this.seekBar.setProgress(position);
                  setCurrentTimeText(TimeFormatter.format(position));
               }
               else
               {
                  this.seekBar.setProgress(0);
                  setCurrentTimeText("0:00");
               }
               
               final int duration = audioService.getDuration();
               
               if (duration != -1)
               {
                  setTotalTimeText(TimeFormatter.format(duration));
               }
               else
               {
                  setTotalTimeText("0:00");
               }
               
               // The updater is scheduled only while the service is actually playing, so a paused
               // track keeps a still bar.
               if (audioService.isPlaying())
               {
                  this.seekBar.postDelayed(seekBarUpdater, 1000L);
               }
            }
            else
            {
               this.seekBar.setProgress(0);
            }
            
            this.seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener2(this));
            
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else
         {
            this.seekBar.setEnabled(false);
         }
      }
   }
   
   private void setTotalTimeText(String totalTimeText)
   {
      if (this.totalTimeView == null)
      {
         this.totalTimeView = (TextView)this.findViewById(com.CyleRia.AghaniWarda.R.id.time_total);
      }
      
      if (this.totalTimeView != null)
      {
         this.totalTimeView.setText(totalTimeText);
      }
   }

   /**
    * statusText is updated even when the view cannot be found, so saved state and receiver
    * comparisons follow the requested title.
    */
   final void setTrackTitle(String title)
   {
      this.statusText = title;
      
      if (this.trackTitleView == null)
      {
         this.trackTitleView = (TextView)this.findViewById(com.CyleRia.AghaniWarda.R.id.track_title);
      }
         
      if (this.trackTitleView != null)
      {
         this.trackTitleView.setText(title);
      }
   }

   private void showToast(String message)
   {
      if ((message != null) && (message.length() > 0))
      {
         if (this.toast == null)
         {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }
         
         if (this.toast != null)
         {
            this.toast.setText(message);
            this.toast.show();
         }
      }
   }
   
   /**
    * Saves the list scroll (first visible row and its top pixel offset) and, when there is a
    * playlist, its player state and current index. Runs from onPause and before a refresh expands
    * the playlist.
    */
   private void savePlaybackPosition()
   {
      final int index = getListView().getFirstVisiblePosition();
      
      View view = getListView().getChildAt(0);
      
      // top stays 0 when the list has no laid-out child, such as while it is empty.
      int top = 0;
      
      if (view != null)
      {
         top = view.getTop();
      }
      
      SharedPreferences preferences = getPreferences(Audio145700.MODE_PRIVATE);
         
      if (preferences != null)
      {
         SharedPreferences.Editor editor = preferences.edit();
         
         if (editor != null)
         {
            editor.putInt(KEY_SCROLL_POSITION_INDEX, index);
            editor.putInt(KEY_SCROLL_POSITION_TOP, top);
            
            if (playlist != null)
            {
               editor.putString(KEY_PLAYLIST_STATE, playlist.getPlayerState().name());
               editor.putInt(KEY_PLAYLIST_TRACK, playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }
   }
   
   /**
    * Clears the fetch bookkeeping at once so a new request can start, then posts the display work
    * to the main-thread handler.
    */
   void applyTrackInfo(final AudioItem audioItem, final TrackMetadata trackMetadata)
   {
      fetchTask = null;
      pendingItem = null;
      
      if (handler != null)
      {
         handler.post(new PlaylistTrackPrepareRunnable(this, audioItem, trackMetadata));
      }
   }
   
   /**
    * The intent carries only the file name. The playlist to save is published with
    * setCurrentPlaylist just before the request starts.
    */
   final void savePlaylist()
   {
      Intent intent = new Intent("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.action.SAVE", null, this, Audio145700_PlaylistManager.class);
      intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", "Audio145700_playlist.json");
      
      Audio145700_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   final void setCurrentTimeText(String trackTimeText)
   {
      if (this.currentTimeView == null)
      {
         this.currentTimeView = (TextView)this.findViewById(com.CyleRia.AghaniWarda.R.id.time_current);
      }
      
      if (this.currentTimeView != null)
      {
         this.currentTimeView.setText(trackTimeText);
      }
   }
   
   /**
    * Carries the playback position over to a newly loaded playlist and then gives that playlist to
    * the service. If the service holds another playlist, the method returns without touching the
    * service. If the service has no playlist, the new one is handed over as is. The player state
    * is copied whenever the service has a playlist.
    */
   static void applyPlaylist(Audio145700 activity, Playlist playlist)
   {
      if ((activity.audioService != null) && (playlist != null))
      {
         Playlist servicePlaylist = activity.audioService.getPlaylist();

         if (servicePlaylist != null)
         {
            
            // Skipped when the service already holds the same object as activity.playlist; only
            // the state is copied then.
            if (servicePlaylist != activity.playlist)
            {
               if (!servicePlaylist.isSamePlaylist(playlist))
               {
                  return;
               }
               
               int currentTrackIndex = servicePlaylist.getCurrentIndex();
               
               // The service's index is kept only when the new list has the service's current item
               // at that slot; otherwise the item is searched by instance and then by URI.
               // Example: the service index is 3 but the item sits at 5 in the new list, so
               // indexOf gives 5. A service with no current item gives -1.
               if ((currentTrackIndex == -1) || !playlist.isValidIndex(currentTrackIndex) || !AudioItem.isSame(playlist.getItem(currentTrackIndex), activity.audioService.getCurrentItem()))
               {
                  AudioItem audioItem = activity.audioService.getCurrentItem();
                  
                  if (audioItem != null)
                  {
                     currentTrackIndex = playlist.indexOf(audioItem);
                     
                     if (currentTrackIndex == -1)
                     {
                        // If not found by instance, look the track up by its URI.
                        
                        currentTrackIndex = playlist.indexOfUri(audioItem.getUri());
                     }
                  }
                  else
                  {
                     currentTrackIndex = -1;
                  }
               }

               // An index that was not found (-1) leaves the new playlist's current index as it
               // was.
               if (playlist.isValidIndex(currentTrackIndex))
               {
                  playlist.setCurrentIndex(currentTrackIndex);
               }
            }
            
            // Copied from the service so that list rows and savePlaybackPosition see the service's
            // state.
            playlist.setPlayerState(activity.audioService.getState());
         }
         
         // refresh follows setPlaylist here, as it does everywhere this class hands a playlist to
         // the service.
         activity.audioService.setPlaylist(playlist);
         activity.audioService.refresh();
      }
   }
   
   /**
    * False without a cache service or a URI. Otherwise it is true only when the cache's file for
    * that URI exists on disk.
    */
   static boolean isTrackCached(Audio145700 activity, String uri)
   {
      return ((activity.audioCacheService != null) && (uri != null) && (uri.length() > 0)
         && new File(activity.audioCacheService.getFilePath(uri)).exists());
   }
   
   /**
    * Finds the seek bar if it has not been found yet, so it still works after onStop has cleared
    * the field.
    */
   static void resetSeekBar(Audio145700 activity)
   {
      if (activity.seekBar == null)
      {
         activity.seekBar = (SeekBar)activity.findViewById(com.CyleRia.AghaniWarda.R.id.seekbar);
      }
      
      if (activity.seekBar != null)
      {
         activity.seekBar.setProgress(0);
      }
      
      activity.setCurrentTimeText("0:00");
   }
   
   /**
    * Stops the blinking and shows the time. Does nothing until setCurrentTimeText has looked up
    * currentTimeView.
    */
   static void showCurrentTime(Audio145700 activity)
   {
      if ((activity.progressTimer != null) && (activity.currentTimeView != null))
      {
         activity.progressTimer.stop();
         activity.currentTimeView.setVisibility(View.VISIBLE);
      }
   }
   
   static void startProgressTimer(Audio145700 activity)
   {
      if (activity.progressTimer != null)
      {
         activity.progressTimer.start();
      }
   }
   
   /**
    * The icons follow the saved preferences rather than the playlist's own modes.
    */
   static void refreshIcons(Audio145700 activity)
   {
      activity.updateShuffleIcon(activity.getShuffleMode());
      activity.updateRepeatIcon(activity.getRepeatMode());
   }
   
   /**
    * The framework calls this once per id and reuses the dialog on later showDialog calls, so
    * per-show contents and the metadata fetch are set up in onPrepareDialog.
    */
   @Override
   protected Dialog onCreateDialog(int id)
   {
      Dialog dialog = null;
      
      switch (id)
      {
         case DIALOG_ABOUT_ID:
         {
            dialog = AboutDialogs.createAboutDialog(this);
            break;
         }
 
         case DIALOG_TRACK_INFO_ID:
         {
            // Kept in trackInfoView so that onPrepareDialog can fill its fields and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(com.CyleRia.AghaniWarda.R.layout.audio_track_info, null);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(com.CyleRia.AghaniWarda.R.string.track_info_dialog_title)
               .setView(trackInfoView)
               .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
               .setOnCancelListener(new DialogCancelListener4(this));
               
            dialog = builder.create();
            break;
         }

         case DIALOG_GET_TRACK_INFO_ID:
         {
            ProgressDialog progressDialog = new ProgressDialog(this);

            progressDialog.setMessage(this.getString(com.CyleRia.AghaniWarda.R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            
            progressDialog.setOnCancelListener(new TaskCancelListener5(this));
            dialog = progressDialog;
            break;
         }
         
         default:
         {
            dialog = super.onCreateDialog(id);
         }
      }
      
      return dialog;
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent intent)
   {
      super.onActivityResult(requestCode, resultCode, intent);
   }
   
   @Override
   public void onBackPressed()
   {
      LifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }
   
   @Override
   public void onClick(View v)
   {
      if (v != null)
      {
         int id = v.getId();
         
         // Hands this playlist to the service and starts its current index (0 without a playlist),
         // even when the service was playing another playlist.
         if (id == com.CyleRia.AghaniWarda.R.id.play)
         {
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.refresh();
              
               Intent intent = new Intent(audioService.getPlayAction(), null, Audio145700.this, audioService.getClass());
               // TRACK_INDEX is the playlist's current index, which previous and next change
               // locally when the service is on another playlist.
               intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
               intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
               Audio145700.this.startService(intent);
            }
         }
         else if (id == com.CyleRia.AghaniWarda.R.id.pause)
         {
            // Pause and stop go to the service whatever playlist it is playing.
            if (audioService != null)
            {
               Audio145700.this.startService(new Intent(audioService.getPauseAction(), null, Audio145700.this, audioService.getClass()));
            }
         }
         else if (id == com.CyleRia.AghaniWarda.R.id.stop)
         {
            if (audioService != null)
            {
               Audio145700.this.startService(new Intent(audioService.getStopAction(), null, Audio145700.this, audioService.getClass()));
            }
         }
         else if (id == com.CyleRia.AghaniWarda.R.id.prev)
         {
            // Previous and next go to the service only when it holds this playlist. Otherwise they
            // only move the local current index and redraw the rows, so the new current track
            // shows.
            if (isPlayingThisPlaylist())
            {
               Audio145700.this.startService(new Intent(audioService.getPreviousAction(), null, Audio145700.this, audioService.getClass()));
            }
            else if (playlist != null)
            {
               // Move the current track index back one track. The current track will be played if started.

               playlist.previous();
               
               BaseAdapter adapter = (BaseAdapter)Audio145700.this.getListAdapter();
               
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(Audio145700.this, com.CyleRia.AghaniWarda.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == com.CyleRia.AghaniWarda.R.id.next)
         {
            if (isPlayingThisPlaylist())
            {
               Audio145700.this.startService(new Intent(audioService.getNextAction(), null, Audio145700.this, audioService.getClass()));
            }
            else if (playlist != null)
            {
               playlist.next(AdvanceReason.MANUAL);
               
               BaseAdapter adapter = (BaseAdapter)Audio145700.this.getListAdapter();
               
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               Toast.makeText(Audio145700.this, com.CyleRia.AghaniWarda.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == com.CyleRia.AghaniWarda.R.id.indicator_shuffle_box)
         {
            // Shuffle toggles between the two modes, starting from the saved mode.
            ShuffleMode shuffleMode = this.getShuffleMode();
            
            if (shuffleMode == ShuffleMode.SEQUENTIAL)
            {
               setShuffleMode(ShuffleMode.SHUFFLE, getString(com.CyleRia.AghaniWarda.R.string.audio_shuffle_is_on));
            }
            else
            {
               setShuffleMode(ShuffleMode.SEQUENTIAL, getString(com.CyleRia.AghaniWarda.R.string.audio_shuffle_is_off));
            }
         }
         else if (id == com.CyleRia.AghaniWarda.R.id.indicator_repeat_box)
         {
            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at
            // each step.
            RepeatMode repeatMode = this.getRepeatMode();
            
            switch (repeatMode)
            {
               case OFF:
               {
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(com.CyleRia.AghaniWarda.R.string.repeating_current_song));
                  break;
               }
               
               case ONE_TRACK:
               {
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.CyleRia.AghaniWarda.R.string.repeating_all_songs));
                  break;
               }
               
               case ALL_TRACKS:
               {
                  setRepeatMode(RepeatMode.OFF, getString(com.CyleRia.AghaniWarda.R.string.repeat_is_off));
                  break;
               }
               
               default:
               {
                  break;
               }
            }
         }
      }
   }
   
   /**
    * Handle a context menu selection.
    * 
    * @param item Item selected by the user.
    * @return True if the selection was handled.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item)
   {
      // handled starts true, so every group matched below reports the selection as handled even
      // when it did nothing. Unknown groups and an item id of -1 go to the superclass.
      boolean handled = true;
      
      int itemIndex = item.getItemId();
      
      if (itemIndex != -1)
      {
         itemIndex += this.listOffset;
         
         switch (item.getGroupId())
         {
            // Describes the chosen row through buildNowPlayingText, not the track being played.
            // The fallback for empty text mirrors the one in createShareIntent.
            case CONTEXT_MENU_SHARE:
            {
               if (!this.shareEnabled)
               {
                  break;
               }
               
               Intent intent = null;
               
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(itemIndex);
                  
                  if (audioItem != null)
                  {
                     String desc = this.buildNowPlayingText(audioItem);
                     
                     if (desc.length() == 0)
                     {
                        desc = getString(com.CyleRia.AghaniWarda.R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
                     }
                     
                     intent = new Intent(android.content.Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
                  }
                  else
                  {
                     Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                  }
               }
               else
               {
                  Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }

               if (intent != null)
               {
                  startActivity(intent);
               }
               
               break;
            }

            // Both play entries start the row's track the same way a list click does.
            case CONTEXT_MENU_PLAY:
            {
               playTrackAt(itemIndex);
               break;
            }
            
            case CONTEXT_MENU_PLAYLIST_PLAY:
            {
               playTrackAt(itemIndex);
               break;
            }
            
            case CONTEXT_MENU_PLAYLIST_PAUSE:
            {
               // Pause the current track if it is the same as this item.
               
               if (audioService != null && playlist != null)
               {
                  // isCurrent needs the service to hold this playlist and this row to be the
                  // current index, so pausing a row that is not current does nothing.
                  boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex));
                  
                  if (isCurrent)
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     startService(new Intent(audioService.getPauseAction(), null, Audio145700.this, audioService.getClass()));
                  }
               }
               
               break;
            }
            
            case CONTEXT_MENU_PLAYLIST_STOP:
            {
               // Stop the current track if it is the same as this item.

               if (audioService != null && playlist != null)
               {
                  boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex));
                  
                  if (isCurrent)
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     startService(new Intent(audioService.getStopAction(), null, Audio145700.this, audioService.getClass()));
                  }
               }
               
               break;
            }
            
            // For the current track, the service seeks to 0 and the cache's saved progress is
            // cleared too. For any other row, only the cache's saved progress is cleared, which
            // needs a bound cache service. The rows redraw only if something was reset.
            case CONTEXT_MENU_RESET_PROGRESS:
            {
               if (audioService != null && playlist != null)
               {
                  boolean resetSavedProgress = false;
                  boolean isCurrent = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex));
                  
                  if (isCurrent)
                  {
                     audioService.refresh();
                     audioService.setAutoPlay(false);
                     audioService.seekTo(0);
                     
                     if (audioCacheService != null)
                     {
                        audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                     }
                     
                     resetSavedProgress = true;
                  }
                  else if (audioCacheService != null)
                  {
                     audioCacheService.setProgress(playlist.getItemUri(itemIndex), 0);
                     resetSavedProgress = true;
                  }

                  if (resetSavedProgress)
                  {
                     BaseAdapter adapter = (BaseAdapter)Audio145700.this.getListAdapter();
                     
                     if (adapter != null)
                     {
                        adapter.notifyDataSetChanged();
                     }
                  }
               }

               break;
            }
            
            case CONTEXT_MENU_REMOVE_DOWNLOAD:
            {
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(itemIndex);
                  
                  if (audioItem != null)
                  {
                     // Without a bound cache service, the delete goes out as an intent to
                     // AudioCacheService.
                     if (audioCacheService != null)
                     {
                        audioCacheService.deleteCachedFile(audioItem.getUri());
                     }
                     else
                     {
                        Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                        startService(intent);
                     }
                  }
               }
               
               break;
            }
            
            // Each sound entry checks its enable flag again, then leaves all validation to
            // setAsRingtone.
            case CONTEXT_MENU_SET_RINGTONE:
            {
               if (!this.ringtoneEnabled)
               {
                  break;
               }
               
               setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
               
               break;
            }
            
            case CONTEXT_MENU_SET_NOTIFICATION_SOUND:
            {
               if (!this.notificationEnabled)
               {
                  break;
               }
               
               setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);

               break;
            }
            
            case CONTEXT_MENU_SET_ALARM_SOUND:
            {
               if (!this.alarmEnabled)
               {
                  break;
               }
               
               setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);

               break;
            }
            
            case CONTEXT_MENU_GET_TRACK_INFO:
            {
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(itemIndex);
                  
                  if (audioItem != null)
                  {
                     audioItem.getTrackType().isLiveStream();
                     
                     // Must be set before showDialog, because onPrepareDialog reads pendingItem to
                     // pick the fetch and posts an error runnable when it is null.
                     pendingItem = audioItem;
                     
                     showDialog(DIALOG_GET_TRACK_INFO_ID);
                  }
               }
               
               break;
            }
            
            // DOWNLOAD and DOWNLOAD_ONLY differ only in the last requestDownload argument and the
            // AUTOPLAY extra, which are true here and false below. Live streams and items that are
            // not cacheable are skipped.
            case CONTEXT_MENU_DOWNLOAD:
            {
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(itemIndex);
                  
                  if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.requestDownload(audioItem.getUri(), false, true);
                     }
                     else
                     {
                        Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", true);
                        startService(intent);
                     }
                  }
               }
               
               break;
            }
            
            case CONTEXT_MENU_DOWNLOAD_ONLY:
            {
               if (playlist != null)
               {
                  AudioItem audioItem = playlist.getItem(itemIndex);
                  
                  if ((audioItem != null) && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
                  {
                     if (audioCacheService != null)
                     {
                        audioCacheService.requestDownload(audioItem.getUri(), false, false);
                     }
                     else
                     {
                        Intent intent = new Intent("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", audioItem.getUri());
                        intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);
                        startService(intent);
                     }
                  }
               }
               
               break;
            }
            
            // Needs a bound cache service; with none, nothing is cancelled.
            case CONTEXT_MENU_DELETE_DOWNLOAD:
            {
               if ((playlist != null) && (this.audioCacheService != null))
               {
                  AudioItem audioItem = playlist.getItem(itemIndex);
                  
                  if (audioItem != null)
                  {
                     audioCacheService.cancelDownload(audioItem.getUri());
                  }
               }
               
               break;
            }
            
            default:
            {
               handled = super.onContextItemSelected(item);
            }
         }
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
      // setContentView must run first, since every lookup below, including the ViewStub and the
      // list view, searches the inflated layout.
      super.onCreate(savedInstanceState);
      setContentView(com.CyleRia.AghaniWarda.R.layout.audio_list);
     
      // The player controls come from a ViewStub. NO_ID leaves the inflated root with the id from
      // its own layout, and a null inflate result hides the stub.
      ViewStub audioStub = (ViewStub)this.findViewById(com.CyleRia.AghaniWarda.R.id.music_controls);
      
      if (audioStub != null)
      {
         audioStub.setLayoutResource(com.CyleRia.AghaniWarda.R.layout.music_controls);
         audioStub.setInflatedId(ViewStub.NO_ID);
         View view = audioStub.inflate();
         
         if (view == null)
         {
            audioStub.setVisibility(View.GONE);
         }
         else
         {
            TextView textView = (TextView)view.findViewById(com.CyleRia.AghaniWarda.R.id.track_title);

            if (textView != null)
            {
               try
               {
                  // A colour the parser rejects leaves the layout's own text colour in place.
                  textView.setTextColor(ColorParser.parse("#bebebe"));
               }
               catch (IllegalArgumentException e)
               {
               }
            }
         }
      }

      // Play, pause, previous, next and the shuffle and repeat boxes all route to onClick. The
      // play and pause buttons are cached in fields for updatePlayPauseButtons.
      if (this.playButton == null)
      {
         this.playButton = (ImageButton)this.findViewById(com.CyleRia.AghaniWarda.R.id.play);
      }
      
      if (this.playButton != null)
      {
         this.playButton.setOnClickListener(this);
      }
      
      if (this.pauseButton == null)
      {
         this.pauseButton = (ImageButton)this.findViewById(com.CyleRia.AghaniWarda.R.id.pause);
      }
      
      if (this.pauseButton != null)
      {
         this.pauseButton.setOnClickListener(this);
      }
      
      ImageButton prevButton = (ImageButton)this.findViewById(com.CyleRia.AghaniWarda.R.id.prev);
      
      if (prevButton != null)
      {
         prevButton.setOnClickListener(this);
      }

      ImageButton nextButton = (ImageButton)this.findViewById(com.CyleRia.AghaniWarda.R.id.next);
      
      if (nextButton != null)
      {
         nextButton.setOnClickListener(this);
      }
      
      View shuffleButton = this.findViewById(com.CyleRia.AghaniWarda.R.id.indicator_shuffle_box);
      
      if (shuffleButton != null)
      {
         shuffleButton.setOnClickListener(this);
      }
      
      View repeatButton = this.findViewById(com.CyleRia.AghaniWarda.R.id.indicator_repeat_box);
      
      if (repeatButton != null)
      {
         repeatButton.setOnClickListener(this);
      }
      
      if (this.themeId == -1)
      {
         themeId = ActionBarHelper.getThemeId((Context)this);
      }
      
      ActionBar actionBar = getSupportActionBar();
      
      if (actionBar != null)
      {
         // Home-as-up is decided by homeUpChecker for the list tag before the theme is applied.
         ActionBarHelper.configure(
            actionBar,
            false,
            homeUpChecker.shouldUseHomeAsUp(this, ACTIONBAR_COMPAT_FRAGMENT));
         ActionBarHelper.applyTheme(this, actionBar, this.themeId);
      }

      // Long presses on the list open the track context menu.
      
      ListView listView = this.getListView();
      
      // onCreateContextMenu relies on the AdapterContextMenuInfo that the list supplies for a long
      // press.
      registerForContextMenu(listView);
      
      // The background drawable is loaded through ImageLoader and released again in onDestroy.
      this.backgroundImage = (ImageView)findViewById(com.CyleRia.AghaniWarda.R.id.background_image);
      
      if (backgroundImage != null)
      {
         ImageLoader.load(backgroundImage, getResources(), com.CyleRia.AghaniWarda.R.drawable.audio145700_background_image);
      }
      
      int playlistRes = com.CyleRia.AghaniWarda.R.array.Audio145700_track_files;
      
      boolean expandingPlaylist = false;
      
      // Restores track info, status text and flags. A pending fetch or an open track info dialog
      // sets expandingPlaylist, which makes the playlist load below pass 0 instead of one day as
      // the maximum age.
      if (savedInstanceState != null)
      {
         this.showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
         
         this.lastBadHtml = savedInstanceState.getString(KEY_LAST_TRACK_HTML);
         
         this.pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
         
         if (this.pendingItem != null || this.showingTrackInfo)
         {
            expandingPlaylist = true;
         }
         
         this.trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
         this.trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
         this.trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
         this.trackInfoYear   = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
         this.trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
         this.trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);

         trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
         
         this.statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
         
         if (this.statusText != null)
         {
            this.setTrackTitle(this.statusText);
         }
         
         // The options menu does not exist yet; onCreateOptionsMenu shows the
         // spinner when this flag is set.
         
         this.progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_READY);
         
         this.needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
         
         this.playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
      }
      
      // A recreated activity never auto-starts a track in refreshListAdapter.
      firstLaunch = (savedInstanceState == null);
      
      // When the manager is already loading or expanding, no new request is made. The activity
      // waits for the manager's broadcasts and, during an expansion, shows the spinner again.
      if (!Audio145700_PlaylistManager.isLoadingOrExpanding(this))
      {
         // An expandable playlist is loaded from its saved copy. A playlist that is not expandable
         // is built at once from the four resource arrays and shown.
         playlistExpandable = Playlist.isExpandable(this, com.CyleRia.AghaniWarda.R.array.Audio145700_track_types, playlistRes);
         
         if (playlistExpandable)
         {
            // Accept a saved playlist up to one day old unless track info is being shown.
            
            long maxAgePresavedSecs = (!showingTrackInfo && !expandingPlaylist) ? 86400000L : 0L;
            
            needRefreshAction = true;
            
            loadPlaylistAsync(maxAgePresavedSecs);
         }
         else
         {
            // Uses the same name, source and owner as expandPlaylist, with modes taken from
            // preferences.
            this.playlist = new PlaylistBuilder(this).setName("Audio145700/playlist_609341_499528_145700")
               .setTracks(this, com.CyleRia.AghaniWarda.R.array.Audio145700_track_files,
                  com.CyleRia.AghaniWarda.R.array.Audio145700_track_titles,
                  com.CyleRia.AghaniWarda.R.array.Audio145700_track_descriptions,
                  com.CyleRia.AghaniWarda.R.array.Audio145700_track_types)
               .setSource(PlaylistSource.AUTOMATIC)
               .setShuffleMode(this.getShuffleMode())
               .setRepeatMode(this.getRepeatMode())
               .setOwner(getClass().getName()).build();
            
            refreshListAdapter(listView);
         }
      }
      else
      {
         // After recreation, the bundle has already restored these flags, so they are recomputed
         // only on a fresh start.
         if (savedInstanceState == null)
         {
            playlistExpandable = Playlist.isExpandable(this, com.CyleRia.AghaniWarda.R.array.Audio145700_track_types, playlistRes);
            needRefreshAction = playlistExpandable;
         }

         if (Audio145700_PlaylistManager.isExpanding(this))
         {
            this.showRefreshSpinner();
         }
      }
      
      // Hardware volume keys adjust the music stream while this activity is in front.
      this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      
      // LifecycleHelper receives the content layout here and is called from the other lifecycle
      // callbacks of this class.
      LifecycleHelper.onCreate(this, (LinearLayout)findViewById(com.CyleRia.AghaniWarda.R.id.contentLayout));
      
      ActionBarHelper.init(this);
      
      // Records the display rotation at creation; -1 stays when no display is returned.
      Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
      
      if (display != null)
      {
         displayRotation = display.getRotation();
      }
   }

   /**
    * Build the context menu for a track in the playlist.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
   {
      super.onCreateContextMenu(menu, view, menuInfo);
      
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

      // Each entry stores the raw row position as its item id, and onContextItemSelected adds the
      // offset back. No entries are added for an invalid index.
      final int trackIndex = info.position + this.listOffset;
      
      if ((playlist != null) && playlist.isValidIndex(trackIndex))
      {
         AudioItem audioItem = playlist.getItem(trackIndex);
         
         if (audioItem != null)
         {
            menu.setHeaderTitle(audioItem.getTitle());
            
            menu.add(CONTEXT_MENU_GET_TRACK_INFO, info.position, 0, com.CyleRia.AghaniWarda.R.string.audio_context_menu_track_info);
         }
         else
         {
            menu.setHeaderTitle(com.CyleRia.AghaniWarda.R.string.audio_context_menu_title);
         }
         
         // The ringtone entry also needs a phone radio, matching the check in setAsRingtone.
         if (this.ringtoneEnabled && hasCellularPhone())
         {
            menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, com.CyleRia.AghaniWarda.R.string.audio_context_menu_ringtone);
         }
         
         if (this.notificationEnabled)
         {
            menu.add(CONTEXT_MENU_SET_NOTIFICATION_SOUND, info.position, 0, com.CyleRia.AghaniWarda.R.string.audio_context_menu_notification_sound);
         }
         
         if (this.alarmEnabled)
         {
            menu.add(CONTEXT_MENU_SET_ALARM_SOUND, info.position, 0, com.CyleRia.AghaniWarda.R.string.audio_context_menu_alarm_sound);
         }
         
         if (this.shareEnabled)
         {
            menu.add(CONTEXT_MENU_SHARE, info.position, 0, com.CyleRia.AghaniWarda.R.string.audio_context_menu_share);
         }
      }
   }
 
   /**
    * Inflate the options menu.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      // The audio list menu is inflated first and then the default menu. The refresh lookup runs
      // only after both are inflated.
      MenuInflater menuInflater = getSupportMenuInflater();
      menuInflater.inflate(com.CyleRia.AghaniWarda.R.menu.audio_list_options_menu, menu);
      
      if (this.shareMenuEnabled)
      {
         MenuItem item = menu.findItem(com.CyleRia.AghaniWarda.R.id.share);
         
         if (item != null)
         {
            ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
            
            if (actionProvider != null)
            {
               actionProvider.setShareHistoryFileName("share_history.xml");
               // The share intent is built when the menu is created, so its text reflects the
               // track at that moment.
               actionProvider.setShareIntent(createShareIntent());
            }
         }
      }
      else
      {
         menu.removeItem(com.CyleRia.AghaniWarda.R.id.share);
      }
      
      menuInflater.inflate(com.CyleRia.AghaniWarda.R.menu.default_options_menu, menu);
      
      // A spinner requested before the menu existed is shown now that the refresh item has been
      // found. Without needRefreshAction, the item is removed.
      if (this.needRefreshAction)
      {
         this.refreshMenuItem = menu.findItem(com.CyleRia.AghaniWarda.R.id.refresh);
         
         if (progressPending)
         {
            showRefreshSpinner();
         }
      }
      else
      {
         this.refreshMenuItem = null;
         menu.removeItem(com.CyleRia.AghaniWarda.R.id.refresh);
      }
      
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   protected void onDestroy()
   {
      LifecycleHelper.onDestroy(this);
      super.onDestroy();
      
      AudioService audioService = this.audioService;
      
      // Cancels a running metadata fetch and releases the background image's drawables after the
      // superclass teardown.
      if (fetchTask != null)
      {
         fetchTask.cancel(true);
         fetchTask = null;
      }

      this.pendingItem = null;
      this.audioService = null;
      
      if (backgroundImage != null)
      {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }
   
   /**
    * Handle a click on a playlist item.
    * 
    * Clicking on a track plays it.
    * 
    * @param listView ListView containing the clicked item.
    * @param view Clicked view.
    * @param position Position in the adapter that corresponds to this view.
    * @param id Row id of the clicked item.
    */
   @Override
   protected void onListItemClick(ListView listView, View view, int position, long id)
   {
      // A click on any row plays the matching track through playTrackAt.
      final int trackIndex = position + this.listOffset;
      
      if (trackIndex >= 0)
      {
         playTrackAt(trackIndex);
      }
      
      super.onListItemClick(listView, view, position, id);
   }

   /**
    * Handle an options menu selection.
    * 
    * @param item Menu item that the user selected.
    * @return True if the selection was consumed.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled = false;
      
      switch (item.getItemId())
      {
         case com.CyleRia.AghaniWarda.R.id.stop:
         {
            if (this.audioService != null)
            {
               this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }

            handled = true;
            break;
         }
         
         case com.CyleRia.AghaniWarda.R.id.refresh:
         {
            // Saving the scroll position first lets refreshListAdapter restore it when the
            // expanded playlist arrives.
            savePlaybackPosition();
            expandPlaylist();
            
            handled = true;
            break;
         }

         case com.CyleRia.AghaniWarda.R.id.share:
         {
            // Share from the options menu builds its text now, from the current track.
            startActivity(createShareIntent());
            handled = true;
            break;
         }
         
         case com.CyleRia.AghaniWarda.R.id.shuffle_mode_on:
         {
            setShuffleMode(ShuffleMode.SHUFFLE, null);
            break;
         }
         
         case com.CyleRia.AghaniWarda.R.id.shuffle_mode_off:
         {
            setShuffleMode(ShuffleMode.SEQUENTIAL, null);
            break;
         }

         // Repeat items act only when a playlist exists; otherwise they fall through to the other
         // handlers.
         case com.CyleRia.AghaniWarda.R.id.repeat_mode_off:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            
            break;
         }
         
         case com.CyleRia.AghaniWarda.R.id.repeat_mode_single:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            
            break;
         }
         
         case com.CyleRia.AghaniWarda.R.id.repeat_mode_all:
         {
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            
            break;
         }

         case com.CyleRia.AghaniWarda.R.id.goto_current_track:
         {
            if (playlist != null)
            {
               AudioService audioService = this.audioService;
            }
            
            Toast.makeText(this, com.CyleRia.AghaniWarda.R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;

            break;
         }
      }
      
      return (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
   }
   
   @Override
   protected void onPause()
   {
      LifecycleHelper.onPause(this);
      super.onPause();

      // Runs on every pause, so the saved scroll and track survive the activity being killed.
      savePlaybackPosition();

      this.retainingConfig = false;
   }
 
   @Override
   protected void onPrepareDialog(int id, Dialog dialog)
   {
      super.onPrepareDialog(id, dialog);
      
      if (id == DIALOG_TRACK_INFO_ID)
      {
         // Always shows the title, with a placeholder when it is empty. For artist, album, year,
         // Shoutcast and description, the heading, divider and text are shown only for a non-empty
         // value, and all three are hidden otherwise.
         if (showingTrackInfo && (trackInfoView != null))
         {
            // Show the track title, which may be missing.
            
            TextView textView = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.title_text);
            
            if (textView != null)
            {
               if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
               {
                  textView.setText(trackInfoTitle);
               }
               else
               {
                  textView.setText(getString(com.CyleRia.AghaniWarda.R.string.track_has_no_title));
               }
            }
            
            // Show the track artist, if non-blank.
            
            View artistLabel = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.artist_heading);
            View artistDividerV = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.artist_line);
            
            textView = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.artist_text);

            if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
            {
               if (artistLabel != null)
               {
                  artistLabel.setVisibility(View.VISIBLE);
               }
               
               if (artistDividerV != null)
               {
                  artistDividerV.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoArtist);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (artistLabel != null)
               {
                  artistLabel.setVisibility(View.GONE);
               }
   
               if (artistDividerV != null)
               {
                  artistDividerV.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            // Show the track album, if non-blank.
            
            View albumLabel = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.album_heading);
            View albumDividerV = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.album_line);
            
            textView = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.album_text);

            if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
            {
               if (albumLabel != null)
               {
                  albumLabel.setVisibility(View.VISIBLE);
               }
               
               if (albumDividerV != null)
               {
                  albumDividerV.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoAlbum);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (albumLabel != null)
               {
                  albumLabel.setVisibility(View.GONE);
               }
   
               if (albumDividerV != null)
               {
                  albumDividerV.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            // Show the track year, if non-blank.
            
            View yearLabel = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.year_heading);
            View yearDividerV = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.year_line);
            
            textView = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.year_text);

            if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
            {
               if (yearLabel != null)
               {
                  yearLabel.setVisibility(View.VISIBLE);
               }
               
               if (yearDividerV != null)
               {
                  yearDividerV.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoYear);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (yearLabel != null)
               {
                  yearLabel.setVisibility(View.GONE);
               }
   
               if (yearDividerV != null)
               {
                  yearDividerV.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }

            // Don't show the Shoutcast info heading/text if blank.
            
            View shoutcastLabel = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.shoutcast_heading);
            View shoutcastDividerV = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.shoutcast_line);

            textView = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.shoutcast_text);
            
            if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
            {
               if (shoutcastLabel != null)
               {
                  shoutcastLabel.setVisibility(View.VISIBLE);
               }
               
               if (shoutcastDividerV != null)
               {
                  shoutcastDividerV.setVisibility(View.VISIBLE);
               }

               if (textView != null)
               {
                  textView.setText(trackInfoShoutcast);
                  textView.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (shoutcastLabel != null)
               {
                  shoutcastLabel.setVisibility(View.GONE);
               }
   
               if (shoutcastDividerV != null)
               {
                  shoutcastDividerV.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
            
            // Show the track description, which may be blank or null.
            // If it's blank or null, don't show the description label.
            
            View descLabel = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.description_heading);
            View descDividerV = trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.description_line);
            
            textView = (TextView)trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.description_text);

            if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
            {
               if (descLabel != null)
               {
                  descLabel.setVisibility(View.VISIBLE);
               }
               
               if (descDividerV != null)
               {
                  descDividerV.setVisibility(View.VISIBLE);
               }
               
               if (textView != null)
               {
                  textView.setText(trackInfoDescription);
                  textView.setVisibility(View.VISIBLE);
                  
                  ScrollView scrollView = (ScrollView)trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.scrollview);

                  if (scrollView != null)
                  {
                     // Posted so that it runs after the dialog has been laid out.
                     scrollView.post(new ScrollRunnable3(this, scrollView));
                  }
               }
            }
            else
            {
               if (descLabel != null)
               {
                  descLabel.setVisibility(View.GONE);
               }
   
               if (descDividerV != null)
               {
                  descDividerV.setVisibility(View.GONE);
               }
               
               if (textView != null)
               {
                  textView.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == DIALOG_GET_TRACK_INFO_ID)
      {
         // Picks the fetch for pendingItem. Live streams use MetadataFetchTask only when
         // isTrackChanged reports a new URI, asset tracks use MetadataLoadTask on the asset file,
         // and other tracks use StreamFetchTask. A null pendingItem posts an error runnable.
         final AudioItem audioItem = pendingItem; 
         
         if (audioItem != null)
         {
            final boolean isStream = audioItem.getTrackType().isLiveStream();
            
            // A live stream is fetched again only when its URI differs from lastBadHtml. A null
            // or matching URI shows only the title and description.
            if (isStream)
            {
               if (isTrackChanged(audioItem.getUri()))
               {
                  pendingItem = audioItem;
                  
                  fetchTask = new MetadataFetchTask(new TrackLoadListener4(this, audioItem));
                  ((MetadataFetchTask)fetchTask).execute(audioItem.getUri());
               }
               else
               {
                  applyTrackInfo(audioItem, TrackMetadata.empty());
               }
            }
            else
            {
               // pendingItem stays set while the fetch runs, so a recreation saves it and onCreate
               // then marks expandingPlaylist.
               pendingItem = audioItem;
               
               PlaybackLoadCallback callback = new PlaybackLoadCallback(this, audioItem);

               if (audioItem.isAsset())
               {
                  // The track is an asset; read its metadata from the asset file.
                  
                  fetchTask = new MetadataLoadTask(callback);
                  
                  try
                  {
                     String assetFileName = audioItem.getUri();
                     // Example: playlist id "p" and URI "a.mp3" open "p/a.mp3", while a null or
                     // empty id opens "a.mp3".
                     String fileFolder    = playlist != null ? playlist.getId() : null;
                     
                     if ((fileFolder != null) && !"".equals(fileFolder))
                     {
                        assetFileName = fileFolder + "/" + assetFileName;
                     }
                     
                     ((MetadataLoadTask)fetchTask).execute(getAssets().openFd(assetFileName));
                     
                  }
                  catch (IOException e)
                  {
                     // If the asset cannot be opened, the fetch state is cleared and
                     // PlaybackStartRunnable2 is posted instead of showing metadata.
                     e.printStackTrace();
                     
                     fetchTask = null;
                     pendingItem = null;
                     
                     if (handler != null)
                     {
                        handler.post(new PlaybackStartRunnable2(this, audioItem));
                     }
                  }
               }
               else
               {
                  fetchTask = new StreamFetchTask(callback);
                  ((StreamFetchTask)fetchTask).execute(audioItem.getUri());
               }
            }
         }
         else
         {
            if (handler != null)
            {
               handler.post(new TrackInfoErrorRunnable8(this));
            }
         }
      }
   }
   
   /**
    * Check the current shuffle and repeat modes in the options menu.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      // Uses the preference-backed getters, so the checked items match the icons shown by
      // refreshIcons. Any repeat mode outside the three checks OFF.
      MenuItem shuffleMenu = menu.findItem(com.CyleRia.AghaniWarda.R.id.shuffle_mode);
      
      if (shuffleMenu != null)
      {
         SubMenu shuffleModeMenu = shuffleMenu.getSubMenu();
         
         if (shuffleModeMenu != null)
         {
            ShuffleMode mode = this.getShuffleMode();
            
            int modeId = (mode == ShuffleMode.SEQUENTIAL) ? com.CyleRia.AghaniWarda.R.id.shuffle_mode_off :
                                                            com.CyleRia.AghaniWarda.R.id.shuffle_mode_on;
            
            MenuItem menuItem = shuffleModeMenu.findItem(modeId);
            
            if (menuItem != null)
            {
               menuItem.setChecked(true);
            }
         }
      }
      
      MenuItem repeatMenu = menu.findItem(com.CyleRia.AghaniWarda.R.id.repeat_mode);
      
      if (repeatMenu != null)
      {
         SubMenu repeatModeMenu = repeatMenu.getSubMenu();
         
         if (repeatModeMenu != null)
         {
            RepeatMode mode = this.getRepeatMode();
            int modeId;
            
            switch (mode)
            {
               case OFF:
               {
                  modeId = com.CyleRia.AghaniWarda.R.id.repeat_mode_off;
                  break;
               }
               
               case ONE_TRACK:
               {
                  modeId = com.CyleRia.AghaniWarda.R.id.repeat_mode_single;
                  break;
               }
               
               case ALL_TRACKS:
               {
                  modeId = com.CyleRia.AghaniWarda.R.id.repeat_mode_all;
                  break;
               }
               
               default:
               {
                  modeId = com.CyleRia.AghaniWarda.R.id.repeat_mode_off;
               }
            }
            
            MenuItem menuItem = repeatModeMenu.findItem(modeId);
            
            if (menuItem != null)
            {
               menuItem.setChecked(true);
            }
         }
      }
      
      return super.onPrepareOptionsMenu(menu);
   }
   
   @Override
   protected void onRestart()
   {
      super.onRestart();
      
      // Acts only for expandable playlists. An EXPANDED status starts a new expansion, SAVED
      // reloads the saved copy up to one day old (86400000 ms), and any other status does nothing.
      if (this.playlistExpandable)
      {
         LifecycleHelper.onRestart();

         PlaylistStatus playlistStatus = Audio145700_PlaylistManager.readStatus(this);
         
         if (playlistStatus == PlaylistStatus.EXPANDED)
         {
            expandPlaylist();
         }
         else if (playlistStatus == PlaylistStatus.SAVED)
         {
            loadPlaylistAsync(86400000L);
         }
      }
   }
   
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState)
   {
      super.onRestoreInstanceState(savedInstanceState);
      this.listState = savedInstanceState.getParcelable("listState");
   }
   
   @Override
   protected void onResume()
   {
      super.onResume();
      
      // The saved list state is applied once and then dropped, so a later resume does not apply it
      // again.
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

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);

      // The list state goes into the bundle and is also kept in listState.
      this.listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", this.listState);
      
      // Saved only when set, so onCreate reads null otherwise.
      if (this.pendingItem != null)
      {
         savedInstanceState.putParcelable("GettingTrackInfo", this.pendingItem);
      }
      
      savedInstanceState.putString(KEY_LAST_TRACK_HTML, this.lastBadHtml);
      savedInstanceState.putBoolean(KEY_SHOWING_TRACK_INFO, this.showingTrackInfo);
      
      // The dialog scroll is read only while track info is showing. Otherwise nothing is written,
      // and onCreate falls back to 0.
      if ((this.showingTrackInfo && (this.trackInfoView != null)))
      {
         View view = this.trackInfoView.findViewById(com.CyleRia.AghaniWarda.R.id.scrollview);
         
         if (view != null)
         {
            this.trackInfoScrollY = view.getScrollY();
            savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
         }
      }
      
      savedInstanceState.putString(KEY_TRACK_INFO_TITLE, this.trackInfoTitle);
      savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, this.trackInfoAlbum);
      savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, this.trackInfoArtist);
      savedInstanceState.putString(KEY_TRACK_INFO_YEAR, this.trackInfoYear);
      savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
      savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
      savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_READY, this.progressPending);
      savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION, this.needRefreshAction);
      savedInstanceState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
      savedInstanceState.putString(KEY_STATUS_TEXT, this.statusText);
   }
   
   @Override
   protected void onStart()
   {
      // Binds once per start cycle and registers the three receivers that onStop unregisters, so
      // service broadcasts reach the UI only between onStart and onStop. refreshSeekBar runs last
      // to show whatever the service already reports.
      super.onStart();
      LifecycleHelper.onStart(this);
      
      // Apply the selected theme to the action bar.
      ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
      
      this.playerType = PodcastPreferences.getStreamType(this);
      
      // Binding is requested only when the activity is neither bound nor already waiting on a
      // request, with BIND_AUTO_CREATE so the service is created if needed.
      if (!this.serviceBound && !this.bindRequested)
      {
         bindRequested = true;
         
         final Intent intent = new Intent("com.CyleRia.AghaniWarda.audio.action.START", null, this, AudioService.class);
         
         intent.putExtra("com.CyleRia.AghaniWarda.extra.PLAYER_TYPE", 0);
         bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
      }
      
      // Each receiver is created only when its field is null, so a second onStart without an
      // onStop does not register it twice.
      if (audioServiceReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.broadcast.STATE_CHANGED");
         
         filter.addAction("com.CyleRia.AghaniWarda.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.CyleRia.AghaniWarda.broadcast.POSITION_CHANGED");
         filter.addAction("com.CyleRia.AghaniWarda.broadcast.TRACK_CHANGED");
         filter.addAction("com.CyleRia.AghaniWarda.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         
         this.audioServiceReceiver = new Audio145700$AudioServiceReceiver(this);
         
         if (this.audioServiceReceiver != null)
         {
            registerReceiver(this.audioServiceReceiver, filter);
         }
      }
      
      if (ringtoneReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET");
         
         filter.addAction("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         
         this.ringtoneReceiver = new Audio145700$SetRingtoneReceiver(this);
         
         if (ringtoneReceiver != null)
         {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      
      if (playlistManagerReceiver == null)
      {
         IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.PLAYLIST_LOADED");
         
         filter.addAction("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.CyleRia.AghaniWarda.Audio145700.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         
         this.playlistManagerReceiver = new Audio145700$PlaylistManagerReceiver(this);
         
         if (playlistManagerReceiver != null)
         {
            registerReceiver(playlistManagerReceiver, filter);
         }
      }
      
      refreshSeekBar();
   }
   
   @Override
   protected void onStop()
   {
      super.onStop();
      
      // An expandable playlist is saved on stop unless the manager is already saving or expanding.
      if (this.playlistExpandable && !Audio145700_PlaylistManager.isSavingOrExpanding(this))
      {
         savePlaylist();
      }
      
      if (this.cacheStateTask != null)
      {
         this.cacheStateTask.cancel(true);
         this.cacheStateTask = null;
      }
      
      if (this.serviceBound)
      {
         unbindService(audioConnection);
         this.serviceBound = false;
         this.bindRequested = false;
      }
      
      if (audioServiceReceiver != null)
      {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      
      if (ringtoneReceiver != null)
      {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      
      if (playlistManagerReceiver != null)
      {
         unregisterReceiver(playlistManagerReceiver);
         playlistManagerReceiver = null;
      }
      
      // Dropping the cached views makes setTrackTitle and refreshSeekBar look them up again, and
      // lets refreshSeekBar reload the title from the service.
      this.trackTitleView = null;
      this.seekBar = null;

      // Also clears progressPending, so a spinner request does not carry into the next menu.
      hideRefreshSpinner();
      
      LifecycleHelper.onStop(this);
   }
   
   @Override
   protected void onUserLeaveHint()
   {
      AudioService service = audioService;
   }
   
   void playTrackAt(int audioItemIndex)
   {
      // The index is stored on the playlist even when no service is available.
      if (playlist != null)
      {
         // Remember the selected track as the playlist's current track.
      
         playlist.setCurrentIndex(audioItemIndex);
      }
      
      // The item comes from the list adapter, so an adapter must be set before this is called.
      // With no item or no service, nothing is played.
      AudioItem audioItem = (AudioItem)getListAdapter().getItem(audioItemIndex);
      
      if ((audioItem != null) && (audioService != null))
      {
         audioService.setPlaylist(playlist);
         audioService.refresh();
         audioService.setAutoPlay(false);
         
         Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
         intent.putExtra("com.CyleRia.AghaniWarda.extra.TRACK_INDEX", audioItemIndex);
         startService(intent);
         
         // Clearing the title view makes refreshSeekBar() update the track title.
         
         trackTitleView = null;
         
         // When not bound, the play intent also serves for binding; otherwise the seek bar is
         // refreshed at once.
         if (!serviceBound)
         {
            bindRequested = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
         }
         else
         {
            refreshSeekBar();
         }
      }
   }
   
   /**
    * A null name counts as unchanged. Any other value that differs from lastBadHtml, including
    * when lastBadHtml is null, counts as changed.
    */
   boolean isTrackChanged(String loadingAssetName)
   {
      return ((loadingAssetName != null) && !loadingAssetName.equals(this.lastBadHtml));
   }
}
