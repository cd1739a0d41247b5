/*
 * Runs playlist load, expand and save requests as an Android IntentService, handling queued
 * intents one at a time on a worker thread and reporting results through broadcasts. A load reads
 * a stored playlist through PlaylistStorage, rejects it if it is older than a maximum age, and on
 * success makes it the static current playlist. An expand rebuilds that current playlist with
 * PlaylistBuilder, adding tracks from four string-array resources, and can save the result
 * afterwards; a save writes the current playlist. Every status change goes both to a field and to
 * private SharedPreferences, so static helpers can query progress from any context. A cancel is
 * acted on in onStartCommand on the main thread.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.CyleRia.AghaniWarda.PlaylistStatus.*;

/**
 * Within one instance, IntentService never runs two onHandleIntent calls at once, so load, expand
 * and save do not overlap; onStartCommand and onDestroy run on the main thread and can touch the
 * same fields while the worker is busy.
 */
public class Audio145688_PlaylistManager extends IntentService {

    /**
     * Static, so the playlist outlives any single service instance. Load and expand replace it,
     * expand and save read it, and callers can read or preset it through the static accessors.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a cancel intent in onStartCommand; volatile because the worker thread reads it
     * in onHandleIntent.
     */
    private volatile boolean cancelled;
    /**
     * Builder from the latest expand. It is kept in a field so a cancel or onDestroy on the main
     * thread can cancel it while the worker thread is building.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Storage task from the latest load or save, replaced on each one. The main thread reaches it
     * through this field to mark it cancelled.
     */
    private volatile PlaylistStorage playlistStorage;
    /**
     * Last value passed to setStatus in this instance. Error and not-loaded broadcasts copy its
     * name, and onDestroy reads it to leave a save in progress alone.
     */
    private volatile PlaylistStatus status = UNKNOWN;

    public Audio145688_PlaylistManager() {
        super("Audio145688_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the persisted status rather than the instance field, so a caller needs no service
     * instance. Returns UNKNOWN while the preference file has no status key. setStatus stores only
     * enum names, which valueOf maps back.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME_FOR_STATUS, MODE_PRIVATE);
        if (preferences != null && preferences.contains(STATUS_KEY)) {
            String savedStatusName = preferences.getString(STATUS_KEY, UNKNOWN.name());
            status = PlaylistStatus.valueOf(savedStatusName);
        }

        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving. For example, a stored
     * EXPANDING makes isExpanding, isLoading and isSaving all true, while a stored STALE makes all
     * three false.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == LOADING || status == EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == SAVING || status == EXPANDING;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * Sends BROADCAST_ERROR with the current status name, which is how receivers tell causes
     * apart, such as CANCELLED_LOADING versus ERROR_LOADING, so callers set the status first.
     * Filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            errorIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorIntent);
    }

    /**
     * Returns the stored playlist only when the load neither fails nor is cancelled and the age
     * check passes; every other path returns null. The reason is left in status as NOT_FOUND,
     * STALE or ERROR_LOADING, or left unchanged when the storage task was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeInMilliSecs) {
        Playlist playlist = null;
        playlistStorage = new PlaylistStorage();

        if (playlistStorage != null) {
            try {
                // The time is read before load, so the load's own duration is not counted in the
                // file's age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);

                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    // Example with the one-day default of 86400000 ms: a file stamped 30 hours
                    // earlier (108000000 ms) is STALE, and one stamped 2 hours earlier is FRESH. A
                    // timestamp later than now gives a negative age, which is STALE unless the max
                    // age is zero or below.
                    long fileAge = now - playlistStorage.timestamp;

                    // A non-positive max age accepts the stored playlist regardless of its age
                    if (maxPlaylistAgeInMilliSecs <= 0L || fileAge >= 0L && fileAge <= maxPlaylistAgeInMilliSecs) {
                        playlist = playlistStorage.getPlaylist(this);
                        setStatus(FRESH);
                    }

                    else {
                        setStatus(STALE);
                    }
                }

                else if (playlistStorage.isFailed()) {
                    setStatus(ERROR_LOADING);
                }
            }

            catch (FileNotFoundException e) {
                setStatus(NOT_FOUND);
            }

            catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Needs a non-null playlist and a non-empty filename. If either is missing, or save throws
     * IOException, control falls through to ERROR_SAVING and an error broadcast. A cancelled save
     * is also reported as ERROR_SAVING, not as a cancelled status.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // While status is SAVING, onDestroy does not mark the storage task cancelled.
            setStatus(SAVING);
            playlistStorage = new PlaylistStorage(playlist);

            if (playlistStorage == null) {
                return;
            }

            try {
                playlistStorage.save(this, filename);
                if (playlistStorage.isCancelled()) {
                    setStatus(ERROR_SAVING);
                    broadcastError(filename, null);
                    return;
                }
                // The status is set before the broadcast, so receivers calling getStatus already
                // see SAVED.
                setStatus(SAVED);
                Intent saveSuccessIntent = new Intent();
                saveSuccessIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                saveSuccessIntent.addCategory(Intent.CATEGORY_DEFAULT);
                saveSuccessIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(saveSuccessIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously on the calling thread, so once this returns, getStatus from
     * another component sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences(PREF_NAME_FOR_STATUS, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString(STATUS_KEY, status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running storage task is flagged by setting its state field directly, but
        // only when the service is not in SAVING.
        if (status != SAVING && playlistStorage != null) {
            if (playlistStorage.isPending() || playlistStorage.isRunning()) {
                playlistStorage.state = TaskState.CANCELLED;
            }
        }

        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(LOADING);
                String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing max-age extra defaults to one day. Passing 0 or a negative value
                // disables the age check in loadPlaylist.
                long maxPlaylistAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_A_DAY);

                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    Playlist loadedPlaylist = loadPlaylist(playlistFilename, maxPlaylistAgeInMilliSecs);

                    // Checked after the load, so a cancel that lands just after a successful load
                    // still discards the playlist and reports CANCELLED_LOADING. The builder field
                    // may remain from an earlier expand in this instance.
                    if (cancelled || (playlistStorage != null && playlistStorage.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(CANCELLED_LOADING);
                        broadcastError(playlistFilename, null);
                    }

                    else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent loadedPlaylistIntent = new Intent();
                            loadedPlaylistIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast, so receivers that call
                            // getCurrentPlaylist on receipt get the new playlist.
                            currentPlaylist = loadedPlaylist;
                            loadedPlaylistIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                            sendBroadcast(loadedPlaylistIntent);
                        }
                    }

                    else {
                        // Reached when loadPlaylist returned null without any cancellation; unlike
                        // the error broadcast, this one always carries the filename.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is NOT_FOUND, STALE or ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                        sendBroadcast(notLoadedIntent);
                    }
                }

                else {
                    // A null or empty filename skips loading entirely.
                    setStatus(ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                // Expand works on the static current playlist. With none set, it ends in
                // ERROR_EXPANDING with an error broadcast that carries only the status.
                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Absent resource ids default to 0 and are passed to getStringArray unchanged.
                    int resourceIdForFilenames = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resourceIdForTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resourceIdForDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resourceIdForTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean isSaveAfterExpanding = false;

                    // A null filename also passes this test, so the flag is read. savePlaylist
                    // then rejects the null name with ERROR_SAVING. Only an empty filename rules
                    // out saving.
                    if (!"".equals(playlistFilename)) {
                        isSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel seen before building is reported at once. Nulling the playlist and
                    // setting CANCELLED_EXPANDING make the result chain below skip further
                    // reports.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }

                    else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // The new builder keeps the old id and name; the old description and
                            // tracks are set on it before addTracks receives the four resource
                            // arrays.
                            playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());

                            if (playlistExpander != null) {
                                String[] filenames = resources.getStringArray(resourceIdForFilenames);
                                String[] titles = resources.getStringArray(resourceIdForTitles);
                                String[] descriptions = resources.getStringArray(resourceIdForDescriptions);
                                String[] trackTypes = resources.getStringArray(resourceIdForTrackTypes);
                                playlist = playlistExpander.setDescription(playlist.getDescription())
                                        .setTracks(playlist.getTracks()).addTracks(filenames, titles, descriptions, trackTypes)
                                        .build();
                            }

                            else {
                                playlist = null;
                            }
                        }

                        else {
                            playlist = null;
                        }
                    }

                    else {
                        playlist = null;
                    }

                    // The result chain checks, in order: an early cancel already reported, a
                    // cancel that reached the builder during build, a built playlist, and
                    // otherwise an error.
                    if (status == CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    }

                    else if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    else if (playlist != null) {
                        setStatus(EXPANDED);

                        if (playlist != null) {
                            Intent expandedPlaylistIntent = new Intent();
                            expandedPlaylistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            expandedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, as with load, so receivers read the
                            // expanded playlist.
                            currentPlaylist = playlist;
                            expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expandedPlaylistIntent);
                        }

                        // The save sends its own saved or error broadcast after the expanded one.
                        // Status moves from EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                        if (isSaveAfterExpanding) {
                            savePlaylist(playlist, playlistFilename);
                        }
                    }

                    else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

                else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if (ACTION_SAVE.equals(action)) {
                // Saves the static current playlist. A null playlist or a missing filename moves
                // status straight from SAVING to ERROR_SAVING.
                setStatus(SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }

            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (playlistStorage != null) {
                    playlistStorage.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Action and broadcast names embed this class's numbered segment; the extra keys below do not.
     */
    static final String ACTION_CANCEL = "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.action.CANCEL";
    static final String ACTION_EXPAND = "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.action.EXPAND";
    static final String ACTION_LOAD = "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.action.SAVE";
    static final String BROADCAST_ERROR = "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_LOADED =
            "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED =
            "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_FILENAME = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS";
    static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * 24 × 60 × 60 × 1000 = 86400000 ms, the default max age for a load.
     */
    static final long MILLISECS_IN_A_DAY = 86400000L;
    /**
     * Preference file that holds only the persisted status, under STATUS_KEY.
     */
    static final String PREF_NAME_FOR_STATUS = "com.CyleRia.AghaniWarda.Audio145688.PlaylistManager";
    static final String STATUS_KEY = "STATUS";
}
