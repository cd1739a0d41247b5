/*
 * Runs playlist jobs on the IntentService worker thread: LOAD reads a stored playlist if it is
 * recent enough, EXPAND rebuilds the current playlist from four string-array resources and can
 * save it, and SAVE writes the current playlist to a file. The static currentPlaylist passes a
 * playlist from job to job, so EXPAND and SAVE depend on an earlier load or a setCurrentPlaylist
 * call. Each status change is persisted to private preferences, which the static is* helpers read,
 * and results are announced by broadcast. CANCEL is handled in onStartCommand, ahead of queued
 * work.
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

public class Audio145686_PlaylistManager extends IntentService {
    /**
     * Storage task of the most recent load or save, held in a field so onStartCommand and
     * onDestroy on the main thread can mark it cancelled; volatile keeps the reference visible to
     * both threads.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Raised only by a CANCEL intent in onStartCommand; LOAD and EXPAND check it and report a
     * cancel rather than a result.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Playlist shared by all jobs and by callers of the static accessors; LOAD and EXPAND
     * overwrite it on success.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives null unless the file exists, opens cleanly and is fresh enough. The status becomes
     * FRESH, STALE, NOT_FOUND or ERROR_LOADING, or is left as it was when the store flags a cancel
     * without throwing.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist p = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // Taken before the load, so the age counts from the start of loading.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: maxAge 86,400,000 with a timestamp two hours back gives age
                    // 7,200,000, within the limit, so FRESH; maxAge 0 or less skips the check, and
                    // a future timestamp yields a negative age and STALE.
                    final long age = now - store.timestamp;
                    // a stored playlist older than maxAge counts as stale and is not read.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        // Only a fresh store is read; a stale one returns null, and the caller
                        // then broadcasts PLAYLIST_NOT_LOADED with status STALE.
                        p = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(final FileNotFoundException e) {
                // Must precede the IOException catch because FileNotFoundException extends it;
                // keeps a missing file apart from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Returns the status the service last persisted, or UNKNOWN if none exists, letting other
     * components poll it through any context.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = cw.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // Only constant names from setStatus are stored under this key, so valueOf matches;
            // another string would make it throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Ends in SAVED or ERROR_SAVING. A null playlist, a null or empty filename, or an IOException
     * fall through to the error tail at the bottom; a store cancelled mid-save returns early with
     * the same error.
     */
    private void savePlaylist(final Playlist p, final String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            // Needed here too because EXPAND calls this while the status is EXPANDED; onDestroy
            // sees SAVING and lets the store finish.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(p);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // Cancelling during the save surfaces as ERROR_SAVING, with no distinct
                    // cancelled status.
                    if (store.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                        return;
                    }
                    setStatus(PlaylistStatus.SAVED);
                    final Intent broadcast = new Intent();
                    broadcast.setAction("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                    return;
                } catch(final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() is synchronous, so after this returns readStatus in another component sees the
     * update.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sp = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("STATUS", status.name());
                e.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the status field, so setStatus has to run first; filename and
     * playlistId are included only if non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcast);
    }

    static boolean isExpanding(final ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING is treated as loading here and as saving in isSaving, so both return true while
     * expanding.
     */
    static boolean isLoading(final ContextWrapper cw) {
        final PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper cw) {
        final PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    public Audio145686_PlaylistManager() {
        super("Audio145686_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // An ongoing save is allowed to complete; any other running or pending storage task is
        // marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isRunning() || store.isPending()) {
                    store.state = TaskState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // The default age limit is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                final long maxAgeMillis = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancel signals overrides the load result, so a playlist
                    // read just before a cancel is discarded and currentPlaylist keeps its
                    // previous value.
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The STATUS extra gives receivers the reason nothing was loaded, as set
                        // by loadPlaylist.
                        if (playlist == null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        } else if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before the broadcast so a receiver calling
                            // getCurrentPlaylist gets the new playlist; EXPAND follows the same
                            // order with its result.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    // A null or empty filename ends the job without any storage access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local once so this job handles a single playlist even if
                // setCurrentPlaylist runs in the meantime.
                final Playlist p0 = currentPlaylist;
                if (p0 != null) {
                    final String playlistId = p0.getId();
                    final int filesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving; savePlaylist turns away a null one with
                    // ERROR_SAVING.
                    final boolean saveAfterSuccess = "".equals(filename) ? false :
                            intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist result = null;
                    // A cancel received before this job began stops it before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p0.getId());
                    } else if (p0 != null) {
                        final Resources r = getResources();
                        if (r != null) {
                            // Held in the field before building so a CANCEL in onStartCommand can
                            // reach this builder mid-build.
                            expander = new PlaylistBuilder(p0.getId(), p0.getName());
                            if (expander != null) {
                                final String[] files = r.getStringArray(filesResId);
                                final String[] titles = r.getStringArray(titlesResId);
                                final String[] descriptions = r.getStringArray(descriptionsResId);
                                final String[] trackTypes = r.getStringArray(trackTypesResId);
                                // The result keeps p0's id, name and description and takes its
                                // tracks from the four arrays.
                                result = expander.setDescription(p0.getDescription())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // CANCELLED_EXPANDING can only have come from the early branch, which already
                    // broadcast, so no second error is sent.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (result != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(broadcast);
                        }
                        // savePlaylist advances the status from EXPANDED to SAVING and then SAVED
                        // or ERROR_SAVING.
                        if (saveAfterSuccess) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is no id, so the error carries neither extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                final Playlist p = currentPlaylist;
                savePlaylist(p, filename);
            } else if ("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // runs as soon as the intent arrives, before queued work is handled
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145686.PlaylistManager.action.CANCEL".equals(action)) {
                // Executes on the main thread while onHandleIntent may be running on the worker,
                // hence the volatile fields.
                cancelled = true;
                if (store != null) {
                    // Sets the task's state field directly; loadPlaylist and savePlaylist test
                    // isCancelled after their call returns.
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // super below still queues the CANCEL intent, and onHandleIntent does nothing with
                // it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
