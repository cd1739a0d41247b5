/*
 * Handles playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker
 * thread, chosen by the intent action, and reports each outcome as a broadcast with
 * CATEGORY_DEFAULT. A LOAD reads a file through PlaylistStorage and, if it is fresh, stores the
 * result in the static currentPlaylist. An EXPAND rebuilds that playlist with a PlaylistBuilder
 * from four string-array resources and can chain into a save, while a SAVE writes currentPlaylist
 * to a file. Every status change goes through setStatus, which keeps it in the instance field for
 * broadcasts and in SharedPreferences for the static queries. A CANCEL is acted on in
 * onStartCommand on the main thread, before it is queued, by flagging the running storage and
 * builder.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio145787_PlaylistManager extends IntentService {
    /**
     * Storage task of the current load or save, replaced on each one; onDestroy and onStartCommand
     * read it from the main thread while the worker writes it, hence volatile.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Last status set by this instance; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy
     * its name, while other components read the persisted copy through getStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL in onStartCommand and not cleared for the life of this instance, so
     * every later LOAD with a filename ends as CANCELLED_LOADING, and every EXPAND with a current
     * playlist ends as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelRequested;
    /**
     * Static, so the playlist outlives this service instance and is shared with any code in the
     * process through the accessors; LOAD and EXPAND replace it, and SAVE writes it out.
     */
    private static Playlist currentPlaylist;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio145787_PlaylistManager() {
        super("Audio145787_PlaylistManager");
    }

    /**
     * Lets other components seed the playlist before an EXPAND or SAVE, and read it after a LOADED
     * or EXPANDED broadcast.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * These helpers read the persisted status rather than an instance field, so a caller needs
     * only a context, not a reference to the running service.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the preference file has no STATUS key; a stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus retStatus = PlaylistStatus.UNKNOWN;

        // Fetch current status.
        SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            retStatus = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        // Return the current status.
        return retStatus;
    }

    /**
     * The field is set first, then the preference is written synchronously with commit(), so a
     * getStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;

        // Save the status into preferences so that it can be persisted.
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns null when the load is cancelled or failed, the file is missing, or the data is
     * stale. The reason is left in the status, except after cancel, which keeps the caller's
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long expirationThresholdMilliSecs) {
        Playlist retPL = null;
        store = new PlaylistStorage();
        try {
            if (store != null) {
                // The clock is read before the file is loaded, so the age is measured from when
                // loading began.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (store.isCancelled() || store.isFailed()) {
                    // Cancelled or failed: return null.
                    if (store.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // With the default limit of 86,400,000 ms, a file stamped 90,000,000 ms before
                    // now is STALE, and one stamped 3,600,000 ms before now is FRESH. A stamp
                    // later than now gives a negative age, which is also STALE, and a limit of 0
                    // or less turns the check off.
                    long storeAge = now - store.timestamp;
                    if (expirationThresholdMilliSecs > 0 && (storeAge < 0 || storeAge > expirationThresholdMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // getPlaylist is reached only for fresh data, so stale contents are never
                        // turned into a playlist.
                        retPL = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException is a subclass of IOException, so it has to be caught first to
            // report NOT_FOUND rather than ERROR_LOADING.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return retPL;
    }

    /**
     * Called by the SAVE action and by EXPAND with saveAfterExpanding; a null playlist or a null
     * or empty filename fails at once with ERROR_SAVING and an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // A cancelled save is reported as ERROR_SAVING, not as a cancelled status, so
                    // receivers see it on the ERROR action.
                    if (store.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                    } else {
                        setStatus(PlaylistStatus.SAVED);
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Each error broadcast carries the current status field, so callers set the status before
     * calling this; the filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread; after a CANCEL calls stopSelf, it can run while onHandleIntent is
     * still busy on the worker thread, so it acts only through the volatile fields.
     */
    @Override
    public void onDestroy() {
        // Cancel a running task, unless it is saving.
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        // Call the base method.
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, so a SAVE queued after a
     * LOAD sees the playlist that the LOAD set.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, and
                // that product fits in an int.
                long expirationThresholdMilliSecs = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load the requested playlist file.
                    Playlist pl = loadPlaylist(filename, expirationThresholdMilliSecs);
                    // Only do something if the service has not been asked to stop...
                    if (cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Cancellation takes priority over a successful load: a fresh playlist is
                        // then dropped, and currentPlaylist keeps its old value.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        if (pl != null) {
                            // Initialize the broadcast intent.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist changes only on success and before the broadcast
                            // goes out, so a receiver can fetch it with getCurrentPlaylist.
                            currentPlaylist = pl;
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status tells receivers why nothing loaded: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the static current playlist, so a LOAD or setCurrentPlaylist has
                // to come first; with none, the result is ERROR_EXPANDING with no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist pl = Audio145787_PlaylistManager.currentPlaylist;
                String plid = null;
                if (pl != null) {
                    plid = pl.getId();
                    // Each of the four ids names a string-array resource holding one column of the
                    // new tracks; 0 is used when an extra is absent.
                    int filesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test, because "".equals(null) is false, so only
                    // the extra decides; savePlaylist then rejects the null name with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist newPlaylist = null;
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                    } else {
                        if (pl != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // A new builder is made for each expansion and kept in the field
                                // so that onStartCommand and onDestroy can cancel it.
                                expander = new PlaylistBuilder(pl.getId(), pl.getName());
                                if (expander != null) {
                                    String[] playlistFiles = resources.getStringArray(filesResId);
                                    String[] playlistTitles = resources.getStringArray(titlesResId);
                                    String[] playlistDescriptions = resources.getStringArray(descriptionsResId);
                                    String[] playlistTrackTypes = resources.getStringArray(trackTypesResId);

                                    newPlaylist = expander
                                        .setDescription(pl.getDescription())
                                        .addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes)
                                        .build();
                                }
                            }
                        }
                    }
                    // The status is still EXPANDING here unless the early cancel branch changed
                    // it, so this check separates that branch from the ones below.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plid);
                    } else if (newPlaylist != null) {
                        // The playlist was expanded successfully.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            // Initialize the broadcast intent.
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast
                            // and before any save, so the save writes this new playlist.
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // The save reports separately, as PLAYLIST_SAVED or ERROR after
                        // PLAYLIST_EXPANDED, and leaves the final status at SAVED or ERROR_SAVING
                        // rather than EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plid);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.action.SAVE".equals(action)) {
                // The status reads SAVING before the playlist is checked; savePlaylist then moves
                // it to SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                savePlaylist(Audio145787_PlaylistManager.currentPlaylist, filename);
            } else if ("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.action.CANCEL".equals(action)) {
                // Handled separately via onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread before the intent is queued, so a CANCEL reaches a task in progress
     * instead of waiting behind it. The CANCEL intent is still passed to super, and onHandleIntent
     * ignores it when it arrives.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.AghaniWarda.Audio145787.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf leads to onDestroy, which repeats the cancel on whichever task is still
                // running or pending.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
