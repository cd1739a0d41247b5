/*
 * Runs playlist requests one at a time on the IntentService worker thread: onHandleIntent routes
 * LOAD, EXPAND and SAVE actions, each of which records a status through setStatus and announces
 * its result with a broadcast. The static currentPlaylist links the requests, because LOAD stores
 * it, EXPAND builds a larger copy from it, and SAVE persists it. CANCEL is intercepted in
 * onStartCommand on the main thread, where it raises a volatile flag and cancels the current store
 * and builder for the worker to notice after its next step. Static helpers expose the stored
 * status to any context.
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

public class Audio145785_PlaylistManager extends IntentService {

    /**
     * Written on the main thread by onStartCommand and read by the worker thread, hence volatile.
     * Nothing in this class resets it, so once set it makes every later LOAD or EXPAND in this
     * instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value passed to setStatus. The error and not-loaded broadcasts send its
     * name, so the status must be updated before they are built.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Points at the store from the latest load or save. The main thread reaches it through this
     * field to mark it cancelled.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * Survives after an EXPAND finishes, and the LOAD cancel check consults it too, so an earlier
     * cancelled expansion also marks a later load as cancelled.
     */
    private volatile PlaylistBuilder playlistExpander;

    /**
     * Shared by all instances in the process because it is static. It is the hand-off between
     * LOAD, EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Allows code outside the service to choose the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    public Audio145785_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio145785_PlaylistManager");
    }

    // Playlist loading
    private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
        // Becomes non-null only when the load is neither cancelled nor failed and the age check
        // passes. A cancelled load returns null and leaves the status at LOADING.
        Playlist result = null;

        playlistStore = new PlaylistStorage();
        if (playlistStore != null) {
            try {
                // Captured before loading, so the load's own duration is excluded from the age.
                long currentTime = System.currentTimeMillis();

                playlistStore.load(this, playlistFilename);

                // A cancelled store leaves result null and the status unchanged, so the caller
                // still sees LOADING until its cancel check fires. A failed store sets
                // ERROR_LOADING.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long created = playlistStore.timestamp;
                    long age =  currentTime - created;
                    // Example: with maxAgeMillis 3600000 and a timestamp 1800000 ms old, the age
                    // is within the limit, so the status is FRESH. At 4000000 ms old it is STALE.
                    // A value of 0 accepts any age, while a future timestamp gives a negative age
                    // and counts as STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fileNotFound) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException x) {
                x.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // Status reading
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Falls back to UNKNOWN when nothing is stored yet. It relies on the same file name and
        // STATUS key as setStatus, and valueOf throws IllegalArgumentException on a string that
        // names no constant.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    // Playlist saving
    private void savePlaylist(Playlist playlist, String filename) {
        // If any of these checks fails, control skips to the ERROR_SAVING tail at the end.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // A new store wraps the playlist and replaces whichever store was held before, so a
            // CANCEL during the save marks this store.
            playlistStore = new PlaylistStorage(playlist);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                // When save returns on a cancelled store, the outcome is reported as ERROR_SAVING.
                if (playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                // Returning here avoids the shared error report below.
                return;
            } catch (IOException x) {
                // Falls through to the shared error report after the if block.
                x.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    // Status
    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated before persisting, so this thread's broadcasts send the new value.
        status = newStatus;
        SharedPreferences.Editor editor;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                // commit writes synchronously and blocks the worker until it finishes, so the
                // stored status is current when the next broadcast is sent.
                editor.commit();
            }
        }
    }

    // Error reporting
    private void broadcastError(String filename, String playlistId) {
        // The status extra is always present. The filename and id extras are present only when
        // they are passed non-null.
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }


    /**
     * Reads the stored status rather than an instance, so the result reflects whatever setStatus
     * last committed.
     */
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return
            status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return
            status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    // IntentService stuff
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store in the middle of a save is not cancelled on destroy, so saves run to completion.
        // Any other pending or running store is marked CANCELLED.
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // The builder is cancelled in every status, including during a save.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The worker thread handles one intent at a time, so requests never run concurrently
        // within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String playlistFilename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // If no maximum age is given, it defaults to 86400000 ms, which is one day.
                long maxAgeMillis = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    Playlist playlist = loadPlaylist(playlistFilename, maxAgeMillis);
                    // This runs after loading, so a cancel during the load discards even a loaded
                    // playlist and reports CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is stored before the broadcast so that receivers
                                // can fetch it immediately.
                                currentPlaylist = playlist;
                                broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", playlistFilename);
                                sendBroadcast(broadcastIntent);
                            }
                        } else {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", playlistFilename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                } else {
                    // A null or empty filename ends as ERROR_LOADING without any storage access.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Load into playlistExpander the contents of the starting playlist
                Playlist startingPlaylist = currentPlaylist;
                Playlist expandedPlaylist = null;
                String startingPlaylistId = null;
                String expandedPlaylistId = null;
                if (startingPlaylist != null) {
                    startingPlaylistId = startingPlaylist.getId();
                    // Each id falls back to 0, which is not a valid resource id, so the caller
                    // must pass all four ids or getStringArray throws.
                    int filesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String playlistFilename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename still lets the flag be read. savePlaylist later rejects it
                    // and reports ERROR_SAVING. Only an empty string turns the save off.
                    if (!"".equals(playlistFilename)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // Checking before the build means a request that was cancelled builds nothing.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, startingPlaylist.getId());
                    } else {
                        if (startingPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Keeps the starting id and name, copies description and
                                // tracks, then appends tracks from the four arrays.
                                playlistExpander = new PlaylistBuilder(startingPlaylist.getId(), startingPlaylist.getName());
                                if (playlistExpander != null) {
                                    String[] tracks = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expandedPlaylist = playlistExpander
                                        .setDescription(startingPlaylist.getDescription())
                                        .setTracks(startingPlaylist.getTracks())
                                        .addTracks(tracks, titles, descriptions, trackTypes)
                                        .build();
                                }
                            }
                        }
                    }

                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported by the cancel check above.
                    } else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, startingPlaylistId);
                    } else if (expandedPlaylist != null){
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            expandedPlaylistId = expandedPlaylist.getId();
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before receivers are
                            // told.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylistId);
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast and overwrites EXPANDED with
                        // SAVING, then with SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, playlistFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, startingPlaylistId);
                    }
                } else {
                    // There was no current playlist to expand, so the error broadcast carries no
                    // id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist, or with a missing filename, this ends in ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME"));
            } else if ("com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before queuing, so CANCEL does not wait behind earlier requests.
        // stopSelf leads to onDestroy, while the CANCEL intent still goes to super and is ignored
        // by onHandleIntent.
        if (intent != null && "com.CyleRia.AghaniWarda.Audio145785.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
