/*
 * Runs as an IntentService that handles LOAD, EXPAND, SAVE and CANCEL intents for a playlist,
 * keeps the result in a static current playlist, and reports each outcome as a broadcast. Intents
 * are handled one at a time on the service's worker thread, while onStartCommand runs first on the
 * main thread and can flag cancellation of work in progress. Every step goes through setStatus,
 * which updates the in-memory status and also persists its name in SharedPreferences, so the
 * static isLoading, isExpanding and isSaving queries can read it from any component. EXPAND and
 * SAVE work on the current playlist, which is set by LOAD, by EXPAND or through
 * setCurrentPlaylist.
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
 *
 * Background Service that loads, expands and saves playlists.
 *
 * The service can be controlled using the following intents and associated actions:
 *
 *
 *    1. load playlist:
 *          action <code>PlaylistManager.action.LOAD</code>
 *          extras:  filename <code>(String) PlaylistManager.extra.FILENAME</code>, <b>required</b>
 *                   max_age_millisecs <code>(long) PlaylistManager.extra.MAX_AGE_MILLISECS</code>, optional, default: 86400000 (24 hours)
 *
 *
 *
 *    2. expand existing playlist:
 *
 *          Builds the full playlist from string arrays that are stored in the app's resources.
 *
 *          Start the service using the following action and extra parameters:
 *
 *              <ul>
 *                  <li>action = <b>PlaylistManager.action.EXPAND</b></li>
 *                  <li>extras (resource ids)</li>
 *                  <ul>
 *                      <li>files = <b>(int) PlaylistManager.extra.FILES_RES_ID</b></li>
 *                      <li>titles = <b>(int) PlaylistManager.extra.TITLES_RES_ID</b></li>
 *                      <li>descriptions = <b>(int) PlaylistManager.extra.DESCRIPTIONS_RES_ID</b></li>
 *                      <li>track types = <b>(int) PlaylistManager.extra.TRACK_TYPES_RES_ID</b></li>
 *                  </ul>
 *                  <li>extras (booleans)</li>
 *                  <ul>
 *                       <li>SAVE_AFTER_EXPANDING = <b>(boolean) PlaylistManager.extra.SAVE_AFTER_EXPANDING</b>, if true, then filename extra
 *                      param must also be present to indicate where to save the file</li>
 *                  </ul>
 *                  <li>extras (String)</li>
 *                  <ul>
 *                      <li>filename = <b>(String) PlaylistManager.extra.FILENAME</b></li>
 *                  </ul>
 *              </ul>
 *
 *
 *    3. save playlist:
 *          action <code>PlaylistManager.action.SAVE</code>
 *          extras:  filename <code>(String) PlaylistManager.extra.FILENAME</code>, <b>required</b>
 *
 *
 *    4. cancel any pending load and expand operations:
 *
 *          Once cancelled, the PlaylistManager will NOT broadcast "PLAYLIST_LOADED" or "PLAYLIST_EXPANDED".
 *          Rather the PlaylistManager broadcasts the statuses CANCELLED_LOADING, CANCELLED_EXPANDING, etc.
 *
 *          action <code>PlaylistManager.action.CANCEL</code>
 *
 *
 */

public class Audio145627_PlaylistManager extends IntentService {

    /**
     * Passes the name that IntentService gives to its worker thread.
     */
    public Audio145627_PlaylistManager() {
        super("Audio145627_PlaylistManager");
    }

    /**
     * These fields are volatile because onStartCommand writes them on the main thread while
     * onHandleIntent reads and writes them on the worker thread; storage and expander hold the
     * latest task so that a CANCEL or onDestroy can reach it.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;
    /**
     * In-memory copy of the last status, kept in step with the persisted value by setStatus and
     * sent as an extra by broadcastError.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL and never cleared, so for the rest of this service instance LOAD reports
     * CANCELLED_LOADING and EXPAND reports CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives this service instance and is shared by every caller in the
     * process; LOAD and EXPAND replace it, while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file opens, is fresh enough and reads. The status left behind tells
     * which case happened. If storage reports cancelled, the status stays as the caller set it; if
     * it reports failed, the status becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long MAX_AGE_MILLISECS) {

        Playlist playlist = null;

        Context context = this;
        storage = new PlaylistStorage();
        if (storage != null) {

            try {
                // The time is read before load runs, so the age is measured from the start of the
                // load. For example, with a max age of 86400000 and a stored timestamp 90000000 ms
                // before that moment, the age is 90000000, which exceeds the limit, so the status
                // becomes STALE and null is returned.
                long current_time_millisecs = System.currentTimeMillis();
                storage.load(context, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long timestamp_age_millisecs = current_time_millisecs - storage.timestamp;
                    // A max age of zero or less turns the freshness check off; a negative age
                    // means the stored timestamp is later than now, and it is treated as stale
                    // too.
                    if (MAX_AGE_MILLISECS > 0) {
                        if (timestamp_age_millisecs < 0 || timestamp_age_millisecs > MAX_AGE_MILLISECS) {
                            setStatus(PlaylistStatus.STALE);
                            return playlist;
                        }
                    }

                    // The playlist is read only after the freshness check has passed.
                    playlist = storage.getPlaylist(context);
                    setStatus(PlaylistStatus.FRESH);
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException fileNotFound) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to report NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the status name that setStatus stores under STATUS in the same preferences file and
     * turns it back into the enum with valueOf; when nothing is stored it returns UNKNOWN. It
     * needs only a ContextWrapper, so an activity can call it without a reference to the service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences =
                contextWrapper.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                String strStatus = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                return PlaylistStatus.valueOf(strStatus);
            }
        }

        return status;
    }

    /**
     * Replaces the shared playlist that EXPAND and SAVE read; after a null here, the next EXPAND
     * reports ERROR_EXPANDING and the next SAVE reports ERROR_SAVING.
     */
    static void setCurrentPlaylist(Playlist otherPlayList) {
        currentPlaylist = otherPlayList;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save all fall through to
     * the ERROR_SAVING broadcast at the end; a cancelled save reports the same status but returns
     * early. Only a finished, uncancelled save sets SAVED and broadcasts PLAYLIST_SAVED with the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {
            // SAVING is set before the new storage reaches the field, so onDestroy, which skips
            // cancelling storage while the status is SAVING, does not mark this write cancelled.
            setStatus(PlaylistStatus.SAVING);
            storage = new PlaylistStorage(playlist);
            if (storage == null) {
                return;
            }

            try {
                storage.save(this, filename);
                if (storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }

                setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();
                broadcast.setAction("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcast);

                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // IF we reach this,
        //      then something went wrong, else the write would have returned -- successfully
        //      notify listeners of the error
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes the preferences synchronously, so once this returns, a readStatus call from
     * another component sees the new value.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        // also store the status locally (using SharedPreferences) so that other components can query it
        SharedPreferences preferences =
                getSharedPreferences("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                preferencesEditor.putString("STATUS", status.name());
                preferencesEditor.commit();
            }
        }

    }

    /**
     * Sends the current status field, so each caller sets the failure or cancellation status
     * first; the filename and playlist id extras are added only when they are non-null.
     */
    private void broadcastError(String errorFilename, String errorPlaylistId) {

        Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (errorFilename != null) {
            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", errorFilename);
        }
        if (errorPlaylistId != null) {
            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", errorPlaylistId);
        }

        sendBroadcast(broadcast);
    }


    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }
    /**
     * EXPANDING also counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {

        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return
                currentStatus == PlaylistStatus.LOADING ||
                        currentStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving here; an EXPAND that carries SAVE_AFTER_EXPANDING ends by
     * calling savePlaylist.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return
                currentStatus == PlaylistStatus.SAVING ||
                        currentStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a running or pending load and a running or pending expansion, but leaves storage
     * alone while the status is SAVING.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING) {
            if (storage != null && (storage.isRunning() || storage.isPending())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread one intent at a time in arrival order, so LOAD, EXPAND and SAVE
     * never overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.action.LOAD".equals(action)) {

                // LOADING is persisted before the filename check, so isLoading turns true as soon
                // as handling starts.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // 86400000 ms is 24 hours; a caller can pass 0 or less to accept a playlist of any
                // age.
                long MAX_AGE_MILLISECS = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, MAX_AGE_MILLISECS);
                // Cancellation overrides any result: the flag from a CANCEL, a storage marked
                // cancelled, or an expander left cancelled by an earlier EXPAND all discard the
                // loaded playlist and report CANCELLED_LOADING.
                if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);

                } else if (playlist != null) {

                    if (playlist != null) {
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The shared playlist is set before the broadcast goes out, so a receiver
                        // that calls getCurrentPlaylist gets the new one.
                        setCurrentPlaylist(playlist);
                        broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
                    }
                } else {
                    // Reached when loadPlaylist returned null without a cancellation; the status
                    // extra carries the value it set, such as STALE, NOT_FOUND or ERROR_LOADING,
                    // so receivers can tell a stale file from a missing one.
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                    broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcast);
                }

            } else if ("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.action.EXPAND".equals(action)) {

                // EXPAND starts from the current playlist's id, name, description and tracks and
                // adds tracks built from four string-array resources.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                String playlistId;

                Playlist existingPlaylist = getCurrentPlaylist();
                if (existingPlaylist != null) {

                    playlistId = existingPlaylist.getId();

                    // A missing resource id extra defaults to 0.
                    int filesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int  descriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int  trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    boolean shouldSave = false;
                    String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // A save is requested only for a non-empty filename; a null filename still
                    // passes this test, and savePlaylist then reports it as ERROR_SAVING.
                    if (!"".equals(filename)) {
                        shouldSave = intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL that arrived before this intent was handled skips building
                    // altogether.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, existingPlaylist.getId());

                    } else if (existingPlaylist != null) {

                        Resources resources = getResources();
                        if (resources != null) {

                            // The builder is given the existing id and name, then receives the old
                            // description and tracks before addTracks is given the four resource
                            // arrays.
                            expander = new PlaylistBuilder(existingPlaylist.getId(), existingPlaylist.getName());
                            if (expander != null) {

                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                playlist = expander.setDescription(existingPlaylist.getDescription())
                                        .setTracks(existingPlaylist.getTracks())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // This is checked first so that a cancellation already broadcast above is not
                    // reported a second time.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    } else if (expander != null && expander.isCancelled()) {
                        // The expander can be cancelled from the main thread, by CANCEL or
                        // onDestroy, while build runs.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the current one before the broadcast,
                            // and the id sent is taken from the new playlist.
                            setCurrentPlaylist(playlist);
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcast);
                        }

                        // The save runs after PLAYLIST_EXPANDED is sent, so receivers see the
                        // expansion before PLAYLIST_SAVED or the error broadcast, and savePlaylist
                        // moves the status on from EXPANDED.
                        if (shouldSave) {
                            savePlaylist(playlist, filename);
                        }

                    } else {
                        // Reached when no resources or builder gave a playlist.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                }
                else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist sets SAVING again only when its inputs are valid; setting it here
                // means the status reads SAVING even when it then fails straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // Saves whatever playlist is current, possibly null, which savePlaylist reports as
                // ERROR_SAVING.
                savePlaylist(getCurrentPlaylist(), filename);

            } else if ("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued for onHandleIntent, so a
     * CANCEL takes effect while an earlier intent is still being handled. It sets the flag, marks
     * the current storage and expander cancelled, and stops the service; super still queues the
     * CANCEL intent, which then does nothing in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145627.PlaylistManager.action.CANCEL".equals(action)) {

                this.cancelled = true;

                if (this.storage != null) {
                    this.storage.state = TaskState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // stopSelf with no start id stops the service even if other intents are still
                // queued.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
