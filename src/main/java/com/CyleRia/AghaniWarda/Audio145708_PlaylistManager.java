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
 * Handles playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker
 * thread. Each outcome is reported as a broadcast whose action uses this class's Audio145708
 * prefix. CANCEL is acted on in onStartCommand instead.
 */
public class Audio145708_PlaylistManager extends IntentService {
    /**
     * An IntentService must always have a constructor that calls the super constructor.
     * The string supplied to the super constructor is used to give a name to the
     * IntentService's background thread.
     */

    private volatile boolean cancelled;
    /**
     * Written on the worker thread and read by onDestroy and onStartCommand on the main thread,
     * hence volatile. Each load or save replaces it with a new instance.
     */
    private volatile PlaylistStorage loader;
    private volatile PlaylistBuilder expander;

    /**
     * Holds the last value passed to setStatus. broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast read it, so the status must be set before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Static, so it outlives this service instance and is shared by all requests in the process.
     * LOAD and a successful EXPAND replace it; EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Audio145708_PlaylistManager() {
        super("Audio145708_PlaylistManager");
    }

    // Retrieves the stored playlist status from Shared Preferences
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        // Used to read and write status to Shared Preferences
        SharedPreferences mPrefs = null;

        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;

        // Reads the preferences file that setStatus writes, so components outside the service can
        // poll the status. The name is per class, so the Audio145707 manager keeps its own status.
        // Returns UNKNOWN until something has been stored.
        mPrefs = wrapper.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager", Context.MODE_PRIVATE);

        if (mPrefs != null && mPrefs.contains("STATUS")) {
            // Enum.valueOf throws IllegalArgumentException for an unknown name, so the stored
            // string must be a PlaylistStatus constant name, as setStatus writes it.
            playlistStatus = PlaylistStatus.valueOf(mPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return playlistStatus;
    }

    // Sets the playlist status, in a member variable and in Shared Preferences
    private void setStatus(PlaylistStatus playlistStatus) {
        // Used to read and write status to Shared Preferences
        SharedPreferences mPrefs = null;

        // Sets the current status
        status = playlistStatus;

        // Shared preferences are virtually a slice of the disk where you can store files.
        // Use a special file name, so we can store our prefs.
        mPrefs = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager", Context.MODE_PRIVATE);

        // commit() writes synchronously, so readStatus in another component sees the new value as
        // soon as setStatus returns.
        if (mPrefs != null) {
            // get access to the file editor
            SharedPreferences.Editor editor = mPrefs.edit();

            // Only if we can access the file editor, we write the new status.
            if (editor != null) {
                // Updates the stored preference for playlist status
                editor.putString("STATUS", playlistStatus.name());

                // Writes to the file
                editor.commit();
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        if (readStatus(wrapper) == PlaylistStatus.EXPANDING)
            return true;

        return false;
    }

    /**
     * These checks use the persisted status rather than the field, so they work without a
     * reference to a running instance.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
            return true;

        return false;
    }

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
            return true;

        return false;
    }

    /**
     * Returns the playlist only if the file loaded and is fresh. Otherwise it returns null and
     * sets STALE, NOT_FOUND or ERROR_LOADING. A load the loader marks cancelled without throwing
     * also returns null but leaves the status as it was; one it marks failed sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Create a new loader
        loader = new PlaylistStorage();

        // We make sure we got the loader!
        if (loader != null) {
            try {
                // Loads the playlist file
                long saveTime = System.currentTimeMillis();
                // saveTime is read before the load, so time spent loading does not count toward
                // the playlist's age.
                loader.load(this, filename);
                // If the load has been cancelled or the task has failed...
                if ((loader.isCancelled() || loader.isFailed())) {
                    // Do not proceed with expansion, return null as playlist!
                    playlist = null;
                    if (loader.isFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Calculate the age of the stored playlist
                    long duration = saveTime - loader.timestamp;

                    // See if this is a cached version and if we are told to be careful with stale playlists
                    if ((maxAge > 0) && ((duration < 0) || (duration > maxAge))) {
                        // Discard the cached version and propagate the stale status
                        playlist = null;
                        // The age check applies only when maxAge > 0, and a negative duration
                        // (timestamp in the future) also counts as stale. With the default
                        // 86400000 ms, a file saved 25 h ago has duration 90000000 ms and is
                        // discarded.
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // We do not print this exception as it is expected.
                this.setStatus(PlaylistStatus.NOT_FOUND);
                // NOT_FOUND lets receivers of PLAYLIST_NOT_LOADED tell an absent file from a read
                // error.
                playlist = null;
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                playlist = null;
            }
        }
        return playlist;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException ends in ERROR_SAVING plus an
     * ERROR broadcast. Replacing loader lets onDestroy see this save.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Checks that there is a playlist to save and a file name to save it to
        boolean ok = ((playlist != null) && (filename != null) && !"".equals(filename)) ;
        if (ok) {
            this.setStatus(PlaylistStatus.SAVING);
            // Create a new loader
            loader = new PlaylistStorage(playlist);
            // We make sure we got the loader!
            if (loader != null) {
                try {
                    // Saves the playlist to the file
                    loader.save(this, filename);
                    ok = !loader.isCancelled();
                    if (ok) {
                        // Change the status to SAVED
                        setStatus(PlaylistStatus.SAVED);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // filename may be null here; the ERROR broadcast then omits FILENAME.
            broadcastError(filename, null);
        }
    }

    /**
     * Always carries the current status, so setStatus must run first to give receivers the reason.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);

        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // While SAVING, the loader is left alone, so destroying the service does not mark a save
        // in progress as cancelled.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null) && (loader.isPending() || loader.isRunning()))
                loader.state = TaskState.CANCELLED;
        }

        // Stops the expander if it is still working
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            // Cancels all the tasks
            expander.cancel();
        }

        super.onDestroy();
        // Destroys the IntentService
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf()}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {


        if (intent != null) {
            final String action = intent.getAction();

            if ("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // Maximum age in ms. The default 86400000 is 24 hours, and zero or less disables
                // the staleness check.
                long timeToLive = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filename == null) || ("".equals(filename))) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, timeToLive);

                    // Cancellation is checked before the result, so a cancelled request reports
                    // CANCELLED_LOADING even if a playlist came back.
                    if ((cancelled) || ((loader != null) && loader.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            // Sends a broadcast about the loaded playlist
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, so receivers can fetch it with
                            // getCurrentPlaylist.
                            currentPlaylist = playlist;
                            // Puts the playlist file name into the Intent
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", this.status.name());
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                return;
            }

            if ("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Works from a snapshot, so a setCurrentPlaylist call during the build does not
                // change what is expanded.
                Playlist current = currentPlaylist;
                if (current != null) {
                    Resources res = null;
                    String playlistId;
                    String filename;
                    int filesResId;
                    int titlesResId;
                    int descriptionsResId;
                    int types;
                    String[] files = null;
                    String[] titles = null;
                    String[] descriptions = null;
                    String[] trackTypes = null;
                    boolean save = false;

                    // Remembers the ID of the playlist being expanded
                    playlistId = current.getId();
                    // All four resource ids must be supplied. The default 0 is not a valid id, and
                    // getStringArray throws Resources.NotFoundException for it.
                    filesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    types = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test. SAVE_AFTER_EXPANDING without a filename
                    // therefore ends in ERROR_SAVING after the EXPANDED broadcast.
                    if ((!"".equals(filename)) && intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false))
                        save = true;

                    Playlist newPlaylist = null;

                    // cancelled is set in onStartCommand and never cleared here. After a CANCEL,
                    // every later LOAD or EXPAND in this instance reports as cancelled.
                    if (cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                    } else if (current != null && (res = getResources()) != null) {
                        expander = new PlaylistBuilder(current.getId(), current.getName());
                        if (expander != null) {
                            files = res.getStringArray(filesResId);
                            titles = res.getStringArray(titlesResId);
                            descriptions = res.getStringArray(descriptionsResId);
                            trackTypes = res.getStringArray(types);
                            newPlaylist = expander.setDescription(current.getDescription()).addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }

                    // A cancel during the build wins over a non-null result, so a cancelled
                    // expansion never replaces the current playlist.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    } else if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // playlistId was taken before building, so the error names the playlist
                        // being expanded.
                        broadcastError(null, playlistId);
                    } else if (newPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Saving runs after the EXPANDED broadcast, so receivers see EXPANDED
                        // before SAVED or ERROR.
                        if (save) {
                            savePlaylist(newPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No playlist is current yet, so the ERROR broadcast carries neither filename
                    // nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                return;
            }

            if ("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.action.SAVE".equals(action)) {
                // Always saves the shared current playlist. The status passes through SAVING even
                // when savePlaylist then rejects the input.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                savePlaylist(getCurrentPlaylist(), filename);
                return;
            }

            // CANCEL was already acted on in onStartCommand; here it is only drained from the
            // queue.
            if ("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.action.CANCEL".equals(action)) {
                return;
            }
        }
    }
    /**
     * implementation of start command in order to cancel when demanded
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Requests reach onHandleIntent one at a time, so a CANCEL queued there would wait
            // behind the work it should stop. It is handled on the main thread here, and super
            // still queues the intent.
            if ("com.CyleRia.AghaniWarda.Audio145708.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping the service leads to onDestroy, which cancels a loader or expander that
                // is still pending or running.
                stopSelf();
            }
        }

        // Tells the OS not to bother trying to re-create it.
        return super.onStartCommand(intent, flags, startId);
    }
}
