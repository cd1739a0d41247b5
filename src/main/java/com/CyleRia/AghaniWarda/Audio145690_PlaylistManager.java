/*
 * Queues playlist load, expand and save requests onto the single worker thread of an Android
 * IntentService and announces each outcome through broadcasts tagged with a status. Loading goes
 * through PlaylistStorage and an age check; a fresh playlist becomes the static current playlist.
 * Expanding copies the current playlist into a PlaylistBuilder, adds tracks named in four
 * string-array resources, and optionally saves the result; saving writes the current playlist.
 * setStatus mirrors each PlaylistStatus into private SharedPreferences, which the static query
 * methods read. Cancel intents are handled on the main thread in onStartCommand, which flags the
 * running task and stops the service.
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
 * onHandleIntent calls run one after another on one worker thread, while onStartCommand and
 * onDestroy run on the main thread and share the volatile fields below with it.
 */
public class Audio145690_PlaylistManager extends IntentService {

    /**
     * Shared by every instance through the static accessors; a load or expand success overwrites
     * it, and expand and save take their input from it.
     */
    private static Playlist currentPlaylist;

    /**
     * Raised by a cancel intent on the main thread and read on the worker thread, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Holds the builder of the most recent expand, so the main thread can cancel it mid-build.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Holds the storage task of the most recent load or save, so the main thread can mark it
     * cancelled.
     */
    private volatile PlaylistStorage playlistStorage;
    /**
     * In-memory copy of the last status set. Broadcasts copy its name, and onDestroy checks it for
     * SAVING.
     */
    private volatile PlaylistStatus status = UNKNOWN;

    public Audio145690_PlaylistManager() {
        super("Audio145690_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Does not need a running instance: it reads the name setStatus committed, and yields UNKNOWN
     * before any status has been stored.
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
     * EXPANDING satisfies isExpanding, isLoading and isSaving at once. For instance, a stored
     * SAVING makes only isSaving true, and a stored LOADING makes only isLoading true.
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
     * Receivers learn the cause only from the status extra, so setStatus must run before this. The
     * filename and id extras appear only when given non-null.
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
     * Produces a playlist only for a load that neither fails nor is cancelled and is young enough;
     * otherwise it returns null. Status is set to NOT_FOUND, STALE or ERROR_LOADING, or left as is
     * when the task was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeInMilliSecs) {
        Playlist playlist = null;
        playlistStorage = new PlaylistStorage();

        if (playlistStorage != null) {
            try {
                // Read before load, so time spent loading does not add to the measured age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);

                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    // For example, with a max age of 3600000 ms (one hour), a file stamped 5400000
                    // ms earlier is STALE and one stamped 600000 ms earlier is FRESH. A negative
                    // age, from a timestamp in the future, fails the check.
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
     * Rejects a null playlist and a null or empty filename with ERROR_SAVING. An IOException from
     * save also falls through to that outcome, and a cancelled save is reported as ERROR_SAVING as
     * well.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Status is SAVING from here until the outcome, which keeps onDestroy from flagging
            // this storage task.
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
                // Set before the success broadcast, so a receiver's getStatus already returns
                // SAVED.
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
     * Writes both the field and the preference. commit completes the write before returning, so
     * static readers see the change right away.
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
        // The storage state is set to CANCELLED directly, except while saving, and only if the
        // task is still pending or running.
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
                // Without the extra, a file older than one day is rejected. A value of 0 or less
                // accepts any age.
                long maxPlaylistAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_A_DAY);

                if (playlistFilename != null && !"".equals(playlistFilename)) {
                    Playlist loadedPlaylist = loadPlaylist(playlistFilename, maxPlaylistAgeInMilliSecs);

                    // Any of three flags makes the load count as cancelled, checked only after the
                    // load returns. A playlist that loaded fine is then dropped and
                    // currentPlaylist stays unchanged.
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
                            // Set before sending, so a receiver calling getCurrentPlaylist sees
                            // the loaded playlist.
                            currentPlaylist = loadedPlaylist;
                            loadedPlaylistIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                            sendBroadcast(loadedPlaylistIntent);
                        }
                    }

                    else {
                        // loadPlaylist returned null with no cancellation flagged. The filename is
                        // always attached here.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries NOT_FOUND, STALE or ERROR_LOADING.
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
                        sendBroadcast(notLoadedIntent);
                    }
                }

                else {
                    // Loading is not attempted for a null or empty filename.
                    setStatus(ERROR_LOADING);
                    broadcastError(playlistFilename, null);
                }
            }

            else if (ACTION_EXPAND.equals(action)) {
                setStatus(EXPANDING);
                // Only the static current playlist can be expanded; without one, the error
                // broadcast below has neither filename nor id.
                Playlist playlist = currentPlaylist;

                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // Missing extras give resource id 0, which is handed to getStringArray as is.
                    int resourceIdForFilenames = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int resourceIdForTitles = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int resourceIdForDescriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int resourceIdForTrackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean isSaveAfterExpanding = false;

                    // Only an empty filename prevents the flag from being read. With a null
                    // filename and the flag true, savePlaylist ends in ERROR_SAVING.
                    if (!"".equals(playlistFilename)) {
                        isSaveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    // A cancel that arrived before building is reported here. The playlist is
                    // nulled, and the status check below keeps it from being reported twice.
                    if (cancelled) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }

                    else if (playlist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Builds a new playlist with the old id and name. The old description
                            // and tracks go in first, then the filename, title, description and
                            // track-type arrays go to addTracks.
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

                    // Order matters here: an early cancel is already reported, then a cancel
                    // during build, then success, and otherwise ERROR_EXPANDING with the id kept
                    // from before the build.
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
                            // The expanded playlist becomes current before the broadcast, so
                            // receivers read it.
                            currentPlaylist = playlist;
                            expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expandedPlaylistIntent);
                        }

                        // Saving runs only after the expanded broadcast and reports separately
                        // through the saved or error broadcast.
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
                // savePlaylist sets SAVING again when its input is valid. With no current playlist
                // or filename, it moves straight to ERROR_SAVING.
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
     * Action and broadcast names carry this class's numbered segment; the extra keys below do not.
     */
    static final String ACTION_CANCEL = "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.action.CANCEL";
    static final String ACTION_EXPAND = "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.action.EXPAND";
    static final String ACTION_LOAD = "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.action.LOAD";
    static final String ACTION_SAVE = "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.action.SAVE";
    static final String BROADCAST_ERROR = "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_LOADED =
            "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED =
            "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager.broadcast.PLAYLIST_SAVED";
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
     * 86400000 = 24 × 60 × 60 × 1000, the default load age limit in milliseconds.
     */
    static final long MILLISECS_IN_A_DAY = 86400000L;
    /**
     * Preference file for this service; it stores the status under STATUS_KEY.
     */
    static final String PREF_NAME_FOR_STATUS = "com.CyleRia.AghaniWarda.Audio145690.PlaylistManager";
    static final String STATUS_KEY = "STATUS";
}
