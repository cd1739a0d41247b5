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
 * IntentService that loads, expands and saves one shared current playlist on its single worker
 * thread. It reports each outcome by broadcast and keeps its status in private SharedPreferences,
 * so other components can read that status between invocations.
 */
public class Audio145684_PlaylistManager extends IntentService {

    // Constants ...

	    private final static String INTENT_NAMESPACE =
	            "com.CyleRia.AghaniWarda.Audio145684.PlaylistManager.";
	    /**
	     * readStatus and setStatus must both use this file name. Otherwise clients read a status
	     * the service never wrote.
	     */
	    private final static String PREFERENCES_NAMESPACE =
	            "com.CyleRia.AghaniWarda.Audio145684.PlaylistManager";

	    private final static String STATUS_PREF = "STATUS";

	    // Broadcast messages from this service ...
	    private final static String BROADCAST_NAMESPACE = INTENT_NAMESPACE + "broadcast.";

	    private final static String ERROR                = BROADCAST_NAMESPACE + "ERROR";
	    private final static String PLAYLIST_LOADED      = BROADCAST_NAMESPACE + "PLAYLIST_LOADED";
	    private final static String PLAYLIST_NOT_LOADED  = BROADCAST_NAMESPACE + "PLAYLIST_NOT_LOADED";
	    private final static String PLAYLIST_EXPANDED    = BROADCAST_NAMESPACE + "PLAYLIST_EXPANDED";
	    private final static String PLAYLIST_SAVED 	 	 = BROADCAST_NAMESPACE + "PLAYLIST_SAVED";

	    // Actions this service can handle ...
	    private final static String ACTION_NAMESPACE = INTENT_NAMESPACE + "action.";

	    private final static String LOAD	= ACTION_NAMESPACE + "LOAD";
	    private final static String EXPAND	= ACTION_NAMESPACE + "EXPAND";
	    private final static String SAVE	= ACTION_NAMESPACE + "SAVE";
	    private final static String CANCEL	= ACTION_NAMESPACE + "CANCEL";

	    // Extras (parameters) sent with the actions ...
	    private final static String EXTRA_NAMESPACE = "com.CyleRia.AghaniWarda.PlaylistManager.extra.";

	    /**
	     * Extra keys lack the per-class segment that the action and broadcast names carry.
	     */
	    private final static String FILENAME = EXTRA_NAMESPACE + "FILENAME";
	    private final static String STATUS   = EXTRA_NAMESPACE + "STATUS";
	    private final static String PLAYLIST_ID = EXTRA_NAMESPACE + "PLAYLIST_ID";

	    private final static String MAX_AGE_MILLISECS = EXTRA_NAMESPACE + "MAX_AGE_MILLISECS";

	    private final static String FILES_RES_ID        = EXTRA_NAMESPACE + "FILES_RES_ID";
	    private final static String TITLES_RES_ID       = EXTRA_NAMESPACE + "TITLES_RES_ID";
	    private final static String DESCRIPTIONS_RES_ID = EXTRA_NAMESPACE + "DESCRIPTIONS_RES_ID";
	    private final static String TRACK_TYPES_RES_ID  = EXTRA_NAMESPACE + "TRACK_TYPES_RES_ID";

	    private final static String SAVE_AFTER_EXPANDING = EXTRA_NAMESPACE + "SAVE_AFTER_EXPANDING";

	    /**
	     * This is evaluated in int arithmetic before widening to long. 86,400,000 fits below
	     * 2,147,483,647, but 25 days (2,160,000,000) would overflow.
	     */
	    private final static long DEFAULT_MAX_AGE_MILLISECS =
	            1000 * 60 * 60 * 24; // == 1 day == 86,400,000 millisecs

    // Statics ...

	    private static Playlist currentPlaylist = null;

    // Fields ...

	    // Current status of the class. Saved across invocations by storing in private
	    // SharedPreferences.
	    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; // initial value

	    /**
	     * These are volatile because onStartCommand and onDestroy run on the main thread and read
	     * them while onHandleIntent replaces them on the worker thread.
	     */
	    private volatile PlaylistStorage playlistFile;
	    private volatile PlaylistBuilder expander;

	    // Set to true once an intent with action CANCEL has been received.
	    private volatile boolean cancelled;

	// Public accessors ...

    // Returns the currently loaded (or expanded) playlist.
    static Playlist getCurrentPlaylist() {

        // The field is static, so the playlist outlives each service instance. Reads and writes
        // are not synchronized.
        return currentPlaylist;
    }

// Private methods ...

	public Audio145684_PlaylistManager() {

	    // The name is given to the worker thread.
	    super("Audio145684_PlaylistManager");
	}

    /**
     * Loads a playlist from storage.
     * @param playlistFilename
     *          Full or partial path and filename representing the playlists's resting place.
     * @param oldestAllowableLoadMillisecond
     *          Maximum allowed age of the stored playlist; an older (or future-dated) playlist is
     *          treated as STALE. A value of zero or less disables the check.
     * @return
     *          The loaded playlist, or null on error, cancellation or if staleness test fails.
     */
    private Playlist loadPlaylist(String playlistFilename, long oldestAllowableLoadMillisecond) {

        // This stays null on every path except a fresh load that was neither cancelled nor failed.
        Playlist playlist = null;

        playlistFile = new PlaylistStorage();

        if (playlistFile != null) {

            try {

                // Time is taken before loading, so a slow load does not add to the playlist's age.
                long nowMillisecond = System.currentTimeMillis();

                playlistFile.load(this, playlistFilename);

                // If the load reports cancelled without throwing, no status is set here and the
                // caller's LOADING remains; a reported failure sets ERROR_LOADING.
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {

                    // Example: with timestamp 1,000 and now 90,000,000, the age is 89,999,000,
                    // which exceeds the default 86,400,000, so the result is STALE. A negative age
                    // means the stored timestamp lies in the future.
                    long playlistAge = nowMillisecond - playlistFile.timestamp;

                    if  (
                            oldestAllowableLoadMillisecond > 0 &&
                            (
                                    (playlistAge < 0)
                                    ||
                                    playlistAge > oldestAllowableLoadMillisecond
                            )
                        ) {

                        setStatus(PlaylistStatus.STALE);
                    }
                    else {

                        playlist = playlistFile.getPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistFile.isFailed()) {

                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            catch (FileNotFoundException fnfe) {

                // FileNotFoundException is an IOException, so this catch must precede the general
                // one for NOT_FOUND to be reported separately.
                setStatus(PlaylistStatus.NOT_FOUND);
            }

            catch (IOException ioe) {

                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // Encapsulate the rude details of reading our status from SharedPreferences.
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

        // This is returned when the status has never been written.
        PlaylistStatus statusSnapshot = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(
	                                                                PREFERENCES_NAMESPACE,
	                                                                Context.MODE_PRIVATE
	                                                             );

        if (sharedPreferences != null && sharedPreferences.contains(STATUS_PREF)) {

            String statusName =
                sharedPreferences.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name());

            // Stored names must match PlaylistStatus constants. Renaming a constant makes valueOf
            // throw for an older stored value.
            statusSnapshot = PlaylistStatus.valueOf(statusName);
        }

        return statusSnapshot;
    }

    // Clients use to set statics.
    static void setCurrentPlaylist(Playlist currentPlaylist) {

        // This replaces the playlist that later EXPAND and SAVE requests act on.
        Audio145684_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    private void savePlaylist(Playlist playlist, String playlistFilename) {

        // A missing playlist, or a null or empty filename, falls through to ERROR_SAVING.
        if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {

            // SAVING is set again here because the EXPAND path reaches this method with the status
            // at EXPANDED.
            setStatus(PlaylistStatus.SAVING);

            playlistFile = new PlaylistStorage(playlist);

            if (playlistFile != null) {

                try {

                    playlistFile.save(this, playlistFilename);
                    if (playlistFile.isCancelled()) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(playlistFilename, null);
                        return;
                    }

                    // No exception and no cancel, so the save succeeded.

                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();

                    intent.setAction(PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);

                    intent.putExtra(FILENAME, playlistFilename);


                    sendBroadcast(intent);

                    // The return skips the error handling below. That handling is reached only
                    // when the guard fails or an IOException is thrown.
                    return;
                }
                catch (IOException ioe) {

                    ioe.printStackTrace();
                }
            }
        }

        // playlistFilename may be null here; broadcastError then omits the FILENAME extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(playlistFilename, null);
    }

    /**
     * commit() writes synchronously on the calling thread. A later readStatus from another
     * component therefore sees this value.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;

        SharedPreferences sharedPreferences = getSharedPreferences(
                                                                        PREFERENCES_NAMESPACE,
                                                                        Context.MODE_PRIVATE
																   );

        if (sharedPreferences != null) {

            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {

                editor.putString(STATUS_PREF, status.name());

                editor.commit();
            }
        }


    }

    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();

        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // This carries whatever status is current, so callers set the status before calling.
        intent.putExtra(STATUS, status.name());

        if (filename != null) {

            intent.putExtra(FILENAME, filename);
        }

        if (playlistId != null) {

            intent.putExtra(PLAYLIST_ID, playlistId);
        }

        sendBroadcast(intent);
    }

// Methods that are visible to other components of the AghaniWarda ...

	// Convenience methods for clients to peek at various status conditions (queries the value of the
	// Status property set in the inter-invocation storage area).
	//
	// These are really just a covenience or syntactic sugar, since if client had a snapshot of the
	// Info he/she could extract whatever data from that snapshot.
	static boolean isExpanding(ContextWrapper contextWrapper) {

		// This is only a snapshot!
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * The result is a single read; the status may change right after it.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {

		PlaylistStatus snapshot = readStatus(contextWrapper);

		// This is only a snapshot!
		return
		snapshot == PlaylistStatus.LOADING ||
		snapshot == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {

		PlaylistStatus snapshot = readStatus(contextWrapper);

		// This is only a snapshot!
		return
		snapshot == PlaylistStatus.SAVING ||
		snapshot == PlaylistStatus.EXPANDING;
	}


// IntentService implementation ...

	    @Override
	    public void onCreate() {

	        super.onCreate();
	    }

	    /**
	     * This runs on the main thread, possibly while onHandleIntent is still working on the
	     * worker thread.
	     */
	    @Override
	    public void onDestroy() {

	        // Stop any loading still in progress; a save is left to finish.

	        if (
	                status != PlaylistStatus.SAVING &&
	                playlistFile != null &&
	                (
	                    playlistFile.isPending() ||
	                    playlistFile.isRunning()
	                )
	           ) {

	            // PlaylistStorage is signalled through its state field; the worker thread is not
	            // interrupted.
	            playlistFile.state = TaskState.CANCELLED;
	        }

	        if (expander != null &&
            (
                    expander.isPending() ||
                    expander.isRunning()
            )
	           ) {

	            expander.cancel();
	        }

	        super.onDestroy();
	    }

    /**
     * This method is invoked on the worker thread once per request to start this
     * service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent is ignored without changing the status.
        if (intent != null) {

            final String action = intent.getAction();

	            // Load a saved Playlist ...
	            if (LOAD.equals(action)) {

	                // LOADING is set before the filename is validated, so readers see LOADING for
	                // the whole request.
	                setStatus(PlaylistStatus.LOADING);

	                final String playlistFilename = intent.getStringExtra(FILENAME);

	                // If the extra is absent, the limit is one day. Sending 0 or less turns the
	                // staleness check off.
	                final long maxAgeMillisecond =
	                        intent.getLongExtra(
	                                MAX_AGE_MILLISECS,
	                                DEFAULT_MAX_AGE_MILLISECS
	                                            );

	                if (playlistFilename != null && !"".equals(playlistFilename)) {

		                final Playlist playlist;

		                playlist = loadPlaylist(playlistFilename, maxAgeMillisecond);

		                // Cancellation is checked after the load returns. A CANCEL arriving
		                // mid-load therefore yields CANCELLED_LOADING even if the file was read.
		                if (
			                !cancelled &&
			                (playlistFile == null || !playlistFile.isCancelled()) &&
			                (expander == null || !expander.isCancelled())
		                   ) {

			                // Let listeners know the playlist was loaded ...
			                if (playlist != null) {

			                    if (playlist != null) {

			                        Intent playlistLoaded = new Intent();

			                        playlistLoaded.setAction(PLAYLIST_LOADED);
			                        playlistLoaded.addCategory(Intent.CATEGORY_DEFAULT);

			                        // The playlist is published only after a successful load that
			                        // was not cancelled. A NOT_LOADED result leaves the previous
			                        // playlist in place.
			                        currentPlaylist = playlist;

			                        playlistLoaded.putExtra(FILENAME, playlistFilename);

			                        sendBroadcast(playlistLoaded);
			                    }

			                }
			                // Let listeners know, with the current status as an extra, that we could
			                // not load the required file ...
			                else {

			                    Intent playlistNotLoaded = new Intent();

			                    playlistNotLoaded.setAction(PLAYLIST_NOT_LOADED);
			                    playlistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);

			                    // The status extra lets receivers tell NOT_FOUND, STALE and
			                    // ERROR_LOADING apart.
			                    playlistNotLoaded.putExtra(STATUS, status.name());
			                    playlistNotLoaded.putExtra(FILENAME, playlistFilename);

			                    sendBroadcast(playlistNotLoaded);
			                }
		                }
		                else {

			                setStatus(PlaylistStatus.CANCELLED_LOADING);
			                broadcastError(playlistFilename, null);
		                }
	                }
	                else {

	                    // This is reached for a null or empty filename.
	                    setStatus(PlaylistStatus.ERROR_LOADING);
	                    broadcastError(playlistFilename, null);
	                }
	            }

            else

            // Expand contents of a Playlist ...

            if (EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // The playlist is read once into a local, so a concurrent setCurrentPlaylist
                // cannot swap the source mid-expansion.
                final Playlist playlist = currentPlaylist;

                if (playlist != null) {

                    final String  playlistId        = playlist.getId();
                    // All four resource extras are required. The default 0 is not a valid resource
                    // id, so getStringArray throws Resources.NotFoundException.
                    final int     filesResId        = intent.getIntExtra(FILES_RES_ID, 0);
                    final int     titlesResId       = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int     descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int     trackTypesResId   = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);

                    final String saveFilename = intent.getStringExtra(FILENAME);

                    // Only an empty string is excluded here. A null filename still passes, and
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpand =
                            !("".equals(saveFilename)) &&
                            intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);

                    final Playlist expandedPlaylist;

	                // cancelled is never reset within this service instance.
	                if (cancelled) {

		                expandedPlaylist = null;

		                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, playlist.getId());
	                }
	                else if (playlist != null) {

		                final Resources resources = getResources();

		                if (resources != null) {

		                    // The expander is kept in a field so onStartCommand and onDestroy can
		                    // cancel it while it runs.
		                    expander = new PlaylistBuilder(playlist.getId(), playlist.getName());

		                    if (expander != null) {

		                        final String[] files =
		                                    resources.getStringArray(filesResId);

		                        final String[] titles =
		                                    resources.getStringArray(titlesResId);

		                        final String[] descriptions =
		                                    resources.getStringArray(descriptionsResId);

		                        final String[] trackTypes =
		                                    resources.getStringArray(trackTypesResId);


		                        // The four arrays are passed exactly as read; their lengths are
		                        // not compared here.
		                        expandedPlaylist =

		                                expander.
		                                        setDescription(playlist.getDescription()).
		                                        addTracks(files, titles, descriptions, trackTypes).
		                                        build();
		                    }
		                    else {

		                        expandedPlaylist = null;
		                    }
		                }
		                else {

			                expandedPlaylist = null;
			            }
	                }
	                else {

	                    expandedPlaylist = null;
	                }

	                // An expander cancelled during the build leads to CANCELLED_EXPANDING,
	                // whatever the build returned.
	                if (status == PlaylistStatus.CANCELLED_EXPANDING) {

		                // Already reported when the request was found cancelled.
	                }
	                else if (expander == null || !expander.isCancelled()) {

		                if (expandedPlaylist != null) {

			                setStatus(PlaylistStatus.EXPANDED);

			                if (expandedPlaylist != null) {

									Intent playlistExpanded = new Intent();

									playlistExpanded.setAction(PLAYLIST_EXPANDED);
									playlistExpanded.addCategory(Intent.CATEGORY_DEFAULT);

									// The current playlist is replaced before the broadcast, so
									// receivers calling getCurrentPlaylist get the expanded one.
									currentPlaylist = expandedPlaylist;

									playlistExpanded.putExtra(PLAYLIST_ID, expandedPlaylist.getId());

									sendBroadcast(playlistExpanded);
			                }

							// The save follows the EXPANDED broadcast, so the status moves from
							// EXPANDED through SAVING to SAVED or ERROR_SAVING.
							if (saveAfterExpand) {

								savePlaylist(expandedPlaylist, saveFilename);
							}

						}
						else {

			                setStatus(PlaylistStatus.ERROR_EXPANDING);
			                broadcastError(null, playlistId);
						}
			        }
	                else {

		                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		                broadcastError(null, playlistId);
	                }
                }
                else {

                    // No playlist is current, so the error carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else

            if (SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                final String playlistFilename = intent.getStringExtra(FILENAME);

                // This saves whatever is current at this moment. A null current playlist ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, playlistFilename);
            }

            else

            if (CANCEL.equals(action)) {

	                // No-op; cancelling is handled in onStartCommand() ...
            }
        }
    }

    /**
     * This runs on the main thread for every start request, so CANCEL takes effect while an
     * earlier request is still inside onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Cancelling is handled here, before the intent is queued for onHandleIntent().

        if (intent != null && CANCEL.equals(intent.getAction())) {

            cancelled = true;

            if (playlistFile != null) {

                // Causes it to stop loading/saving, as soon as it can.

                playlistFile.state = TaskState.CANCELLED;
            }

            if (expander != null) {

                expander.cancel();
            }

            // The CANCEL intent is still handed to super below.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
