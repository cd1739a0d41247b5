/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a playlist file through
 * PlaylistStorage and keeps it only if its timestamp is within a maximum age, EXPAND builds a
 * fuller playlist from four string-array resources with PlaylistBuilder, and SAVE writes the
 * current playlist to a file. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so activities can poll it through the static helpers, and each reports its
 * outcome by broadcast. The static currentPlaylist hands data between steps: LOAD and EXPAND
 * replace it on success, and EXPAND and SAVE read it. A CANCEL intent is acted on in
 * onStartCommand by flagging the service and cancelling whichever task it holds.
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
public class Audio145621_PlaylistManager extends IntentService {

    /**
     * Static, so it is shared by every instance of this service and by callers of
     * getCurrentPlaylist and setCurrentPlaylist, and it keeps its value between intents.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Last status set by updateStatus; broadcastError and the not-loaded broadcast copy it into
     * their STATUS extra, and onDestroy reads it to leave a save in progress alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Hold the task of the latest load or save and the builder of the latest expand, so
     * onStartCommand and onDestroy, which run on the main thread, can cancel them while the worker
     * thread uses them.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;

    /**
     * Set only by a CANCEL intent and never cleared in this class, so once set, every later LOAD
     * or EXPAND handled by the same instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Returns the stored playlist only when loading succeeds and the file is fresh enough; every
     * other outcome returns null and leaves ERROR_LOADING, STALE or NOT_FOUND for the caller to
     * report. A cancelled load returns null without touching the status, so the caller's cancel
     * check decides that case.
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeInMillis) {

        Playlist result = null;
        storage = new PlaylistStorage();
        if (null != storage) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // add to the computed age.
                long now = System.currentTimeMillis();
                storage.load(this, fileName);
                if (storage.isCancelled() || storage.isFailed()) {
                    if (storage.isFailed())
                        updateStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                // Example: with the default limit of 86,400,000 ms and a timestamp two hours old,
                // age is 7,200,000 ms and the result is FRESH; at 25 hours it is STALE. A
                // timestamp in the future gives a negative age and also counts as STALE, while a
                // limit of zero or less turns the age check off.
                long age = now - storage.timestamp;
                if ((maxAgeInMillis > 0) && ((age < 0) || (age > maxAgeInMillis))) {
                    updateStatus(PlaylistStatus.STALE);
                }
                else {
                    result = storage.getPlaylist(this);
                    updateStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // This handler comes before the IOException one because FileNotFoundException is a
                // subclass of it; a missing file gets its own NOT_FOUND status instead of
                // ERROR_LOADING.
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
     * Reads the same preferences file that updateStatus writes, so any component can see the
     * service's progress; with no stored status it returns UNKNOWN. The stored text must be a
     * PlaylistStatus constant name, since valueOf throws for any other text.
     */
    static PlaylistStatus readStatus(ContextWrapper parent) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs =
                parent.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager", MODE_PRIVATE);
        if ((statusPrefs != null) && statusPrefs.contains("STATUS")) {
            String statusText = statusPrefs.getString ("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusText);
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Null or empty arguments fail at once with ERROR_SAVING and an error broadcast; on success
     * the file name goes back to listeners in a PLAYLIST_SAVED broadcast. A cancelled save is
     * reported as ERROR_SAVING, not as a status of its own.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        if ((playlist == null) || (fileName == null) || ("".equals(fileName)))
        {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        // Set again here although the SAVE action already did so, because EXPAND also calls this
        // method after leaving the status at EXPANDED.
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
            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit writes synchronously, so by the time a following broadcast arrives, readStatus in
     * another component already returns the new value.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences statusPrefs =
                getSharedPreferences("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager", MODE_PRIVATE);
        if (statusPrefs != null) {
            SharedPreferences.Editor statusEditor = statusPrefs.edit();
            if (statusEditor != null) {
                statusEditor.putString("STATUS", status.name());
                statusEditor.commit();
            }
        }
    }

    /**
     * Sends the ERROR broadcast with the current status, so updateStatus must be called first; the
     * file name and playlist id extras are added only when non-null.
     */
    private void broadcastError (String fileName, String playlistName) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (null != fileName)
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
        if (null != playlistName)
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistName);
        sendBroadcast(broadcastIntent);
    }

    /**
     * IntentService needs a no-argument constructor so the system can create the service; the
     * string names its worker thread.
     */
    public Audio145621_PlaylistManager() {
        super("Audio145621_PlaylistManager");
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
        // A save in progress is left to finish so the file is not cut short, while a pending or
        // running load is marked cancelled; the builder is cancelled whatever the status.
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

            // LOAD needs a non-empty FILENAME extra; MAX_AGE_MILLISECS defaults to one day, 24 ×
            // 60 × 60 × 1000 = 86,400,000 ms.
            if ("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.action.LOAD".equals(action)) {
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
                    // Checked after loadPlaylist returns, so a cancel that arrived during the
                    // load, seen through the flag or the storage task, turns the outcome into
                    // CANCELLED_LOADING; the expander check also catches a builder cancelled
                    // earlier in this instance.
                    if (cancelled || ((null != storage) && (storage.isCancelled())) || ((null != expander) && (expander.isCancelled()))) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        // A null playlist here means NOT_FOUND, STALE or ERROR_LOADING, and the
                        // STATUS extra tells the listener which.
                        if (playlist == null)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                        else
                        { // Notify the intended recipient of the loaded playlist
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored in the static field before the broadcast goes
                            // out, so a receiver can fetch it at once with getCurrentPlaylist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the playlist left in currentPlaylist by an earlier LOAD or by
                // setCurrentPlaylist; with none it fails with ERROR_EXPANDING and an error
                // broadcast carrying no ids.
                updateStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (null == playlist) {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    Playlist expanded_playlist = null;
                    String playlist_id = playlist.getId();
                    // Each resource id defaults to 0 when its extra is missing, so the caller must
                    // pass all four string-array ids.
                    int filesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // Saving follows only when the extra asks for it and the name is not empty; a
                    // null name still passes this test, and savePlaylist then reports
                    // ERROR_SAVING.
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
                                // The builder starts from the old playlist's id and name and
                                // copies its description, so only the tracks come from the four
                                // arrays.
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
                    // The status field shows whether the cancel branch above has already
                    // broadcast, so each request gets only one cancel message.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    }
                    else if ((null != expander) && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else if (expanded_playlist == null)
                    {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                    else
                    {
                        updateStatus(PlaylistStatus.EXPANDED);
                        if (expanded_playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the shared playlist before broadcasting its id and before
                            // any save, so the save writes the expanded playlist.
                            currentPlaylist = expanded_playlist;
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", expanded_playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        if (save_after_expanding)
                            savePlaylist(expanded_playlist, fileName);
                    }
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE writes whatever currentPlaylist holds when this intent reaches the worker
                // thread, not when it was sent.
                updateStatus(PlaylistStatus.SAVING);
                // Start the Save action
                final Playlist playlist = currentPlaylist;
                final String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else if ("com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent in, int flags, int startId) {
        // Runs on the main thread when the intent arrives and before the super call queues it, so
        // a running load or expand can be stopped; the queued CANCEL intent then does nothing in
        // onHandleIntent. stopSelf asks the system to stop the service, which leads to onDestroy.
        if ((in != null) && "com.CyleRia.AghaniWarda.Audio145621.PlaylistManager.action.CANCEL".equals(in.getAction())) {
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
