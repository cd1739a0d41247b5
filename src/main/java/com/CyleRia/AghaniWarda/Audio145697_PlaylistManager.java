package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE one intent at a time on its worker thread. CANCEL
 * is acted on in onStartCommand on the main thread, so it can reach work already running. Every
 * status change is written to shared preferences, so the static readers can see it without binding
 * to the service.
 */
public class Audio145697_PlaylistManager extends IntentService {
  // Local copy.
  private static Playlist currentPlaylist;
  // Cancelled flag.
  private volatile boolean cancelled;
  // Current playlist expander.
  private volatile PlaylistBuilder playlistExpander;
  // Current playlist file and its state.
  private volatile PlaylistStorage playlistFile;
  // Current state.
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Default constructor.
   */
  public Audio145697_PlaylistManager() {
    // The name given here labels the worker thread.
    super("Audio145697_PlaylistManager");
  }

  /**
   * Returns the in-memory copy of the current playlist.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Attempts to read a local file and load it into a playlist. If maximumAge is a positive
   * non-zero number, then attempts to determine if the file is fresh. If the file is older than
   * maximumAge milli-seconds (or dated in the future), the status is set to stale and null is
   * returned.
   *
   * @param fileName the playlist file name.
   * @param maximumAgeInMilliSecs the maximum age of the file in milli-seconds.
   * @return the loaded playlist, or null.
   */
  private Playlist loadPlaylist(String fileName, long maximumAgeInMilliSecs) {
    Playlist loadedPlaylist = null;

    // Initialize
    playlistFile = new PlaylistStorage();
    if (playlistFile != null) {
      try {
        // The time is taken before the load starts, so a slow load does not add to the file's
        // measured age.
        long currentTimeInMilliSecs = System.currentTimeMillis();

        // A missing file ends in NOT_FOUND and any other IOException ends in ERROR_LOADING. The
        // FileNotFoundException catch must stay first, because Java rejects a subclass catch
        // placed after its superclass.
        playlistFile.load(this, fileName);
        // A cancelled or failed load returns null. A failed load sets ERROR_LOADING, and a
        // cancelled one leaves the status to the caller.
        if (playlistFile.isCancelled() || playlistFile.isFailed()) {
          if (playlistFile.isFailed()) {
            setStatus(PlaylistStatus.ERROR_LOADING);
          }
          // Nothing to load.
          return loadedPlaylist;
        }

        // Check the age. If the maximumAgeMilliSecs was not supplied, we assume the
        // file to be always fresh.
        long fileAgeInMilliSecs = currentTimeInMilliSecs - playlistFile.timestamp;
        // A max age of zero or less turns off the freshness check. With the default
        // DateUtils.DAY_IN_MILLIS (86,400,000 ms), a file changed 90,000,000 ms ago is stale. A
        // timestamp later than now gives a negative age and is also stale.
        if ((maximumAgeInMilliSecs > 0) &&
            ((fileAgeInMilliSecs < 0) || (fileAgeInMilliSecs > maximumAgeInMilliSecs))) {
          setStatus(PlaylistStatus.STALE);
          return loadedPlaylist;
        }

        // Load the data.
        loadedPlaylist = playlistFile.getPlaylist(this);
        // FRESH is set whenever getPlaylist returns without throwing.
        setStatus(PlaylistStatus.FRESH);
      }
      catch (FileNotFoundException fnfe) {
        // The file does not exist.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe) {
        // There was trouble reading the file.
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return loadedPlaylist;
  }

  /**
   * Returns the manager's status from shared preferences, if available.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    // Default.
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    // Read the stored status.
    SharedPreferences sharedPreferences =
        context.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager",
                Context.MODE_PRIVATE);
    // With nothing stored yet, the result is UNKNOWN. A stored value is the last one setStatus
    // wrote, and it outlives the service.
    if ((sharedPreferences != null) && sharedPreferences.contains("STATUS")) {
      result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS",
              PlaylistStatus.UNKNOWN.name()));
    }

    // Done.
    return result;
  }

  /**
   * Sets the local copy of the playlist.
   *
   * @param p the new playlist
   */
  static void setCurrentPlaylist(Playlist p) {
    currentPlaylist = p;
  }

  /**
   * Serializes and writes out the source playlist p into the target fileName.
   *
   * @param p the source playlist.
   * @param fileName the target persistent file.
   */
  private void savePlaylist(Playlist p, String fileName) {
    // A null playlist, or a null or empty name, gives ERROR_SAVING. The FILENAME extra is left out
    // of the error broadcast when the name is null.
    if ((p == null) || (fileName == null) || "".equals(fileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }

    // Initialize
    setStatus(PlaylistStatus.SAVING);
    // Replacing playlistFile makes CANCEL and onDestroy act on this save task. onDestroy leaves it
    // alone while the status is SAVING.
    playlistFile = new PlaylistStorage(p);
    if (playlistFile == null) {
      return;
    }
    try {
      // Serialize the playlist.
      playlistFile.save(this, fileName);
      if (playlistFile.isCancelled()) {
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
        return;
      }
      // SAVED is stored before the broadcast, so receivers that call readStatus see it.
      setStatus(PlaylistStatus.SAVED);

      // Notify successful file save.
      Intent broadcastLoadedIntent = new Intent();
      broadcastLoadedIntent
          .setAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcastLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastLoadedIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
      sendBroadcast(broadcastLoadedIntent);
    }
    catch (IOException e) {
      // Notify error writing file.
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  /**
   * Saves the manager's status to shared preferences.
   */
  private void setStatus(PlaylistStatus toStatus) {
    // Save the status.
    status = toStatus;

    // Persist the status.
    SharedPreferences sharedPreferences =
        getSharedPreferences("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
      if (preferenceEditor != null) {
        preferenceEditor.putString("STATUS", toStatus.name());
        // commit writes synchronously on the calling thread, so the status is on disk before any
        // broadcast that follows.
        preferenceEditor.commit();
      }
    }
  }

  /**
   * Broadcasts an error.
   */
  private void broadcastError(String fileName, String playlistId) {
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // The STATUS extra is the value at send time, so callers must set the status before calling
    // this.
    broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null) {
      broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    sendBroadcast(broadcastIntent);
  }

  /**
   * Returns whether only expanding is taking place.
   */
  static boolean isExpanding(ContextWrapper context) {
    // Done.
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns whether loading or expanding is currently taking place.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    // Done.
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
  }

  /**
   * Returns whether saving or expanding is currently taking place.
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    // Done.
    PlaylistStatus status = readStatus(context);
    return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Service#onCreate()
   */
  @Override
  public void onCreate() {
    // Prolog.
    super.onCreate();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.IntentService#onDestroy()
   */
  @Override
  public void onDestroy() {
    // Cancel any loading (not saving!) playlist IO operation. Safe if status is normal.
    if ((status != PlaylistStatus.SAVING) && (playlistFile != null) &&
        (playlistFile.isPending() || playlistFile.isRunning())) {
      // Only a pending or running load is cancelled here. A write in progress is allowed to run
      // on.
      playlistFile.state = TaskState.CANCELLED;
    }
    // Cancel any expanding playlist operation. Safe if status is normal.
    if ((playlistExpander != null) && (playlistExpander.isPending() || playlistExpander.isRunning())) {
      playlistExpander.cancel();
    }
    // Done.
    super.onDestroy();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.IntentService#onHandleIntent(android.content.Intent)
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      // LOAD needs FILENAME. MAX_AGE_MILLISECS defaults to one day when it is absent.
      if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.action.LOAD".equals(action)) {
        // Load mode.

        setStatus(PlaylistStatus.LOADING);

        final String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
        final long maximumAgeInMilliSecs =
            intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
                DateUtils.DAY_IN_MILLIS);
        // A missing or empty name fails at once, before any file access.
        if ((fileName == null) || "".equals(fileName)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(fileName, null);
          return;
        }

        // Try to read the target file from local disk.
        Playlist p = loadPlaylist(fileName, maximumAgeInMilliSecs);
        // This is checked after loading, so a CANCEL that arrives mid-load wins over the loaded
        // result. cancelled is only ever set to true, and playlistExpander is never cleared, so
        // either can still trigger this for the life of the instance.
        if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) ||
            ((playlistExpander != null) && playlistExpander.isCancelled())) {
          setStatus(PlaylistStatus.CANCELLED_LOADING);
          broadcastError(fileName, null);
          return;
        }

        // A null here covers STALE, NOT_FOUND and ERROR_LOADING. Receivers tell these apart by the
        // STATUS extra.
        if (p == null) {
          // There was an error loading the playlist
          Intent broadcastLoadErrIntent = new Intent();
          broadcastLoadErrIntent
              .setAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
          broadcastLoadErrIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastLoadErrIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
          broadcastLoadErrIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
          sendBroadcast(broadcastLoadErrIntent);
        }
        else {
          // Save it as the in-memory copy too and broadcast the news.
          Intent broadcastLoadedIntent = new Intent();
          broadcastLoadedIntent
              .setAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_LOADED");
          broadcastLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The in-memory copy is set before the broadcast, so receivers calling
          // getCurrentPlaylist get the new playlist.
          setCurrentPlaylist(p);
          broadcastLoadedIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
          sendBroadcast(broadcastLoadedIntent);
        }
      }
      else if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.action.EXPAND".equals(action)) {
        // Expand mode.

        setStatus(PlaylistStatus.EXPANDING);

        // EXPAND works on the in-memory playlist, so it needs an earlier LOAD or
        // setCurrentPlaylist. Otherwise it reports ERROR_EXPANDING with no ids.
        Playlist p = getCurrentPlaylist();
        if (p != null) {
          final String playlistId = p.getId();
          // All four resource ids are required. The default of 0 is not a valid id, and
          // getStringArray throws Resources.NotFoundException for it.
          final int filesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesResId =
              intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsResId =
              intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesResId =
              intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
          // An empty name turns off saving. A null name passes this test, and savePlaylist then
          // reports ERROR_SAVING.
          final boolean saveAfterExpanding =
              !"".equals(fileName) &&
              intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          // Expand the playlist unless cancelled.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, p.getId());
            p = null;
          }
          else if (p != null) {
            Resources res = getResources();
            if (res != null) {
              playlistExpander = new PlaylistBuilder(p.getId(), p.getName());
              if (playlistExpander != null) {
                String[] files = res.getStringArray(filesResId);
                String[] titles = res.getStringArray(titlesResId);
                String[] descriptions = res.getStringArray(descriptionsResId);
                String[] trackTypes = res.getStringArray(trackTypesResId);
                // The built playlist keeps the current id, name and description, and adds tracks
                // from the four arrays.
                p =
                    playlistExpander.setDescription(p.getDescription()).addTracks(files, titles,
                        descriptions, trackTypes).build();
              }
              else {
                p = null;
              }
            }
            else {
              p = null;
            }
          }

          // A cancelled expander takes precedence over any playlist that was built.
          if (status == PlaylistStatus.CANCELLED_EXPANDING) {
            // Already reported as cancelled above.
          }
          else if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (p != null) {
            setStatus(PlaylistStatus.EXPANDED);

            // Save it as the in-memory copy too and broadcast the news.
            if (p != null) {
              Intent broadcastExpandedIntent = new Intent();
              broadcastExpandedIntent
                  .setAction("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // The in-memory copy is replaced before the broadcast, as in LOAD.
              currentPlaylist = p;
              broadcastExpandedIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", p.getId());
              sendBroadcast(broadcastExpandedIntent);
            }

            // Save.
            if (saveAfterExpanding) {
              // Saving moves the stored status on from EXPANDED to SAVING, and then to SAVED or
              // ERROR_SAVING.
              savePlaylist(p, fileName);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.action.SAVE".equals(action)) {
        // Save mode.

        setStatus(PlaylistStatus.SAVING);

        final Playlist playlistToSave = getCurrentPlaylist();
        final String targetFileName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
        savePlaylist(playlistToSave, targetFileName);
      }
      else if ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.action.CANCEL".equals(action)) {
        // Cancellation handled in onStartCommand() to allow this service to be prematurely
        // stopped.
      }
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Handle cancellation.
    if ((intent != null) && ("com.CyleRia.AghaniWarda.Audio145697.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
      // High-jack to allow for early stop.
      cancelled = true;
      // This runs on the main thread while the worker may be busy. The volatile fields make these
      // writes visible to it.
      if (playlistFile != null) {
        playlistFile.state = TaskState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      // stopSelf leads to onDestroy, which quits IntentService's looper, so queued intents not yet
      // handled are dropped. super.onStartCommand still queues this CANCEL, and onHandleIntent
      // ignores it.
      stopSelf();
    }
    // Let the parent class queue the command.
    return super.onStartCommand(intent, flags, startId);
  }
}
