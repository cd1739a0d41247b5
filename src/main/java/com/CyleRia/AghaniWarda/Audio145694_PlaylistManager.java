/*
 * Handles playlist load, save and expand requests on the IntentService worker thread, one queued
 * intent at a time, and announces each result by broadcast. The status field is copied into a
 * private SharedPreferences file on every change, so the static readStatus helpers can report
 * progress to any context. The playlist being worked on lives in the static currentPlaylist. LOAD
 * or setCurrentPlaylist fills it, and SAVE and EXPAND read it, so one of the first two must run
 * before the others. CANCEL takes effect in onStartCommand on the main thread by flagging the
 * service and cancelling the active storage or builder task, which the worker checks between
 * steps.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145694_PlaylistManager extends IntentService {
    /**
     * One value for the whole process, shared by every instance. Loaded and expanded broadcasts
     * carry only a file name or id, so receivers fetch the playlist from this field.
     */
    private static Playlist currentPlaylist;
    /**
     * Declared volatile because the worker thread writes these fields while onStartCommand and
     * onDestroy read them on the main thread in order to cancel.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Last status set in memory. Error and not-loaded broadcasts report its name, and onDestroy
     * consults it to let a save finish.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets this, and the shown code never resets it, so later LOAD or EXPAND
     * requests in this instance all end as cancelled.
     */
    private volatile boolean cancelled;

    public Audio145694_PlaylistManager() {
        super("Audio145694_PlaylistManager");
    }

    /**
     * Goes through the persisted value, not the field, so it works from outside the service. A
     * status written by an earlier run counts as well.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * commit is synchronous, so once this call returns, readStatus already gives the new value to
     * anyone polling.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("STATUS", value.name());
                edit.commit();
            }
        }
    }

    /**
     * Gives UNKNOWN when no STATUS entry exists yet. Otherwise the stored enum name is converted
     * back with valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager",
                                                        MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String temp = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(temp);
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * The status name is always attached so receivers know which stage failed. The file name and
     * playlist id are attached only when non-null; for example, EXPAND with no current playlist
     * sends the status alone.
     */
    private void broadcastError(String filePath, String playlistId) {
        Intent error = new Intent();
        error.setAction("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (filePath != null) {
            error.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filePath);
        }
        if (playlistId != null) {
            error.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(error);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets a caller set the playlist used by SAVE and EXPAND directly, without loading a file.
     */
    static void setCurrentPlaylist(Playlist pl) {
        currentPlaylist = pl;
    }

    /**
     * Returns null on cancel, failure, staleness or a missing file. The status then says which,
     * except that cancel leaves it unchanged.
     */
    private Playlist loadPlaylist(String filePath, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // Read before load runs, so the load duration is included in the computed age.
                long now = System.currentTimeMillis();
                store.load(this, filePath);
                // A cancelled load returns null with the status still LOADING. The caller's
                // cancellation check then sets CANCELLED_LOADING.
                if (store.isCancelled() || store.isFailed()) {
                    if (store.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }
                // Example: maxAge 86400000 and a timestamp 90000000 ms in the past give fileAge
                // 90000000, which exceeds the limit, so the status is STALE and the result is
                // null. A timestamp in the future gives a negative age and is also stale. A maxAge
                // of 0 or below disables the check completely.
                long fileAge = now - store.timestamp;
                if (maxAge > 0L && (fileAge < 0L || fileAge > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e) {
                // This handler must stay ahead of the IOException one, since FileNotFoundException
                // extends IOException. That is how a missing file is reported as NOT_FOUND rather
                // than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Only success produces PLAYLIST_SAVED. A null playlist, a null or empty path, a cancelled
     * store or an IOException each give ERROR_SAVING plus an error broadcast, so cancellation
     * during a save is reported as an error, not as CANCELLED.
     */
    private void savePlaylist(Playlist playlist, String filePath) {
        if (playlist == null || filePath == null || "".equals(filePath)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filePath, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Stored in the field so a CANCEL can reach the save. onDestroy does not touch it while
        // the status is SAVING.
        store = new PlaylistStorage(playlist);
        if (store != null) {
            try {
                // keeps the IOException handler legal when save() declares no checked exception
                if (false) {
                    throw (IOException) null;
                }
                store.save(this, filePath);
                if (store.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filePath, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);
                Intent broadcast = new Intent();
                broadcast.setAction("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filePath);
                sendBroadcast(broadcast);
                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when save throws IOException, because the success and cancel branches return
        // earlier.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePath, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Executes on the worker thread. Every branch first records a busy status (LOADING, SAVING or
     * EXPANDING), so pollers see it before any file or resource access begins.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filePath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // default maximum age: one day
                long maxAge = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                                    86400000L);
                // A missing or empty file name fails before storage is used. A null name also
                // means the error broadcast has no FILENAME extra.
                if (filePath == null || "".equals(filePath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                    return;
                }
                Playlist pl = loadPlaylist(filePath, maxAge);
                // Checked after loading because a cancel can be flagged from the main thread at
                // any time during it. expander counts too, since a builder left from an earlier
                // EXPAND in this instance stays in the field.
                if (cancelled || (store != null && store.isCancelled())
                    || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filePath, null);
                    return;
                }
                // A null playlist here stands for STALE, NOT_FOUND or ERROR_LOADING, and
                // broadcastNotLoaded forwards that status.
                if (pl != null) {
                    broadcastLoaded(pl, filePath);
                }
                else {
                    broadcastNotLoaded(filePath);
                }
            }
            else if ("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filePath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // Saves the current static playlist. savePlaylist sets SAVING once more and maps a
                // null playlist to ERROR_SAVING.
                savePlaylist(Audio145694_PlaylistManager.getCurrentPlaylist(),
                                filePath);
            }
            else if ("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expanded = Audio145694_PlaylistManager.getCurrentPlaylist();
                if (expanded == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Taken before expanded is overwritten, so the id is still available for the error
                // broadcasts if expansion yields null.
                String playlistId = expanded.getId();
                // Absent extras fall back to resource id 0, which expandPlaylist hands unchanged
                // to getStringArray.
                int filesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                int titlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String savePath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // FILENAME doubles as the save destination. A null path is not equal to the empty
                // string, so with the flag on the save is attempted and fails as ERROR_SAVING. An
                // empty path disables the save.
                boolean saveAfterExpanding = !"".equals(savePath)
                                        && intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                // A cancel that arrived before expansion began avoids reading the resources at
                // all.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, expanded.getId());
                    return;
                }
                else {
                    expanded = expandPlaylist(expanded, filesResId, titlesResId,
                                                descriptionsResId, trackTypesResId);
                }
                // The builder can be cancelled from onStartCommand while it runs, and that result
                // overrides any playlist it returned.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
                if (expanded != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    broadcastExpanded(expanded);
                    // Runs only after EXPANDED has been broadcast, so the status then passes
                    // through SAVING and ends as SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(expanded, savePath);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if ("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.action.CANCEL".equals(action)) {
                // No work remains here, since onStartCommand already handled the cancel before
                // this intent was queued.
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread before the intent is queued, which lets a cancel reach a load
        // or expansion already running. The store is halted by writing its state field directly.
        // After stopSelf, the intent still goes to super and is queued normally.
        if (intent != null) {
            if ("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A running save is allowed to complete. A pending or running load, and a pending or
        // running expansion, are cancelled when the service is destroyed.
        if (status != PlaylistStatus.SAVING && store != null
            && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    private void broadcastLoaded(Playlist pl, String filePath) {
        if (pl != null) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before the broadcast is sent, so receivers can obtain the playlist via
            // getCurrentPlaylist.
            currentPlaylist = pl;
            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filePath);
            sendBroadcast(broadcast);
        }
    }

    private void broadcastNotLoaded(String filePath) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        // Called from onHandleIntent, the status here is STALE, NOT_FOUND or ERROR_LOADING, which
        // explains to receivers why nothing was loaded.
        broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filePath);
        sendBroadcast(broadcast);
    }

    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent broadcast = new Intent();
            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145694.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            // Updated before sending, so receivers and any following SAVE work on the expanded
            // playlist.
            currentPlaylist = playlist;
            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID",
                                playlist.getId());
            sendBroadcast(broadcast);
        }
    }

    /**
     * Builds a new playlist from the existing description and tracks, then appends
     * the tracks from the four string-array resources. The builder is kept in expander so
     * onStartCommand and onDestroy can cancel it.
     */
    private Playlist expandPlaylist(Playlist playlist, int filesResId,
                                        int titlesResId, int descriptionsResId,
                                        int trackTypesResId){
        if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
                // Stored in the field before the resources are read and build is called, so a
                // cancel arriving during expansion reaches this builder.
                expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                if (expander != null) {
                    // All four ids must refer to string-array resources. getStringArray throws
                    // Resources.NotFoundException for anything else, such as the default 0, and
                    // this class does not catch it.
                    String[] files = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                    return expander.setDescription(playlist.getDescription())
                            .setTracks(playlist.getTracks())
                            .addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }
        return null;
    }

}
