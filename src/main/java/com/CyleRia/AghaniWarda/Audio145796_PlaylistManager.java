/*
 * Runs playlist load, expand and save requests as an IntentService, taking the queued Intents one
 * after another on a single worker thread and choosing the job from each Intent's action. The
 * resulting playlist lives in the static currentPlaylist: LOAD and EXPAND replace it, EXPAND
 * builds from it, SAVE writes it out. Each status change is stored in private SharedPreferences
 * for other components to read through readStatus and the is* helpers, and each result is sent as
 * a broadcast. A CANCEL is handled on the main thread in onStartCommand by flagging the active
 * PlaylistStorage or PlaylistBuilder, and the worker checks the flags after the blocking call
 * returns.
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
import java.util.concurrent.TimeUnit;

public class Audio145796_PlaylistManager extends IntentService {

    /**
     * Actions accepted in start Intents; onHandleIntent ignores any other action.
     */
    private static final String ACTION_LOAD =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.action.CANCEL";


    /**
     * Result broadcasts, each with CATEGORY_DEFAULT; ERROR and NOT_LOADED include the status name
     * so receivers can see why a request failed.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager.broadcast.ERROR";


    /**
     * Extra keys used by both requests and replies; the filename from a request is echoed in the
     * matching LOADED, SAVED or error broadcast.
     */
    private static final String EXTRA_BASE =
            "com.CyleRia.AghaniWarda.PlaylistManager";
    private static final String EXTRA_FILENAME =
            EXTRA_BASE + ".extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            EXTRA_BASE + ".extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID =
            EXTRA_BASE + ".extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            EXTRA_BASE + ".extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            EXTRA_BASE + ".extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            EXTRA_BASE + ".extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS =
            EXTRA_BASE + ".extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            EXTRA_BASE + ".extra.PLAYLIST_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_BASE + ".extra.SAVE_AFTER_EXPANDING";


    /**
     * SharedPreferences file and key where setStatus records the name of the latest
     * PlaylistStatus.
     */
    private static final String PLAYLISTMANAGER_FOLDER =
            "com.CyleRia.AghaniWarda.Audio145796.PlaylistManager";
    private static final String PLAYLISTMANAGER_STATUS =
            "STATUS";


    /**
     * Static, so it is shared by getCurrentPlaylist, setCurrentPlaylist and every instance of this
     * service; it must be set before EXPAND or SAVE can succeed.
     */
    private static Playlist currentPlaylist;
    /**
     * Latest status in memory; the error and NOT_LOADED broadcasts copy it, so they must come
     * after the setStatus call for their outcome.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The current job's storage and builder, held in fields so the main-thread callbacks
     * onStartCommand and onDestroy can cancel them.
     */
    private volatile PlaylistStorage store;
    private volatile PlaylistBuilder expander;
    /**
     * Becomes true on a CANCEL request and is never cleared here, so it holds for the rest of this
     * instance.
     */
    private volatile boolean cancelled;




    public Audio145796_PlaylistManager() {
        super("Audio145796_PlaylistManager");
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the saved file and ends in FRESH with the playlist, or in STALE, NOT_FOUND or
     * ERROR_LOADING with null. A cancelled load also returns null but leaves the status untouched.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // Stored in the field before loading begins so that a CANCEL handled on the main thread
        // can mark this store cancelled.
        store = new PlaylistStorage();
        if (store != null) {
            try {
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // When the store reports cancelled or failed, null is returned. After a cancel the
                // status remains LOADING; after a failure it is ERROR_LOADING.
                if (store.isCancelled() || store.isFailed()) {
                    playlist = null;
                    if (store.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Milliseconds between the saved timestamp and the time captured before
                    // loading. For example, with maxAgeMillis 3,600,000 (one hour), a copy saved
                    // 30 minutes earlier gives 1,800,000 and is FRESH, while one saved 2 hours
                    // earlier gives 7,200,000 and is STALE.
                    long freshness = now - store.timestamp;
                    // a non-positive max age accepts a saved playlist of any age
                    if (maxAgeMillis > 0 && (freshness < 0 || freshness > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Lets any ContextWrapper read the stored status without a reference to the service; UNKNOWN
     * is returned until a status has been written.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLISTMANAGER_FOLDER,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PLAYLISTMANAGER_STATUS)) {
            // valueOf throws IllegalArgumentException when the stored string is not a
            // PlaylistStatus name.
            status = PlaylistStatus.valueOf(prefs.getString(PLAYLISTMANAGER_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to the named file. A valid, uncancelled save ends in SAVED with a SAVED
     * broadcast; a null playlist, null or empty filename, cancellation or IOException ends in
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean errorSaving = true;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    // A save reported as cancelled is counted as an error and ends as
                    // ERROR_SAVING.
                    errorSaving = store.isCancelled();
                    if (!errorSaving) {
                        setStatus(PlaylistStatus.SAVED);
                        Intent intent = new Intent();
                        intent.setAction(BROADCAST_PLAYLIST_SAVED);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(intent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached with errorSaving still true on every path except a completed, uncancelled save.
        if (errorSaving) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        return;
    }

    /**
     * Keeps the field and the stored preference in step, so readStatus agrees with what broadcasts
     * report.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PLAYLISTMANAGER_FOLDER,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLISTMANAGER_STATUS, status.name());
                // commit blocks until the value is written, so a later readStatus sees it; its
                // result is ignored.
                editor.commit();
            }
        }
    }

    /**
     * Sends BROADCAST_PLAYLIST_ERROR with the current status; null filename or playlist id extras
     * are omitted.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
        return;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns true for EXPANDING as well, which isSaving also does.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Leaves a running save alone so the file write is not interrupted, but cancels a pending or
     * running load and the expander.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the worker thread with queued Intents one at a time, so only one job runs at once
     * in this instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no max-age extra, a saved copy older than one day (86,400,000 ms) is STALE.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        TimeUnit.DAYS.toMillis(1));
                final Playlist playlist;
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading, so a cancellation replaces the status loadPlaylist
                    // set with CANCELLED_LOADING.
                    if (cancelled || (store != null && store.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent notify = new Intent();
                            notify.setAction(BROADCAST_PLAYLIST_LOADED);
                            notify.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is published before the broadcast so receivers calling
                            // getCurrentPlaylist find it.
                            currentPlaylist = playlist;
                            notify.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notify);
                        }
                    } else {
                        // Here loadPlaylist has left STALE, NOT_FOUND or ERROR_LOADING as the
                        // status, which the broadcast carries.
                        Intent notify = new Intent();
                        notify.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notify.addCategory(Intent.CATEGORY_DEFAULT);
                        notify.putExtra(EXTRA_STATUS, status.name());
                        notify.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notify);
                    }
                } else {
                    playlist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The input is the playlist from an earlier LOAD or setCurrentPlaylist call.
                final Playlist playlistIn = currentPlaylist;
                if (playlistIn == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final Playlist playlistOut;
                final String playlistId = playlistIn.getId();
                // A missing id extra reads as 0, which is not a valid resource id, so
                // getStringArray throws Resources.NotFoundException; all four ids are required.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty filename fails this test; a null filename still triggers the save,
                // which then reports ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A CANCEL already received skips building, and the CANCELLED_EXPANDING status set
                // here tells the later check the cancel was already reported.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistIn.getId());
                    playlistOut = null;
                } else if (playlistIn != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // Put in the field before any arrays are read so that a CANCEL or
                        // onDestroy can stop it during addTracks.
                        expander = new PlaylistBuilder(playlistIn.getId(), playlistIn.getName());
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources
                                    .getStringArray(descriptionsResId);
                            final String[] trackTypes = resources
                                    .getStringArray(trackTypesResId);
                            // The new playlist keeps the input's id, name and description and gets
                            // tracks from the four parallel resource arrays.
                            playlistOut = expander
                                    .setDescription(playlistIn.getDescription())
                                    .addTracks(files, titles, descriptions, trackTypes).build();
                        } else {
                            playlistOut = null;
                        }
                    } else {
                        playlistOut = null;
                    }
                } else {
                    playlistOut = null;
                }
                if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                    // The cancellation was already reported above.
                } else if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlistOut != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (playlistOut != null) {
                        Intent notify = new Intent();
                        notify.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        notify.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist becomes current before the broadcast and before
                        // the optional save reads it.
                        currentPlaylist = playlistOut;
                        notify.putExtra(EXTRA_PLAYLIST_ID, playlistOut.getId());
                        sendBroadcast(notify);
                    }
                    // The save follows the EXPANDED broadcast on the same thread, so a SAVED or
                    // ERROR_SAVING broadcast comes after it.
                    if (saveAfterExpanding) {
                        savePlaylist(playlistOut, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Writes whatever currentPlaylist holds; a null playlist makes savePlaylist report
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each start request arrives and before it is queued, so a CANCEL
     * reaches a job already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Also covers a job that has not yet made its store or builder, since
                // onHandleIntent checks this flag.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The service stops once its queue is empty, and onDestroy then cancels whatever
                // is still pending or running.
                stopSelf();
            }
        }
        // The CANCEL Intent is still queued here; onHandleIntent does nothing for it.
        return super.onStartCommand(intent, flags, startId);
    }

}
