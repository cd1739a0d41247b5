/*
 * Runs playlist jobs in a background IntentService: loading a stored playlist file, expanding the
 * shared current playlist with tracks from string-array resources, saving it, and cancelling.
 * onHandleIntent takes one queued intent at a time on the worker thread, while onStartCommand sees
 * a cancel on the main thread at once and marks the running storage or builder. Each step records
 * its state through updateStatus, both in a field and in private SharedPreferences, which
 * readStatus and its helpers poll from other components. Results go out as broadcasts. A
 * successful load or expansion replaces the static current playlist that later expand and save
 * jobs read.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145702_PlaylistManager extends IntentService {

    public Audio145702_PlaylistManager() {
        // IntentService uses this name for the worker thread it creates to run onHandleIntent.
        super("Audio145702_PlaylistManager");
    }

    /**
     * Static and shared by every instance; it stays null until a load or expand succeeds or
     * setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the read succeeds and the file is fresh. Otherwise it
     * returns null, with the status set to STALE, NOT_FOUND or ERROR_LOADING. A read that reports
     * cancelled returns null and leaves the status unchanged; one that reports failed sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        // Kept in the field rather than a local, so onStartCommand and onDestroy can mark this
        // read cancelled while it runs and onHandleIntent can test it afterwards.
        storage = new PlaylistStorage();

        if (storage != null) {

            try {

                // Taken before the read, so the time spent loading does not count toward the
                // file's age.
                long currTimestamp = System.currentTimeMillis();

                // A FileNotFoundException from here leads to NOT_FOUND below, and any other
                // IOException leads to ERROR_LOADING.
                storage.load(this, filename);

                if (!storage.isCancelled() && !storage.isFailed()) {

                    // Example: with the one-day default of 86,400,000 ms, a file stamped two hours
                    // earlier gives 7,200,000 and is FRESH, while one stamped 25 hours earlier
                    // gives 90,000,000 and is STALE. When maxAge is positive, a stamp later than
                    // now gives a negative age and is also STALE.
                    long fileAge = currTimestamp - storage.timestamp;

                    // A non-positive max age disables the staleness check
                    if (maxAge <= 0 || (fileAge <= maxAge && fileAge >= 0)) {

                        playlist = storage.getPlaylist(this);

                        updateStatus(PlaylistStatus.FRESH);
                    } else
                        updateStatus(PlaylistStatus.STALE);
                } else if (storage.isFailed()) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException fnfex) {

                updateStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ioex) {

                ioex.printStackTrace();

                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Static, so any component with a context can check progress without binding to the service.
     * It reads what updateStatus last committed and gives UNKNOWN when no status has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = cw.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // updateStatus stores status.name(), so valueOf maps the stored text back to the same
        // constant.
        if (preferences != null && preferences.contains("STATUS"))
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * True only while the stored status is EXPANDING. A finished expansion, including EXPANDED,
     * gives false.
     */
    static boolean isExpanding(ContextWrapper cw) {
        return readStatus(cw) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the preferences once, so both comparisons test the same snapshot.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * When a save follows an expansion, the status passes through EXPANDED first, so this returns
     * false for that short gap.
     */
    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Replaces the playlist for every instance. The load and expand jobs call this before they
     * broadcast, so receivers find the new playlist already in place.
     */
    static void setCurrentPlaylist(Playlist playlist) {

        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to filename. Success gives SAVED and a broadcast with the filename. A
     * null playlist, a null or empty filename, a cancelled write or an IOException each end in
     * ERROR_SAVING through broadcastError.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist != null && filename != null && !"".equals(filename)) {

            // Set again even when the save action has already set it, because the expand job calls
            // this method straight from EXPANDED.
            updateStatus(PlaylistStatus.SAVING);

            // Create playlist storage
            storage = new PlaylistStorage(playlist);

            if (storage != null) {

                try {

                    // storage is the shared field, so a cancel that arrives during the write shows
                    // up in isCancelled just after. onDestroy, however, leaves a save alone while
                    // the status is SAVING.
                    storage.save(this, filename);
                    if (storage.isCancelled()) {
                        // A cancelled save is reported as ERROR_SAVING. No separate
                        // cancelled-saving status is used here.
                        updateStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                        return;
                    }

                    updateStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction(ACTION_NOTIFY_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);

                    // Returning here skips the shared failure ending below, which every other path
                    // reaches.
                    return;

                } catch (IOException ioex) {

                    ioex.printStackTrace();
                }
            }
        }

        // Reached on invalid input or an IOException. broadcastError adds no filename extra when
        // filename is null.
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Keeps the status in two places: the field, which broadcastError and onDestroy read within
     * this instance, and the preference, which readStatus reads from other components.
     */
    private void updateStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit writes synchronously before it returns, so a later readStatus, and any
                // receiver of a broadcast sent after this, sees the new status.
                editor.commit();
            }
        }
    }

    /**
     * Callers set the status through updateStatus just before this, so the STATUS extra tells
     * receivers which failure or cancellation happened. The filename and id are added only when
     * they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(ACTION_NOTIFY_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // A save is left to finish when the service is destroyed. A pending or running load is
        // marked cancelled by writing its state directly.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning()))
            storage.state = TaskState.CANCELLED;

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * Picks a job from the intent's action. Each job stores an in-progress status first, so
     * pollers see it while the job runs on the worker thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD_PLAYLIST.equals(action)) {

                Playlist loadedPlaylist = null;

                updateStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the age limit is DateUtils.DAY_IN_MILLIS, one day.
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, DEFAULT_PLAYLIST_MAX_AGE_MILLISECONDS);

                // A missing or empty filename is rejected before any read, so it produces an ERROR
                // broadcast rather than NOT_LOADED.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

                    loadedPlaylist = loadPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked before the result, so any loaded playlist is then
                    // dropped. Three things count: the flag set by onStartCommand, a cancelled
                    // read, or a builder cancelled during an earlier expand in this instance.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent notifyPlaylistLoadedIntent = new Intent();
                            notifyPlaylistLoadedIntent.setAction(ACTION_NOTIFY_PLAYLIST_LOADED);
                            notifyPlaylistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is set before the broadcast goes out, so a
                            // receiver that calls getCurrentPlaylist sees the new one.
                            setCurrentPlaylist(loadedPlaylist);
                            notifyPlaylistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(notifyPlaylistLoadedIntent);
                        }
                    } else {
                        Intent notifyPlaylistNotLoadedIntent = new Intent();
                        notifyPlaylistNotLoadedIntent.setAction(ACTION_NOTIFY_PLAYLIST_NOT_LOADED);
                        notifyPlaylistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries whatever loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers can tell an old file from a missing or
                        // unreadable one.
                        notifyPlaylistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notifyPlaylistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notifyPlaylistNotLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {

                Playlist expandedPlaylist = null;

                // Stored before any check, so pollers see the job even when it fails at once.
                updateStatus(PlaylistStatus.EXPANDING);

                // Works on whatever a previous load or expand left in the shared playlist. With
                // none, the job ends in ERROR_EXPANDING with no playlist id.
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;

                if (playlist != null) {

                    playlistId = playlist.getId();

                    // All four extras must name string-array resources. A missing extra gives 0,
                    // which is not a resource id.
                    int stringsFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int stringsTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int stringsDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int stringsTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // The save flag is read only when the filename is not the empty string.
                    // savePlaylist still rejects a null filename with ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) ? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;

                    // A cancel that arrived before this point skips the build. The status test
                    // below keeps this cancellation from being reported twice.
                    if (cancelled) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {

                        Resources resources = getResources();

                        if (resources != null) {

                            // Create PlaylistBuilder
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getName());

                            // The builder is kept in the field so a cancel handled on the main
                            // thread can call cancel on it while build runs here.
                            if (expander != null) {

                                // Retrieve arrays
                                String[] stringsFiles = resources.getStringArray(stringsFilesResId);
                                String[] stringsTitles = resources.getStringArray(stringsTitlesResId);
                                String[] stringsDescriptions = resources.getStringArray(stringsDescriptionsResId);
                                // The builder is given the playlist's id, name, description and
                                // current tracks before the four resource arrays are added.
                                String[] stringsTrackTypes = resources.getStringArray(stringsTrackTypesResId);

                                // Expand playlist
                                expandedPlaylist = expander
                                        .setDescription(playlist.getDescription())
                                        .setTracks(playlist.getTracks())
                                        .addTracks(stringsFiles, stringsTitles, stringsDescriptions, stringsTrackTypes)
                                        .build();
                            }
                        }
                    }

                    // The outcome is chosen in this order: an earlier cancel, a builder cancelled
                    // during build, a built playlist, and otherwise ERROR_EXPANDING with the
                    // playlist id.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {

                        // EXPANDED is stored before the broadcast and before any save. A save that
                        // follows moves the status on to SAVING, then SAVED or ERROR_SAVING.
                        updateStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {

                            Intent notifyPlaylistExpandedIntent = new Intent();
                            notifyPlaylistExpandedIntent.setAction(ACTION_NOTIFY_PLAYLIST_EXPANDED);
                            notifyPlaylistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, as in the load job, so a later save
                            // action writes the expanded list.
                            setCurrentPlaylist(expandedPlaylist);
                            notifyPlaylistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(notifyPlaylistExpandedIntent);
                        }

                        if (saveAfterExpanding) {
                            // Runs on this same worker thread, so the next queued intent waits
                            // until the save ends.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {

                // Set here and again inside savePlaylist. With no current playlist or no filename,
                // the status moves straight on to ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);

                savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL_CURRENT.equals(action)) {
                // Cancellation is handled in onStartCommand

            }
        }
    }

    /**
     * Runs on the main thread for each start request, before the intent is queued, so a cancel
     * takes effect while another job is still running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_CANCEL_CURRENT.equals(action)) {

                // Set only to true in this class and never cleared. It makes later load and expand
                // jobs in this instance report cancellation.
                cancelled = true;

                if (storage != null)
                    storage.state = TaskState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // Stops the service, which leads to onDestroy. The intent is still passed to super
                // below.
                stopSelf();
            }
        }

        // super queues the intent for onHandleIntent, where a cancel action does nothing more.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * volatile because the worker thread assigns these and the main thread reads them in
     * onStartCommand and onDestroy.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;
    private volatile boolean cancelled;
    /**
     * Mirrors the last status given to updateStatus. It is UNKNOWN until the first job starts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives each service instance and is shared by every caller of the static
     * accessors.
     */
    private static Playlist currentPlaylist;

    /**
     * Used when a load intent carries no max-age extra.
     */
    private static final long DEFAULT_PLAYLIST_MAX_AGE_MILLISECONDS = DateUtils.DAY_IN_MILLIS;

    /**
     * Names the private preference file that holds the STATUS key. updateStatus and readStatus
     * both open it by this name.
     */
    private static final String PREFERENCES_NAME = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager";

    /**
     * The job actions are private, while the cancel and broadcast actions are public for other
     * components.
     */
    private static final String ACTION_LOAD_PLAYLIST = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL_CURRENT = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.action.CANCEL";

    public static final String ACTION_NOTIFY_PLAYLIST_LOADED = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_NOTIFY_PLAYLIST_NOT_LOADED = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_NOTIFY_PLAYLIST_EXPANDED = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_NOTIFY_PLAYLIST_SAVED = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_NOTIFY_PLAYLIST_ERROR = "com.CyleRia.AghaniWarda.Audio145702.PlaylistManager.broadcast.ERROR";

    /**
     * The extra keys have no per-manager part, so both managers in this package use the same keys,
     * unlike their actions.
     */
    public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECONDS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
