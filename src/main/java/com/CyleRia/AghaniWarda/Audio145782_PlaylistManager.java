/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast whose action starts with this class's base name. A LOAD
 * reads a stored playlist, checks its age and caches it in the static currentPlaylist. An EXPAND
 * builds a full playlist from that cached one plus four string-array resources, and may then save
 * it. A SAVE writes the cached playlist to a file. Each status change is committed to shared
 * preferences so other components can poll it, and CANCEL is handled in onStartCommand on the main
 * thread so it reaches a task already running.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145782_PlaylistManager extends IntentService {
	/**
	 * Also names the shared-preferences file that holds the status, so this manager's status is
	 * stored apart from any manager with another base name; the EXTRA_ keys below do not use it.
	 */
	static final String PLAYLIST_MANAGER_BASENAME = "com.CyleRia.AghaniWarda.Audio145782.PlaylistManager";
	static final String BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_BASENAME + ".broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_BASENAME + ".broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_BASENAME + ".broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_BASENAME + ".broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = PLAYLIST_MANAGER_BASENAME + ".broadcast.ERROR";
    static final String ACTION_CANCEL = PLAYLIST_MANAGER_BASENAME + ".action.CANCEL";
	static final String ACTION_EXPAND = PLAYLIST_MANAGER_BASENAME + ".action.EXPAND";
    static final String ACTION_LOAD = PLAYLIST_MANAGER_BASENAME + ".action.LOAD";
    static final String ACTION_SAVE = PLAYLIST_MANAGER_BASENAME + ".action.SAVE";
    static final String EXTRA_STATUS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it outlives the service instance and is shared by all callers in the process;
     * EXPAND takes it as input, and LOAD and EXPAND replace it on success.
     */
    private static Playlist currentPlaylist; // Cached playlist
    /**
     * Volatile because the worker thread assigns these task objects while onStartCommand and
     * onDestroy read them on the main thread to cancel them.
     */
    private volatile PlaylistStorage storage;
    private volatile PlaylistBuilder expander;
    /**
     * Set only by a CANCEL in onStartCommand; LOAD and EXPAND test it after their work to choose a
     * cancelled outcome.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status set; broadcastError and the NOT_LOADED broadcast read it,
     * so setStatus must run before either.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio145782_PlaylistManager() {
        super("Audio145782_PlaylistManager");
    }

    /**
     * Get playlist that was last loaded or expanded.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

	/**
	 * Load stored playlist.
	 *
	 * @param filename Filename of the stored playlist
	 * @return Playlist
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;

        // Load saved playlist
        storage = new PlaylistStorage();
        if (storage != null) {
		    try {
                // Taken before load(), so the age counts from the start of the load.
                long now = System.currentTimeMillis();
			    storage.load(this, filename);
			    // If load() reports cancelled, no status is set here. The caller's LOADING stays
			    // in place and null is returned. A failed load sets ERROR_LOADING.
			    if (!(storage.isCancelled() || storage.isFailed())) {

                    // Check if too old
                    long age = now - storage.timestamp;
                    // A max age of zero or less turns the check off. Example: with the default
                    // 86,400,000 ms and a file stamped 90,000,000 ms before now, the age exceeds
                    // the limit, so STALE is set and null returned; a timestamp later than now
                    // gives a negative age and is also STALE.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {

                        // Read playlist
				        playlist = storage.getPlaylist(this);
				        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (storage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
		    } catch (FileNotFoundException ex) {
			    // This catch must precede the IOException one because FileNotFoundException is its
			    // subclass; a missing file becomes NOT_FOUND instead of ERROR_LOADING.
			    setStatus(PlaylistStatus.NOT_FOUND);
		    } catch (IOException ex) {
			    ex.printStackTrace();
			    setStatus(PlaylistStatus.ERROR_LOADING);
		    }
        }

		return playlist;
	}

    /**
     * Read current playlist status.
     *
     * @return PlaylistStatus
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Returns UNKNOWN when nothing has been committed yet; a stored value must be a constant
        // name as written by setStatus for valueOf to accept it.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PLAYLIST_MANAGER_BASENAME, MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                String s = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(s);
            }
        }

        return status;
    }

    /**
     * Sets current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

	/**
	 * Save playlist to a local store.
	 */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
        // broadcast, which carries the filename only if it is non-null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Save playlist
            storage = new PlaylistStorage(playlist);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // A cancelled save is reported as ERROR_SAVING, not as a cancelled status, and
                    // no SAVED broadcast is sent.
                    if (storage.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                        return;
                    }
                    setStatus(PlaylistStatus.SAVED);
				    sendBroadcast(
						    new Intent().setAction(BROADCAST_PLAYLIST_SAVED)
								    .addCategory(Intent.CATEGORY_DEFAULT)
                                    .putExtra(EXTRA_FILENAME, filename)
				    );
                    return;
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Set current playlist status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // Write current status to shared preferences
        SharedPreferences sp = getSharedPreferences(PLAYLIST_MANAGER_BASENAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("STATUS", status.name());
                // commit writes synchronously, so a readStatus call from another component right
                // after this sees the new value.
                e.commit();
            }
        }
    }

    /**
     * The broadcast carries the current status name, so callers set the error status first;
     * filename and playlist ID are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent()
                .setAction(BROADCAST_ERROR)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Checks if the stored status says a playlist is being expanded.
     *
     * @return boolean
     */
    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the committed preference rather than the status field, so any
        // component with a context can use them without a service instance.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
	public void onCreate() {
		super.onCreate();
	}

    @Override
    public void onDestroy() {
        // A save in progress is left alone so the write is not marked cancelled; a pending or
        // running load, and any active build, are cancelled.
        if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
            storage.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default max age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

				// Check file name
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {

					// Load saved playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Tested before the null check so a cancelled load is reported as
                    // CANCELLED_LOADING rather than NOT_LOADED; the expander here can be one left
                    // from an earlier EXPAND on this instance.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {

                                // Broadcast that playlist has been loaded
                                Intent b = new Intent().setAction(BROADCAST_PLAYLIST_LOADED).addCategory(Intent.CATEGORY_DEFAULT);
                                // Cached before the broadcast goes out, so a receiver calling
                                // getCurrentPlaylist gets the new playlist.
                                currentPlaylist = playlist;
                                b.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(b);
                            }
                        } else {

                            // Broadcast that playlist could not be loaded
                            Intent b = new Intent().setAction(BROADCAST_PLAYLIST_NOT_LOADED).addCategory(Intent.CATEGORY_DEFAULT);
                            // The status says why nothing was loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            b.putExtra(EXTRA_STATUS, status.name());
                            b.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(b);
                        }
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Use current playlist
                Playlist playlist;
                // EXPAND needs an earlier LOAD or setCurrentPlaylist to have filled the cache;
                // with nothing cached it fails at once with ERROR_EXPANDING.
                Playlist expected = currentPlaylist;

                // Check expected playlist
                if (expected == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {

                    // Get expected playlist ID
                    String id = expected.getId();

                    // Get parameters
                    int descRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    // All four array IDs must be supplied; a missing extra defaults to 0, which
                    // getStringArray does not accept as a resource ID.
                    int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving needs both the flag and a non-empty filename; a null filename passes
                    // this test and is then rejected inside savePlaylist.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Check for cancelation
                    if (cancelled) {
                        // Checked before any resources are read, so a CANCEL received by now skips
                        // the build entirely.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, expected.getId());
                        playlist = null;

                    } else if (expected == null) {
                        playlist = null;

                    } else {

                        // Get resources
                        Resources resources = getResources();
                        if (resources == null) {
                            playlist = null;
                        } else {

                            // Expand playlist
                            expander = new PlaylistBuilder(expected.getId(), expected.getName());
                            if (expander == null) {
                                playlist = null;
                            } else {

                                // List of track files
                                String[] files = resources.getStringArray(filesRes);

                                // List of track titles
                                String[] titles = resources.getStringArray(titleRes);

                                // List of track descriptions
                                String[] descriptions = resources.getStringArray(descRes);

                                // List of track types
                                String[] trackTypes = resources.getStringArray(trackTypesRes);

                                // Get full playlist
                                playlist = expander
                                        .setDescription(expected.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // Order matters: the branch above already broadcast its cancellation, the
                    // builder's own cancel flag comes next, and only then is a null playlist
                    // treated as an error.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {

                            // Broadcast that playlist has been expanded
                            Intent b = new Intent().setAction(BROADCAST_PLAYLIST_EXPANDED).addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the cached playlist with the expanded one before
                            // broadcasting, so a later SAVE writes the full playlist.
                            currentPlaylist = playlist;
                            b.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(b);
                        }

                        // Save if indicated
                        if (saveAfterExpanding) {
                            // Runs after the EXPANDED broadcast, so receivers see EXPANDED first
                            // and then SAVED or an error.
                            savePlaylist(playlist, filename);
                        }
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Set here as well so isSavingOrExpanding reports true even when savePlaylist
                // rejects its arguments at once.
                setStatus(PlaylistStatus.SAVING);

                // Get filename
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Save playlist
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Runs on the main thread while onHandleIntent may still be working; the flag and
                // task cancels are what let the worker stop or report a cancelled outcome.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service leads to onDestroy, which cancels any task still pending or
                // running.
                stopSelf();
            }
        }

        // The superclass queues the intent for onHandleIntent, where a CANCEL does nothing
        // further.
        return super.onStartCommand(intent, flags, startId);
    }
}
