/*
 * Handles playlist LOAD, EXPAND and SAVE intents sequentially on an IntentService worker thread,
 * announcing every result by broadcast and tracking progress in a PlaylistStatus. LOAD reads a
 * stored playlist and accepts it only within a maximum age. EXPAND builds a new playlist from the
 * shared one plus albums from four string-array resources, optionally saving it, and SAVE writes
 * the shared playlist to a named file. The static currentPlaylist carries data between requests:
 * LOAD and EXPAND replace it, and EXPAND and SAVE read it, so they depend on an earlier LOAD or
 * setCurrentPlaylist. setStatus mirrors each status into private SharedPreferences for the static
 * query helpers, and a CANCEL handled on the main thread marks the live file task and builder for
 * the worker to detect.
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

public class Audio145781_PlaylistManager extends IntentService {

    /**
     * Static and shared by all instances of this service; LOAD results are stored only here, and
     * EXPAND and SAVE act only on this playlist.
     */
    private static Playlist currentPlaylist;
    /**
     * The worker thread assigns it in loadPlaylist and savePlaylist while the main thread reads it
     * in onStartCommand and onDestroy; volatile makes the worker's latest object visible there.
     */
    private volatile PlaylistStorage playlistFile;
    /**
     * Holds the builder of the latest EXPAND after the build finishes, so a CANCEL can reach it
     * and the LOAD path can check isCancelled.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Mirrors the last value given to setStatus; broadcasts copy it into their STATUS extra and
     * onDestroy uses it to leave a save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    /**
     * Only a CANCEL sets it and nothing resets it, so once true it applies to every later LOAD or
     * EXPAND this instance handles.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    private static final String
    PREFS_NAME = "com.CyleRia.AghaniWarda.Audio145781.PlaylistManager";

    private static final String
    KEY_STATUS = "STATUS";

    /**
     * UNKNOWN is returned when no status was stored; values written by setStatus are constant
     * names, so valueOf turns them back into constants.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(KEY_STATUS)) {
            String labelled_name = sp.getString(KEY_STATUS, status.name());
            status = PlaylistStatus.valueOf(labelled_name);
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return (getStatus(cw) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING appears in both combined checks because an EXPAND replaces currentPlaylist like a
     * LOAD and may finish with a save.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called on the main thread as intents arrive, before queueing, so a CANCEL can affect a
     * request already running; forwarded to super, the CANCEL intent later falls through every
     * action test in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Here the file task is cancelled even during a save, which onDestroy avoids.
                if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
                if (expander != null) expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancel unfinished file work unless a save is in progress.
        if (status != PlaylistStatus.SAVING && playlistFile != null) {
            if (playlistFile.isPending() || playlistFile.isRunning()) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio145781_PlaylistManager() {
        super("Audio145781_PlaylistManager");
    }

    /**
     * Worker-thread handler receiving queued intents one by one in arrival order, so an EXPAND
     * sent after a LOAD sees the loaded playlist.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.action.LOAD".equals(action)) {

                // Stored before reading so other components polling getStatus see the load under
                // way.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // The 86400000 ms default equals 24 hours; passing zero or a negative value
                // disables the age limit in loadPlaylist.
                final long max_age_in_millis = intent.getLongExtra(
                        "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                Playlist loaded_playlist;
                if (filename == null || "".equals(filename)) {
                    loaded_playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    loaded_playlist = loadPlaylist(filename, max_age_in_millis);
                    // Any cancel signal overrides a successful read: the playlist is discarded and
                    // currentPlaylist is left unchanged. Checking the expander also covers a
                    // CANCEL aimed at a builder from a previous EXPAND.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled())
                                  || (expander != null && expander.isCancelled())) {

                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);

                    } else if (loaded_playlist != null) {
                        if (loaded_playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set ahead of sendBroadcast so receivers calling getCurrentPlaylist
                            // get the loaded playlist; the status remains FRESH from loadPlaylist.
                            currentPlaylist = loaded_playlist;
                            broadcastIntent.putExtra(
                                    "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                                    filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The status carried here is what loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
                                                 filename);
                        sendBroadcast(broadcastIntent);
                    }
                }

            } else if ("com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Local copy of the shared playlist, so a concurrent setCurrentPlaylist does not
                // alter the playlist being expanded.
                Playlist target = currentPlaylist;
                Playlist expanded = null;
                String target_id = null;
                if (target == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    target_id = target.getId();
                    // An absent extra yields 0, which is not a resource id, so callers must
                    // provide all four array ids.
                    int album_folders_res_id = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    int album_names_res_id = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int album_descrs_res_id = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int album_types_res_id = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // With no filename extra the test still passes, since null is not "", and
                    // savePlaylist then reports ERROR_SAVING after the expansion has been
                    // announced.
                    boolean save_after = !"".equals(filename) &&
                        intent.getBooleanExtra(
                            "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, target.getId());
                    } else if (target != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(target.getId(), target.getName());
                            if (expander != null) {
                                String[] album_folders = res.getStringArray(album_folders_res_id);
                                String[] album_names = res.getStringArray(album_names_res_id);
                                String[] album_descrs = res.getStringArray(album_descrs_res_id);
                                String[] album_types = res.getStringArray(album_types_res_id);
                                // Tracks are set first, then the resource albums are added.
                                expanded = expander
                                          .setTracks(target.getTracks())
                                          .addTracks(album_folders, album_names, album_descrs, album_types)
                                          .build();
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    } else if (expander != null && expander.isCancelled()) {

                        // Reached when onStartCommand called expander.cancel on the main thread
                        // while build was running here.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, target_id);

                    } else if (expanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expanded != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so receivers fetching
                            // getCurrentPlaylist see the expanded result.
                            currentPlaylist = expanded;
                            broadcastIntent.putExtra(
                                    "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID",
                                    expanded.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save follows the expanded broadcast, leaving SAVED or ERROR_SAVING
                        // as the final status instead of EXPANDED.
                        if (save_after) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        // Reached when getResources returned null or build produced null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, target_id);
                    }
                }

            } else if ("com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist repeats SAVING for valid input; a null currentPlaylist or missing
                // filename leads directly to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    /**
     * Gives back a playlist only if the read succeeded and the file is young enough; otherwise
     * null, with status STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the file task was
     * cancelled, which the caller turns into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long max_age_in_millis) {
        Playlist loaded_playlist = null;
        playlistFile = new PlaylistStorage();
        if (playlistFile != null) {
            // The FileNotFoundException handler comes before the IOException handler, its
            // superclass, so a missing file yields NOT_FOUND instead of ERROR_LOADING.
            try {
                // Read before load runs, so the duration of the read is not added to the age.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long age_of_playlist = now - playlistFile.timestamp;
                    // Example: under the 86400000 ms default, a timestamp 100000000 ms before now
                    // is too old and gives STALE; a timestamp ahead of now gives a negative age,
                    // also STALE, unless the limit is zero or less.
                    if (max_age_in_millis <= 0 || (age_of_playlist >= 0 && age_of_playlist <= max_age_in_millis)) {
                        loaded_playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // loaded_playlist remains null
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistFile.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                // loaded_playlist remains null
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded_playlist;
    }

    /**
     * Sends exactly one broadcast: PLAYLIST_SAVED on success, ERROR on bad input, a cancelled save
     * or an IOException.
     */
    private void savePlaylist(final Playlist playlist_to_be_saved, final String filename) {
        if (playlist_to_be_saved != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new PlaylistStorage(playlist_to_be_saved);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                // Cancellation during a save surfaces as ERROR_SAVING rather than a cancelled
                // status.
                if (playlistFile.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(
                        "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", 
                        filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // Reached for a null playlist, a null or empty filename, or an IOException thrown by save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field, then persists the name with commit, which finishes before returning, so
     * whatever broadcast follows agrees with getStatus.
     */
    private void setStatus(final PlaylistStatus current_status) {
        this.status = current_status;
        SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, current_status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the field, so setStatus must run first; FILENAME and
     * PLAYLIST_ID are included only when non-null, and receivers must allow for their absence.
     */
    private void broadcastError(final String filename, final String playlist_id) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.CyleRia.AghaniWarda.Audio145781.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra(
                    "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", 
                    filename);
        }
        if (playlist_id != null) {
            broadcastIntent.putExtra(
                    "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", 
                    playlist_id);
        }
        sendBroadcast(broadcastIntent);
    }
}
