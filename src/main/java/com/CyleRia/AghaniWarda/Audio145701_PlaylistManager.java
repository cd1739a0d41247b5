package com.CyleRia.AghaniWarda;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;


/**
 * Handles LOAD, EXPAND, SAVE and CANCEL requests one at a time on the IntentService worker thread.
 * Each outcome is reported by broadcast and by a status kept in shared preferences, so code
 * without an instance can poll it. Action and preference names carry the class number but extra
 * keys do not, so both managers read the same extras.
 */
public class Audio145701_PlaylistManager
    extends IntentService
{
  // The current playlist is kept in a static field so that other classes can reach it.
  private static Playlist currentPlaylist;

  /**
   * These fields are volatile because onStartCommand and onDestroy use them on the main thread
   * while onHandleIntent runs on the worker thread.
   */
  private volatile PlaylistStorage playlistFile;
  private volatile PlaylistBuilder playlistExpander;
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /** Creates the service; the name given to the superclass names the worker thread.
   */
  public Audio145701_PlaylistManager() {
    super("Audio145701_PlaylistManager");
  }

  // Accessor method for the static Playlist variable.
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Load the playlist from the given file if the file is new enough.
   *
   * @param filename name of the playlist file
   * @param maxAgeMillisecs maximum age of the file; zero or less accepts any age
   * @return the loaded playlist, or null if it was not loaded
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
    long currentTimeMillisecs;
    long ageMillisecs;
    Playlist result = null;

    playlistFile = new PlaylistStorage();
    if (playlistFile != null) {
      try {
        // The clock is read before the file, so time spent reading does not count toward the age.
        currentTimeMillisecs = System.currentTimeMillis();
        playlistFile.load(this, filename);
        // When the read reports a cancel, no status is set here and null is returned, so the status
        // stays as the caller left it. A failed read sets ERROR_LOADING.
        if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
          ageMillisecs = currentTimeMillisecs - playlistFile.timestamp;
          // With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms ago is STALE. A
          // timestamp in the future gives a negative age and is also STALE unless the limit is
          // zero or less.
          if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
            result = playlistFile.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
          else {
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (playlistFile.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }

  /**
   * Read the status last stored by this service.
   *
   * @param contextWrapper context used to open the preferences
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
    String statusName;
    final String KEY_STATUS = "STATUS";
    SharedPreferences settings;
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // The preference file name and the STATUS key must match those in setStatus, or this returns
    // UNKNOWN.
    settings = contextWrapper.getSharedPreferences(
        "com.CyleRia.AghaniWarda.Audio145701.PlaylistManager", Activity.MODE_PRIVATE);
    if (settings != null) {
      if (settings.contains(KEY_STATUS)) {
        statusName = settings.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
        // The stored name must be a PlaylistStatus constant, since valueOf throws
        // IllegalArgumentException for any other string.
        status = PlaylistStatus.valueOf(statusName);
      }
    }

    return status;
  }

  /**
   * Set the playlist, which is static, so will be accessible to units that do not have an instance
   * of this class.
   * @param playlist
   */
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  private void savePlaylist(Playlist playlist, String filename) {
    // A missing playlist or a null or empty filename is reported as ERROR_SAVING before any file
    // is touched.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    playlistFile = new PlaylistStorage(playlist);
    if (playlistFile == null) {
      return;
    }
    else {
      try {
        playlistFile.save(this, filename);
        if (playlistFile.isCancelled()) {
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
          return;
        }
        setStatus(PlaylistStatus.SAVED);
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
            "com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
            "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
        this.sendBroadcast(broadcastIntent);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
      }
    }
  }

  private void setStatus(PlaylistStatus status) {
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    final String KEY_STATUS = "STATUS";

    // The field is set first because broadcastError copies this.status into its STATUS extra.
    this.status = status;
    settings = this.getSharedPreferences(
        "com.CyleRia.AghaniWarda.Audio145701.PlaylistManager", Activity.MODE_PRIVATE);
    if (settings != null) {
      editor = settings.edit();
      if (editor != null) {
        editor.putString(KEY_STATUS, status.name());
        // commit writes synchronously, so a readStatus call made after this returns sees the new
        // value.
        editor.commit();
      }
    }
  }

  private void broadcastError(String filename, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(
        "com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The STATUS extra is whatever setStatus last stored, so callers set the status before calling
    // this.
    broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
    if (filename != null) {
      broadcastIntent.putExtra(
          "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(
          "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.sendBroadcast(broadcastIntent);
  }

  /**
   * These checks read the persisted status, so they work without a running instance and reflect
   * only the last status written.
   */
  static boolean isExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status;

    status = readStatus(contextWrapper);
    if (status == PlaylistStatus.EXPANDING) {
      return true;
    }
    else
      return false;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status;

    status = readStatus(contextWrapper);
    if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
      return true;
    }
    else
      return false;
  }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus status;

    status = readStatus(contextWrapper);
    if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
      return true;
    }
    else
      return false;
  }


  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * A save in progress is left to finish, so the file is not cut short. Any other pending or
   * running read is marked cancelled, and the builder is cancelled in every case.
   */
  @Override
  public void onDestroy() {
    // Cancel handling of any Intents.
    if (status != PlaylistStatus.SAVING
      && playlistFile != null
      && (playlistFile.isPending() || playlistFile.isRunning())) {
      playlistFile.state = TaskState.CANCELLED;
    }

    // Cancel processing of any playlists.
    if (playlistExpander != null
        && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      playlistExpander.cancel();
    }

    super.onDestroy();
  }


  /**
   * This method is invoked on the worker thread with a request to
   * process. Only one Intent is processed at a time, but the processing
   * happens on a worker thread that runs independently from other
   * application logic. So, if this code takes a long time, it will hold
   * up other requests to the same IntentService, but it will not hold up
   * anything else. When all requests have been handled, the
   * IntentService stops itself.
   * <p>
   * This "work queue processor" pattern is commonly used to handle
   * asynchronous requests from an Activity. In the case of
   * IntentService, the request is delivered as an Intent, and the
   * queueing is implicit in the delivery mechanism.
   *
   * @param requestIntent The Intent delivered to startService(Intent),
   *        containing the parameters for the work to be executed.
   */
  @Override
  protected void onHandleIntent(Intent requestIntent) {
    String playlistFilename;
    long maxAgeMillisecs;
    Intent broadcastIntent;
    Playlist playlist;
    Resources resources;
    String[] fileNames;
    String[] titles;
    String[] briefDescriptions;
    String[] trackTypes;
    int filesResId;
    int titlesResId;
    int briefDescsResId;
    int trackTypesResId;
    boolean saveAfterExpanding;
    String playlistId;

    if (requestIntent != null) {
      final String action = requestIntent.getAction();

      if ("com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.action.LOAD".equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        playlistFilename =
            requestIntent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
        // The default age limit is 24*60*60*1000 = 86,400,000 ms, which fits in an int before
        // widening to long.
        maxAgeMillisecs =
            requestIntent.getLongExtra(
                "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
                24 * 60 * 60 * 1000);
        if (playlistFilename != null && !"".equals(playlistFilename)) {
          playlist = loadPlaylist(playlistFilename, maxAgeMillisecs);
          // This also catches a cancel that arrived during the read, through the flag or the
          // storage state. The builder checked here is the one left from an earlier EXPAND, if
          // any.
          if (cancelled
              || (playlistFile != null && playlistFile.isCancelled())
              || (playlistExpander != null && playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(playlistFilename, null);
          } else if (playlist != null) {
            if (playlist != null) {
              broadcastIntent = new Intent();
              broadcastIntent.setAction(
                  "com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.broadcast.PLAYLIST_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The static playlist is replaced before the broadcast, so receivers calling
              // getCurrentPlaylist get the new one.
              currentPlaylist = playlist;
              broadcastIntent.putExtra(
                  "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                  playlistFilename);
              this.sendBroadcast(broadcastIntent);
            }
          } else {
            // STATUS here is STALE, NOT_FOUND or ERROR_LOADING.
            broadcastIntent = new Intent();
            broadcastIntent.setAction(
              "com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(
              "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS",
              status.name());
            broadcastIntent.putExtra(
              "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
              playlistFilename);
            this.sendBroadcast(broadcastIntent);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(playlistFilename, null);
        }
      } else if ("com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.action.EXPAND".equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        playlist = currentPlaylist;
        if (playlist != null) {
          // The id is taken before the playlist may be set to null, so the error broadcasts below
          // still name it.
          playlistId = playlist.getId();
          // A missing extra gives 0, which is never a valid resource ID, so getStringArray below
          // throws Resources.NotFoundException.
          filesResId = requestIntent.getIntExtra(
              "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
          titlesResId = requestIntent.getIntExtra(
              "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
          briefDescsResId = requestIntent.getIntExtra(
              "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          trackTypesResId = requestIntent.getIntExtra(
              "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          playlistFilename = requestIntent.getStringExtra(
              "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
          saveAfterExpanding = false;
          // A null filename also passes this test, and savePlaylist then reports ERROR_SAVING.
          if (!"".equals(playlistFilename)) {
            saveAfterExpanding = requestIntent.getBooleanExtra(
                "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                false);
          }

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            playlist = null;
          } else {
            if (playlist != null) {
              resources = this.getResources();
              if (resources != null) {
                playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                if (playlistExpander != null) {
                  fileNames = resources.getStringArray(filesResId);
                  titles = resources.getStringArray(titlesResId);
                  briefDescriptions = resources.getStringArray(briefDescsResId);
                  trackTypes = resources.getStringArray(trackTypesResId);

                  playlist = playlistExpander
                      .setDescription(playlist.getDescription())
                      .setTracks(playlist.getTracks())
                      .addTracks(fileNames, titles, briefDescriptions, trackTypes)
                      .build();
                } else {
                  playlist = null;
                }
              } else {
                playlist = null;
              }
            }
          }

          // A cancelled builder outranks a built playlist, so a cancelled expansion is neither
          // published nor saved.
          if (status == PlaylistStatus.CANCELLED_EXPANDING) {
            // The cancellation was already reported above.
          } else if (playlistExpander != null && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null) {
              broadcastIntent = new Intent();
              broadcastIntent.setAction(
                  "com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              broadcastIntent.putExtra(
                  "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID",
                  playlist.getId());
              this.sendBroadcast(broadcastIntent);
            }

            if (saveAfterExpanding) {
              // The status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
              savePlaylist(playlist, playlistFilename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if ("com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.action.SAVE".equals(action)) {
        setStatus(PlaylistStatus.SAVING);
        playlist = currentPlaylist;
        playlistFilename = requestIntent.getStringExtra(
            "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
        savePlaylist(playlist, playlistFilename);
      } else if ("com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.action.CANCEL".equals(action)) {
        // Cancelling is handled in onStartCommand.
      }

    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // This runs on the main thread before the Intent is queued, so a CANCEL reaches a request
    // already running on the worker thread.
    if (intent != null && "com.CyleRia.AghaniWarda.Audio145701.PlaylistManager.action.CANCEL"
        .equals(intent.getAction())) {
      cancelled = true;
      // Cancel handling of any Intents.
      if (playlistFile != null) {
        playlistFile.state = TaskState.CANCELLED;
      }

      // Cancel processing of any playlists.
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }

      // stopSelf without a start ID stops the service even while other requests are still queued.
      stopSelf();
    }
    // The CANCEL Intent is still passed on and queued, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

}
