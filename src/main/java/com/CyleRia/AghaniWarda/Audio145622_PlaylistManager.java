/*
 * Loads, expands and saves playlists on an IntentService worker thread: LOAD reads a file through
 * PlaylistStorage and accepts it only within a maximum age, EXPAND rebuilds the current playlist's
 * tracks from four string-array resources with PlaylistBuilder, and SAVE writes the current
 * playlist out. After each step the status goes into a field and into a preferences file under
 * this class's own name, which the static helpers read for activities, and the result is broadcast
 * under this class's own action strings. The static currentPlaylist carries the playlist from one
 * step to the next. CANCEL is handled in onStartCommand, which flags the service and cancels the
 * held task.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving playlists.
 * <p/>
 */
public class Audio145622_PlaylistManager extends IntentService {

    /**
     * One value for the whole class, reached by all its instances and by getCurrentPlaylist and
     * setCurrentPlaylist, so it survives from one intent to the next.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Mirrors the last value stored by updateStatus; the error and not-loaded broadcasts report
     * it, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The storage task of the latest load or save and the builder of the latest expand are kept
     * here so main-thread callbacks can cancel work running on the worker thread.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;

    /**
     * Only a CANCEL intent sets this, and nothing here clears it, so later LOAD and EXPAND
     * requests on the same instance are all reported as cancelled.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns a playlist only for a successful, fresh enough load, and null otherwise, with the
     * status left at ERROR_LOADING, STALE or NOT_FOUND. On cancellation the status is left
     * unchanged so that onHandleIntent can report CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeInMillis) {

        Playlist result = null;
        storage = new PlaylistStorage();
        if (null != storage) {
            try {
                // Taking the time before the load keeps the file's read time out of the age.
                long now = System.currentTimeMillis();
                storage.load(this, fileName);
                if (storage.isCancelled() || storage.isFailed()) {
                    if (storage.isFailed())
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                // Example: if the limit is 3,600,000 ms and the file was stamped 30 minutes ago,
                // age is 1,800,000 ms and the playlist is FRESH; at 90 minutes it is STALE. A
                // negative age, from a future timestamp, is STALE too, and a limit of zero or less
                // accepts any age.
                long age = now - storage.timestamp;
                if ((maxAgeInMillis > 0) && ((age < 0) || (age > maxAgeInMillis))) {
                    updateStatus(PlaylistStatus.STALE);
                }
                else {
                    result = storage.getPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // Must come before the IOException handler, of which FileNotFoundException is a
                // subclass, so that a missing file is told apart as NOT_FOUND.
                updateStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Any component can call this to see the service's progress; it returns UNKNOWN when no status
     * was ever stored. valueOf accepts only PlaylistStatus constant names and throws for anything
     * else in that preference.
     */
    static PlaylistStatus readStatus(ContextWrapper parent) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs =
                parent.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager", MODE_PRIVATE);
        if ((statusPrefs != null) && statusPrefs.contains("STATUS")) {
            String statusText = statusPrefs.getString ("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusText);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Rejects a null playlist or a null or empty name with ERROR_SAVING and an error broadcast,
     * and announces a good save with PLAYLIST_SAVED and the file name. Cancellation during the
     * save is also reported as ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
        {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // Needed here as well as in the SAVE action, since EXPAND reaches this method with the
        // status already at EXPANDED.
        updateStatus(PlaylistStatus.SAVING);
        storage = new PlaylistStorage(playlist);
        if (null == storage)
            return;
        try {
            storage.save(this, fileName);
            if (storage.isCancelled()) {
                updateStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
                return;
            }
            updateStatus(PlaylistStatus.SAVED);
            // Notify the intended recipient of the saved file name
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(broadcastIntent);
        }
        catch (IOException e) {
            e.printStackTrace();
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Writes with commit, which finishes before it returns, so the stored status is visible to
     * readStatus before any broadcast that follows.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences statusPrefs =
                getSharedPreferences("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager", MODE_PRIVATE);
        if (statusPrefs != null) {
            SharedPreferences.Editor statusEditor = statusPrefs.edit();
            if (statusEditor != null) {
                statusEditor.putString("STATUS", status.name());
                statusEditor.commit();
            }
        }
    }

    /**
     * Reports the current status in an ERROR broadcast, so updateStatus has to run first; the
     * optional extras are added only when non-null.
     */
    private void broadcastError (String fileName, String playlistName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (null != fileName)
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
        if (null != playlistName)
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistName);
        sendBroadcast(broadcastIntent);
    }

    /**
     * The system creates the service through this no-argument constructor; the string names the
     * worker thread.
     */
    public Audio145622_PlaylistManager() {
        super("Audio145622_PlaylistManager");
    }

    // Utility functions to keep Activities and IntentService in sync

    static boolean isExpanding(ContextWrapper parent) {
        boolean expanding = (readStatus(parent) == PlaylistStatus.EXPANDING);
        return expanding;
    }

    static boolean isLoadingOrExpanding(ContextWrapper parent) {
        PlaylistStatus status = readStatus(parent);
        boolean lOE = ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
        return lOE;
    }

    static boolean isSavingOrExpanding(ContextWrapper parent) {
        PlaylistStatus status = readStatus(parent);
        boolean sOE = ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
        return sOE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Only a save is allowed to keep running when the service is destroyed; a pending or
        // running load is marked cancelled, and the builder is cancelled in every case.
        if (status != PlaylistStatus.SAVING)
        {
            if (null != storage) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }

        if (null != expander) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    /**
     * Starting point for all actions sent to this IntentService.
     *
     * @param intent an intent sent by an Activity using
     *               {@link Context#startService(Intent)}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD requires a non-empty FILENAME extra; without MAX_AGE_MILLISECS the limit is
            // 86,400,000 ms, one day.
            if ("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.action.LOAD".equals(action)) {
                updateStatus(PlaylistStatus.LOADING);
                // Start the load action
                final String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                final long maxAge = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);

                if ((fileName == null) || ("".equals (fileName))) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {
                    Playlist playlist = loadPlaylist(fileName, maxAge);
                    // Evaluated after loadPlaylist so that a CANCEL arriving mid-load, through the
                    // flag or through the storage task's state, is reported as CANCELLED_LOADING
                    // instead of as a load result.
                    if (cancelled || ((null != storage) && (storage.isCancelled())) || ((null != expander) && (expander.isCancelled()))) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        // Null here stands for NOT_FOUND, STALE or ERROR_LOADING, and the STATUS
                        // extra carries which one.
                        if (playlist == null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                        else
                        { // Notify the intended recipient of the loaded playlist
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before broadcasting so a receiver can read the new playlist
                            // straight away through getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND needs a playlist already in currentPlaylist, from LOAD or
                // setCurrentPlaylist; without one it reports ERROR_EXPANDING with no ids.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (null == playlist) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    Playlist expanded_playlist = null;
                    String playlist_id = playlist.getId();
                    // Missing extras become resource id 0, so callers must supply all four array
                    // ids.
                    int filesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // A save is chained only when requested and the name is non-empty; a null name
                    // passes here but savePlaylist turns it into ERROR_SAVING.
                    boolean save_after_expanding = (!"".equals(fileName)) && intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled)
                    {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                    else {
                        if (playlist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Keeps the existing id, name and description and takes only the
                                // tracks from the resource arrays.
                                expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                                if (null != expander) {
                                    String[] files = resources.getStringArray(filesResID);
                                    String[] titles = resources.getStringArray(titlesResID);
                                    String[] descriptions = resources.getStringArray(descriptionsResID);
                                    String[] track_types = resources.getStringArray(trackTypesResID);
                                    expanded_playlist = expander
                                            .setDescription(playlist.getDescription())
                                            .addTracks(files, titles, descriptions, track_types)
                                            .build();
                                }
                            }
                        }
                    }
                    // Reading the status field avoids a second broadcast when the cancel branch
                    // above has already reported the cancellation.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    }
                    else if ((null != expander) && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (expanded_playlist == null) {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else
                    {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expanded_playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared one before the broadcast
                            // and before the optional save, which therefore writes the expanded
                            // form.
                            currentPlaylist = expanded_playlist;
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", expanded_playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (save_after_expanding)
                            savePlaylist(expanded_playlist, fileName);
                    }
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.action.SAVE".equals(action)) {
                // The playlist written is whatever currentPlaylist holds when the worker thread
                // reaches this intent.
                updateStatus(PlaylistStatus.SAVING);
                // Start the Save action
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else if ("com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent in, int flags, int startId) {
        // Called on the main thread before the super call queues the intent, so cancellation can
        // reach a load or expand already running; the CANCEL intent later passes through
        // onHandleIntent with no effect. stopSelf asks the system to stop the service, which leads
        // to onDestroy.
        if ((in != null) && "com.CyleRia.AghaniWarda.Audio145622.PlaylistManager.action.CANCEL".equals(in.getAction())) {
            cancelled = true;

            if (null != storage)
                storage.state = TaskState.CANCELLED;

            if (null != expander)
                expander.cancel();

            stopSelf();
        }

        return super.onStartCommand(in, flags, startId);
    }
}
