/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and keeps the result in a static current playlist read through getCurrentPlaylist. Each step
 * records a PlaylistStatus in a field and in SharedPreferences, which the static helpers read
 * back, and each outcome goes out as a broadcast carrying the filename, playlist id or status.
 * Loading reads a PlaylistStorage and rejects data past a maximum age; expanding appends tracks
 * from string-array resources through a PlaylistBuilder and may then save. A cancel intent is
 * caught in onStartCommand on the main thread, which marks the running task cancelled.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145776_PlaylistManager extends IntentService {
	
	// Intent-related constants
	private static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILENAME = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_STATUS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS";
	private static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Actions are matched by exact string equality in onHandleIntent and onStartCommand, so a
	 * caller's intent must carry one of these strings as its action.
	 */
	private static final String ACTION_LOAD = "com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.action.CANCEL";

    /**
     * Holds the storage task of the latest load or save, and each of those operations replaces it.
     * It is volatile because onStartCommand and onDestroy run on the main thread and set its state
     * while the worker thread may still be using it.
     */
    private volatile PlaylistStorage store;
    /**
     * Builder of the latest expand. It stays set after that expand ends, and the load branch
     * checks it for cancellation as well.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Mirrors the persisted status. broadcastError and the not-loaded broadcast read this field,
     * so each caller sets it before sending.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent in onStartCommand. Nothing in this class clears it, so it stays
     * true for the rest of this service instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives each service instance. A load or expand replaces it, and expand and
     * save read it as their input.
     */
    private static Playlist pl;

    /**
     * Returns UNKNOWN when no entry has been written yet. Otherwise the stored text must be a
     * PlaylistStatus constant name, as setStatus writes it, because valueOf throws
     * IllegalArgumentException for any other name.
     */
    static PlaylistStatus readStatus(ContextWrapper making_context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = making_context.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager", 0);
        if (settings != null) {
            if (settings.contains("STATUS"))
                status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Answers from the persisted status, which is the last step recorded by setStatus and not
     * whether a worker is running. For example, after a load ends with FRESH this returns false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper making_context) {
        PlaylistStatus last_status = readStatus(making_context);
        return last_status == PlaylistStatus.LOADING || last_status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper making_context) {
        PlaylistStatus last_status = readStatus(making_context);
        return last_status == PlaylistStatus.EXPANDING;
    }

    /**
     * Also true during an expand, because an expand can end in a save when asked to.
     */
    static boolean isSavingOrExpanding(ContextWrapper making_context) {
        PlaylistStatus last_status = readStatus(making_context);
        return last_status == PlaylistStatus.SAVING || last_status == PlaylistStatus.EXPANDING;
    }

    /**
     * Sets the playlist that the next expand or save works on. With null, either one ends in an
     * error broadcast.
     */
    static void setCurrentPlaylist(Playlist p) {
        pl = p;
    }

    static Playlist getCurrentPlaylist() {
        return pl;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio145776_PlaylistManager() {
        super(Audio145776_PlaylistManager.class.getSimpleName());
    }

    /**
     * Returns the stored playlist only when the store neither failed nor was cancelled and its age
     * passes the check. Every other path returns null and leaves the reason in status.
     * FileNotFoundException is caught before IOException because it is a subclass of it, so a
     * missing file gives NOT_FOUND instead of ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist ret = null;
        store = new PlaylistStorage();
        if (store != null) {
            try {
                // The time is taken before load, so the age does not include the time spent
                // reading.
                long now = System.currentTimeMillis();
                store.load(Audio145776_PlaylistManager.this, filename);
                // A cancelled or failed store gives null. A failed one sets ERROR_LOADING; a
                // cancelled one leaves the status at LOADING for the caller to report.
                if (store.isCancelled() || store.isFailed()) {
                    if (store.isFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else {
                    long store_age = now - store.timestamp;
                    // With the default limit of 86,400,000 ms and a timestamp 25 hours old, the
                    // age is 90,000,000 ms and the status becomes STALE. A negative age, meaning a
                    // timestamp in the future, is also STALE. A limit of zero or less skips the
                    // check.
                    if (max_age_millisecs > 0 && (store_age < 0 || store_age > max_age_millisecs))
                            setStatus(PlaylistStatus.STALE);
                    else {
                        ret = store.getPlaylist(Audio145776_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return ret;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING before any storage is
     * used. A save that ends cancelled is reported as ERROR_SAVING rather than as a cancel status.
     * On success it sets SAVED and sends PLAYLIST_SAVED with the filename.
     */
    private void savePlaylist(Playlist p, String filename) {
        if (p == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is set here as well because the expand branch calls this method right after
            // EXPANDED. onDestroy relies on SAVING to leave this store uncancelled.
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStorage(p);
            if (store == null) {

            }
            else {
                try {
                    store.save(Audio145776_PlaylistManager.this, filename);
                    if (store.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                    } else {
                        setStatus(PlaylistStatus.SAVED);
                        Intent saved = new Intent();
                        saved.setAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        saved.addCategory(Intent.CATEGORY_DEFAULT);
                        saved.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(saved);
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
     * commit writes synchronously, so the new value is already stored when any broadcast that
     * follows is sent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager", 0);
        if (settings != null) {
            SharedPreferences.Editor settings_editor = settings.edit();
            if (settings_editor != null) {
                settings_editor.putString("STATUS", status.name());
                settings_editor.commit();
            }
        }
    }

    /**
     * Sends the current status field, so callers must call setStatus first. The filename and
     * playlist id are added only when non-null, so receivers must treat both as optional.
     */
    private void broadcastError(String filename, String playlist_id) {
        Intent resp = new Intent();
        resp.setAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.ERROR");
        resp.addCategory(Intent.CATEGORY_DEFAULT);
        resp.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            resp.putExtra(EXTRA_FILENAME, filename);
        if (playlist_id != null)
            resp.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        sendBroadcast(resp);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * While status is SAVING the store is left alone. Otherwise a pending or running store is
     * marked cancelled. A pending or running builder is cancelled in both cases.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning())
                    store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time in arrival order, and
     * dispatches on the action. A null intent does nothing.
     */
    @Override
    protected void onHandleIntent(Intent i) {
        if (i != null) {
            String action = i.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is set before the filename check, so isLoadingOrExpanding reports true
                // for the whole step.
                setStatus(PlaylistStatus.LOADING);
                String filename = i.getStringExtra(EXTRA_FILENAME);
                // The default limit is 24 × 60 × 60 × 1000 = 86,400,000 ms.
                long max_age_millisecs = i.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24L * 60L * 60L * 1000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist p = loadPlaylist(filename, max_age_millisecs);
                    // A cancel that arrived during the load wins over the result: even a playlist
                    // that was read is dropped, and CANCELLED_LOADING is broadcast.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (p != null) {
                            if (p != null) {
                                Intent loaded = new Intent();
                                loaded.setAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before the broadcast, so a receiver
                                // that calls getCurrentPlaylist gets the new one.
                                pl = p;
                                loaded.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(loaded);
                            }
                        }
                        else {
                            Intent loaded = new Intent();
                            loaded.setAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            loaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here tells why nothing was loaded: NOT_FOUND, STALE,
                            // or ERROR_LOADING.
                            loaded.putExtra(EXTRA_STATUS, status.name());
                            loaded.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loaded);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = Audio145776_PlaylistManager.getCurrentPlaylist();
                if (p == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    String playlist_id = p.getId();
                    // Each id defaults to 0 when its extra is missing. Each must name a
                    // string-array resource, because getStringArray throws
                    // Resources.NotFoundException for an id it cannot find.
                    int files_res_id = i.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = i.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = i.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = i.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String save_filename = i.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns off saving even when the flag is true. A missing
                    // (null) filename still reads the flag, and a true flag then makes
                    // savePlaylist report ERROR_SAVING.
                    boolean save_after_expanding = "".equals(save_filename) ? false : i.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist p2 = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                    } else if (p != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The result keeps the current playlist's id and name and copies its
                            // description and tracks. Tracks built from the four arrays are then
                            // appended.
                            expander = new PlaylistBuilder(p.getId(), p.getName());
                            if (expander != null) {
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(descriptions_res_id);
                                String[] track_types = res.getStringArray(track_types_res_id);
                                p2 = expander
                                        .setDescription(p.getDescription()).setTracks(p.getTracks()).addTracks(files, titles, descriptions, track_types).build();
                            }
                        }
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (p2 != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (p2 != null) {
                            Intent expanded = new Intent();
                            expanded.setAction("com.CyleRia.AghaniWarda.Audio145776.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the static one before the broadcast,
                            // so the id sent matches getCurrentPlaylist.
                            pl = p2;
                            expanded.putExtra(EXTRA_PLAYLIST_ID, p2.getId());
                            sendBroadcast(expanded);
                        }
                        // Save to a file if requested to do so
                        if (save_after_expanding)
                            savePlaylist(p2, save_filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // A null current playlist or a missing filename makes savePlaylist end in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), i.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {

            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before IntentService queues it, so a cancel
     * reaches the task already running on the worker. stopSelf asks the system to stop the
     * service, which leads to onDestroy. The cancel intent is still passed to super and queued,
     * and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        if (i == null) {

        } else {
            String action = i.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (store != null)
                    store.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(i, flags, startId);
    }

}
