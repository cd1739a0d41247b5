/*
 * Handles playlist jobs on the IntentService worker thread: LOAD reads a stored playlist if it is
 * fresh enough, EXPAND rebuilds the current playlist from four string-array resources and may save
 * it, and SAVE writes the current playlist to a file. The static currentPlaylist carries a
 * playlist between jobs, so EXPAND and SAVE rely on an earlier load or a setCurrentPlaylist call.
 * Every status change is written to private preferences, which the static is* helpers read, and
 * outcomes go out as broadcasts. CANCEL is acted on in onStartCommand, ahead of queued work.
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

public class Audio145685_PlaylistManager extends IntentService {
    /**
     * Storage task of the latest load or save, kept in a field so onStartCommand and onDestroy,
     * which run on the main thread, can mark it cancelled; volatile makes the reference visible
     * across both threads.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL intent in onStartCommand; LOAD and EXPAND read it to report a cancel
     * instead of a result.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Playlist shared by every job and by callers of the static accessors; LOAD and EXPAND replace
     * it on success.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file exists, opens cleanly and is fresh enough. The status ends as
     * FRESH, STALE, NOT_FOUND or ERROR_LOADING, or stays unchanged when the store reports a cancel
     * without throwing.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        Playlist p = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // The clock is read before the load, so age is measured from when loading began.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: with maxAge 86,400,000 and a timestamp two hours old, age is
                    // 7,200,000 and the playlist is FRESH; maxAge of 0 or below turns the check
                    // off, and a timestamp in the future gives a negative age and STALE.
                    final long age = now - store.timestamp;
                    // a stored playlist older than maxAge counts as stale and is not read.
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        // Only the fresh case reads the playlist; the stale case returns null, so
                        // the caller broadcasts PLAYLIST_NOT_LOADED with status STALE.
                        p = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(final FileNotFoundException e) {
                // This catch must stay before the IOException one, since FileNotFoundException is
                // its subclass; it lets receivers tell a missing file from other read errors.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(final IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return p;
    }

    /**
     * Gives the status last stored by the service, or UNKNOWN when none was written, so other
     * components can poll it with any context.
     */
    static PlaylistStatus readStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sp = cw.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            // setStatus writes only a constant's name() here, so valueOf finds a match; any other
            // string would make valueOf throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Reports SAVED or ERROR_SAVING. A null playlist, a null or empty name, or an IOException
     * reach the shared error tail at the end; a store cancelled during the save returns early with
     * the same error status.
     */
    private void savePlaylist(final Playlist p, final String filename) {
        if (p != null && filename != null && !"".equals(filename)) {
            // Set here as well because EXPAND calls this directly while the status is EXPANDED;
            // onDestroy reads SAVING to leave the store running.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(p);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // A cancel during the save is reported as ERROR_SAVING, not as a separate
                    // cancelled status.
                    if (store.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                        return;
                    }
                    setStatus(PlaylistStatus.SAVED);
                    final Intent broadcast = new Intent();
                    broadcast.setAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit() writes synchronously, so once this returns a readStatus call elsewhere sees the new
     * value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        final SharedPreferences sp = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            final SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("STATUS", status.name());
                e.commit();
            }
        }
    }

    /**
     * The STATUS extra comes from the status field, so callers must call setStatus first; filename
     * and playlistId are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.ERROR");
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
     * EXPANDING counts as loading here and as saving in isSaving, so both report true during an
     * expand.
     */
    static boolean isLoading(final ContextWrapper cw) {
        final PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper cw) {
        final PlaylistStatus s = readStatus(cw);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    public Audio145685_PlaylistManager() {
        super("Audio145685_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish; any other running or pending storage task is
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
            if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // Default maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                final long maxAgeMillis = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancel signals wins over the load result, so a playlist
                    // read just before a cancel is dropped and currentPlaylist keeps its old
                    // value.
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The STATUS extra tells receivers why nothing was loaded, as set by
                        // loadPlaylist.
                        if (playlist == null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        } else if (playlist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sending so a receiver that calls getCurrentPlaylist
                            // gets the new playlist; EXPAND does the same with its result.
                            currentPlaylist = playlist;
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    }
                } else {
                    // A null or empty filename fails the job without touching storage.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so this job works on one playlist even if
                // setCurrentPlaylist runs meanwhile.
                final Playlist p0 = currentPlaylist;
                if (p0 != null) {
                    final String playlistId = p0.getId();
                    final int filesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off; savePlaylist itself rejects a null one
                    // with ERROR_SAVING.
                    final boolean saveAfterSuccess = "".equals(filename) ? false :
                            intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist result = null;
                    // A cancel that came before this job started stops it before any resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p0.getId());
                    } else if (p0 != null) {
                        final Resources r = getResources();
                        if (r != null) {
                            // Stored in the field before building so a CANCEL in onStartCommand
                            // can reach this builder while it works.
                            expander = new PlaylistBuilder(p0.getId(), p0.getName());
                            if (expander != null) {
                                final String[] files = r.getStringArray(filesResId);
                                final String[] titles = r.getStringArray(titlesResId);
                                final String[] descriptions = r.getStringArray(descriptionsResId);
                                final String[] trackTypes = r.getStringArray(trackTypesResId);
                                // The new playlist keeps p0's id, name and description and takes
                                // its tracks from the four arrays.
                                result = expander.setDescription(p0.getDescription())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // CANCELLED_EXPANDING here can only come from the early branch, which has
                    // already broadcast, so nothing is sent twice.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (result != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = result;
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", result.getId());
                            sendBroadcast(broadcast);
                        }
                        // savePlaylist moves the status on from EXPANDED to SAVING and then SAVED
                        // or ERROR_SAVING.
                        if (saveAfterSuccess) {
                            savePlaylist(result, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a current playlist there is no id, so the error carries neither
                    // extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                final Playlist p = currentPlaylist;
                savePlaylist(p, filename);
            } else if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // runs as soon as the intent arrives, before queued work is handled
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145685.PlaylistManager.action.CANCEL".equals(action)) {
                // Runs on the main thread while onHandleIntent may be busy on the worker, which is
                // why these fields are volatile.
                cancelled = true;
                if (store != null) {
                    // Marks the task through its state field; loadPlaylist and savePlaylist check
                    // isCancelled once their call returns.
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The CANCEL intent is still passed to super below and queued; onHandleIntent does
                // nothing with it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
