/*
 * Runs playlist loading, expanding and saving as queued background jobs driven by intent actions,
 * and reports each outcome through broadcasts. onHandleIntent takes LOAD, EXPAND and SAVE one at a
 * time on the worker thread, while onStartCommand handles CANCEL on the calling thread by flagging
 * and cancelling the running storage or builder task. The loaded or expanded playlist is kept in a
 * static field, so EXPAND and SAVE act on whatever the last successful LOAD or EXPAND produced.
 * Each phase is written to shared preferences, so other components can poll it through the static
 * status checks without binding to the service.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145797_PlaylistManager extends IntentService {

  /**
   * Last status passed to setStatus, kept in memory so broadcasts and onDestroy can read it
   * without going to preferences. It is volatile because onStartCommand and onDestroy run on the
   * main thread while onHandleIntent runs on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set only by a CANCEL request in onStartCommand, and read by LOAD and EXPAND once their work
   * returns.
   */
  private volatile boolean cancelled;
  /**
   * The builder and storage task of the job in progress, held so that CANCEL or onDestroy on the
   * main thread can stop them.
   */
  private volatile PlaylistBuilder expander;
  private volatile PlaylistStorage storage;
  /**
   * Static, so callers reach it through the static accessors; a job replaces it only when a load
   * or expand succeeds.
   */
  private static Playlist currentPlaylist;

  public Audio145797_PlaylistManager() {
    super("Audio145797_PlaylistManager");
  }

  /**
   * These checks read the persisted status, so they work from any context even when no service
   * instance runs. They reflect the last status written, not whether a job is still alive.
   */
  static boolean isExpanding(ContextWrapper cw) {
    return readStatus(cw) == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  static boolean isSavingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Returns the stored playlist only when it is young enough, otherwise null, with the reason left
   * in status. With the default limit of 86400000 ms, a file stamped 90000000 ms before now is
   * over the limit, so status becomes STALE and null is returned. A limit of zero or less turns
   * the age check off. A timestamp in the future gives a negative age and also counts as stale.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMilliSeconds) {
    Playlist playlist = null;
    storage = new PlaylistStorage();
    if (storage == null) return playlist;
    try {
      // now is taken before load, so the time spent reading does not add to the measured age.
      long now = System.currentTimeMillis();
      storage.load(this, filename);
      // A cancelled load sets no status here; the caller detects it by checking storage
      // afterwards.
      if (!storage.isCancelled()  && !storage.isFailed()) {
        long playlistAge = now - storage.timestamp;
        if (maxAgeMilliSeconds > 0 &&
            (playlistAge < 0 || playlistAge > maxAgeMilliSeconds)) {
          setStatus(PlaylistStatus.STALE);
        } else {
          playlist = storage.getPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
        }
      } else if (storage.isFailed()) {
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    } catch (FileNotFoundException e) {
      setStatus(PlaylistStatus.NOT_FOUND);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_LOADING);
    }
    return playlist;
  }

  /**
   * On success this broadcasts PLAYLIST_SAVED with the filename. A null or empty argument fails
   * before any storage is created, and a cancelled save is reported as ERROR_SAVING, not as a
   * separate cancelled status.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }
    setStatus(PlaylistStatus.SAVING);
    storage = new PlaylistStorage(playlist);
    if (storage == null) return;
    try {
      storage.save(this, filename);
      if (storage.isCancelled()) {
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
        return;
      }
      setStatus(PlaylistStatus.SAVED);
      Intent intent = new Intent();
      intent.setAction("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(
      "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
      filename
      );
      sendBroadcast(intent);
    } catch (IOException e) {
      e.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * Carries the current status name, so callers set the status first. The filename and playlist id
   * are added only when non-null.
   */
  private void broadcastError(String filename, String pid) {
    Intent intent = new Intent();
    intent.setAction("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.broadcast.ERROR");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(
    "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS",
    status.name()
    );
    if (filename != null)
      intent.putExtra(
      "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
      filename
      );
    if (pid != null)
      intent.putExtra(
      "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID",
      pid
      );
    sendBroadcast(intent);
  }

  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Falls back to UNKNOWN when nothing was stored. Enum.valueOf throws IllegalArgumentException
   * for a stored string that is not a PlaylistStatus name.
   */
  static PlaylistStatus readStatus(ContextWrapper cw) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences sharedPref = cw.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPref != null && sharedPref.contains("STATUS")) {
      status = PlaylistStatus.valueOf(sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * Updates the field first, then the preference. commit writes synchronously, so the stored value
   * is in place before the job's next step runs.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences sharedPref = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager", Context.MODE_PRIVATE);
    if (sharedPref == null) return;
    SharedPreferences.Editor editor = sharedPref.edit();
    if (editor == null) return;
    editor.putString("STATUS", status.name());
    editor.commit();
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // The storage task is cancelled only when the status is not SAVING, so destroying the service
    // does not interrupt a save in progress. A pending or running builder is cancelled in every
    // case.
    if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
      storage.state = TaskState.CANCELLED;
    if (expander != null && (expander.isPending() || expander.isRunning()))
      expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null) return;
    final String action = intent.getAction();

    if ("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.action.LOAD".equals(action)) {
      setStatus(PlaylistStatus.LOADING);
      String filename = intent.getStringExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
      long maxAgeMilliSeconds = intent.getLongExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000); // 24 hours
      if (filename == null || "".equals(filename)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(filename, null);
        return;
      }
      Playlist playlist = loadPlaylist(filename, maxAgeMilliSeconds);
      // Cancellation takes precedence over the result: even a playlist read before CANCEL arrived
      // is dropped, and currentPlaylist stays as it was.
      if (cancelled || (storage != null && storage.isCancelled()) ||
          (expander != null && expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(filename, null);
        return;
      }
      if (playlist == null) {
        Intent newIntent = new Intent();
        newIntent.setAction("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart. A store that
        // reports failure without an exception gives ERROR_LOADING.
        newIntent.putExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS",
        status.name()
        );
        newIntent.putExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
        filename
        );
        sendBroadcast(newIntent);

      } else {
        if (playlist != null) {
          Intent newIntent = new Intent();
          newIntent.setAction("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.broadcast.PLAYLIST_LOADED");
          newIntent.addCategory(Intent.CATEGORY_DEFAULT);
          // The broadcast carries only the filename, so receivers get the playlist itself through
          // getCurrentPlaylist.
          currentPlaylist = playlist;
          newIntent.putExtra(
          "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
          filename
          );
          sendBroadcast(newIntent);
        }
      }
    } else if ("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.action.EXPAND".equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);
      if (currentPlaylist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }
      Playlist playlist = null;
      // uid is read before expanding, so the error broadcasts below name the playlist that was
      // being expanded.
      String uid = currentPlaylist.getId();
      // Each resource id defaults to 0, which getStringArray cannot resolve, so callers must
      // supply all four.
      int filesId = intent.getIntExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
      int titlesId = intent.getIntExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
      int descriptionsId = intent.getIntExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      int trackTypesId = intent.getIntExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String saveFileName = intent.getStringExtra(
        "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
      boolean save = false;
      // A null filename still passes this check; savePlaylist later rejects it with ERROR_SAVING.
      if (!"".equals(saveFileName)) save = intent.getBooleanExtra(
      "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, currentPlaylist.getId());
      } else if (currentPlaylist != null) {
        Resources res = getResources();
        if (res != null) {
          expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getName());
          if (expander != null) {
            String[] files = res.getStringArray(filesId);
            String[] titles = res.getStringArray(titlesId);
            String[] descriptions = res.getStringArray(descriptionsId);
            String[] trackTypes = res.getStringArray(trackTypesId);
            // The result keeps the current id, name, description and tracks, then appends the
            // tracks built from the four resource arrays.
            playlist = expander.setTracks(currentPlaylist.getTracks())
            .setDescription(currentPlaylist.getDescription())
            .addTracks(files, titles, descriptions, trackTypes).build();
          }
        }
      }
      if (status == PlaylistStatus.CANCELLED_EXPANDING) {
        // The cancellation was already reported above.
      } else if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, uid);
      } else if (playlist != null) {
        setStatus(PlaylistStatus.EXPANDED);
        if (playlist != null) {
          Intent newIntent = new Intent();
          newIntent.setAction("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
          newIntent.addCategory(Intent.CATEGORY_DEFAULT);
          currentPlaylist = playlist;
          newIntent.putExtra(
          "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID",
          playlist.getId()
          );
          sendBroadcast(newIntent);
        }
        // The save runs after the EXPANDED broadcast, so receivers see the expanded playlist
        // before PLAYLIST_SAVED or a save error arrives.
        if (save) savePlaylist(playlist, saveFileName);
      } else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, uid);
      }
    } else if ("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.action.SAVE".equals(action)) {
      setStatus(PlaylistStatus.SAVING);
      // SAVE writes whatever the last load or expand left in the shared field. With none set,
      // savePlaylist reports ERROR_SAVING.
      Playlist playlist = currentPlaylist;
      String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
      savePlaylist(playlist, filename);
    } else if ("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.action.CANCEL".equals(action)) {
      // Cancellation is handled in onStartCommand.
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    if (intent != null) {

      String action = intent.getAction();

      // CANCEL is handled here on the calling thread, because onHandleIntent would only see it
      // after the queued job finishes. stopSelf asks the service to stop, which leads to
      // onDestroy.
      if ("com.CyleRia.AghaniWarda.Audio145797.PlaylistManager.action.CANCEL".equals(action)) {
        cancelled = true;
        if (storage != null) storage.state = TaskState.CANCELLED;
        if (expander != null) expander.cancel();
        stopSelf();
      }
    }
    // The intent still goes to the superclass, so CANCEL also reaches onHandleIntent, where it
    // does nothing.
    return super.onStartCommand(intent, flags, startId);
  }





}
