/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, while onStartCommand on the main thread can flag a CANCEL as soon as it arrives. Each
 * job records its progress through setStatus, which writes both a volatile field and private
 * shared preferences, so the static getStatus helpers can read it from any component holding a
 * context. A finished playlist is stored in the static currentPlaylist before its broadcast is
 * sent, and EXPAND builds on whatever LOAD or an earlier EXPAND left there. Failures and
 * cancellations go out as an ERROR broadcast carrying the current status name.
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

public class Audio145706_PlaylistManager extends IntentService {
    //===========================================================
    // Fields
    //===========================================================
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set only by a CANCEL intent in onStartCommand and never cleared, so any later LOAD or EXPAND
     * handled by this instance reports cancellation. Volatile because it is written on the main
     * thread and read on the worker thread.
     */
    private volatile boolean cancelled;

    /**
     * Static, so the playlist outlives this service instance within the process and other classes
     * can read it through getPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * The tasks of the job in progress are kept in fields so onStartCommand and onDestroy can
     * cancel them from the main thread; each new load or save replaces playlistStorage.
     */
    private volatile PlaylistStorage playlistStorage;
    private volatile PlaylistBuilder playlistExpander;

    //===========================================================
    // Constructors
    //===========================================================
    public Audio145706_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio145706_PlaylistManager");
    }

    //===========================================================
    // Static methods
    //===========================================================
    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status persisted by setStatus and returns UNKNOWN when none has been stored;
     * valueOf throws IllegalArgumentException if the stored text is not a constant name, and
     * setStatus writes only name() values.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = ctx.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager", Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains("STATUS"))) {
            String strStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(strStatus);
        }

        return status;
    }

    static void setPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    /**
     * These helpers read the persisted status, so they answer from any component; once a job has
     * finished, failed or been cancelled they return false.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (getStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    //===========================================================
    // Public methods
    //===========================================================
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A storage task is marked cancelled only when the status is not SAVING, so a save still
        // under way at destruction is not flagged; a load is stopped by setting its state field
        // directly.
        if ((status != PlaylistStatus.SAVING) && (playlistStorage != null)) {
            if ((playlistStorage.isPending()) || (playlistStorage.isRunning())) {
                playlistStorage.state = TaskState.CANCELLED;
            }
        }

        // The builder is cancelled only while pending or running; a finished one is left
        // untouched.
        if ((playlistExpander != null) && ((playlistExpander.isPending()) || (playlistExpander.isRunning()))) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filePath;
        String filePath2;


        boolean expandAndSave;
        Playlist p0;
        Playlist p;
        Resources resources;
        int trackFilesResId;
        int titlesResId;
        int descriptionsResId;
        int trackTypesResId;
        String playlistId;
        long maxAgeMilliSecs;

        // Actions are matched in turn; a null or unrecognised action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted before the path is checked, so readers see the job as
                // started even when it fails at once.
                setStatus(PlaylistStatus.LOADING);
                filePath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // The default max age, 86400000 ms, is 24 hours.
                maxAgeMilliSecs = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filePath == null) || ("".equals(filePath))) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                }
                else {
                    // loadPlaylist records the outcome status itself and returns a non-null
                    // playlist only on its FRESH branch.
                    p0 = loadPlaylist(filePath, maxAgeMilliSecs);

                    // Cancellation takes priority over any result; the builder is checked too
                    // because it may remain from an earlier EXPAND, since these fields persist
                    // between intents.
                    if ((cancelled) ||
                            ((playlistStorage != null) && (playlistStorage.isCancelled())) ||
                            ((playlistExpander != null) && (playlistExpander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    }

                    else if (p0 != null) {
                        p = p0;

                        if (p != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The playlist is stored before sendBroadcast so a receiver calling
                            // getPlaylist sees the new one.
                            setPlaylist(p);
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filePath);
                            this.sendBroadcast(broadcastIntent);
                        }
                    }

                    else {
                        // Reached for stale, missing or unreadable files; the status extra carries
                        // the reason, e.g. STALE for a file 25 hours old under the 24-hour
                        // default.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filePath);
                        this.sendBroadcast(broadcastIntent);
                    }
                }
            }

            else if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND works on the current static playlist, so a LOAD or earlier EXPAND must
                // have stored one first; otherwise it ends in ERROR_EXPANDING with no playlist id.
                setStatus(PlaylistStatus.EXPANDING);
                p0 = getPlaylist();
                playlistId = null;

                if (p0 != null) {
                    playlistId = p0.getId();

                    // Each extra names a string-array resource; the four arrays are read side by
                    // side and passed together to addTracks.
                    trackFilesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    filePath2 = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // Saving after expansion needs both the SAVE_AFTER_EXPANDING flag and a file
                    // name other than the empty string.
                    expandAndSave = (((!"".equals(filePath2))) && (intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p0.getId());
                        p = null;
                    }

                    else if (p0 != null) {
                        resources = this.getResources();

                        if (resources != null) {
                            // The builder is seeded with the current playlist's id, name,
                            // description and tracks before the resource tracks are added; keeping
                            // it in a field lets onStartCommand cancel it while build() runs.
                            playlistExpander = new PlaylistBuilder(p0.getId(), p0.getName());

                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(trackFilesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                p = playlistExpander.
                                        setDescription(p0.getDescription()).
                                        setTracks(p0.getTracks()).
                                        addTracks(files, titles, descriptions, trackTypes).
                                        build();
                            }

                            else {
                                p = null;
                            }
                        }

                        else {
                            p = null;
                        }
                    }

                    else {
                        p = null;
                    }

                    // The result checks run in this order so that a cancellation reported before
                    // building, or a builder cancelled during it, wins over a non-null playlist.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation was already reported above.
                    }

                    else if ((playlistExpander != null) && (playlistExpander.isCancelled())) {
                        // A builder cancelled mid-build counts as cancellation even if build()
                        // still returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    else if (p != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (p != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so receivers calling getPlaylist see the
                            // expanded playlist.
                            setPlaylist(p);
                            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", p.getId());
                            this.sendBroadcast(broadcastIntent);
                        }

                        // Saving starts only after the EXPANDED broadcast; savePlaylist then moves
                        // the status on to SAVING and then SAVED or ERROR_SAVING.
                        if (expandAndSave) {
                            savePlaylist(p, filePath2);
                        }
                    }

                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.action.SAVE".equals(action)) {
                // Saves whatever playlist is current; a null playlist or a null or empty name ends
                // in ERROR_SAVING and an error broadcast.
                setStatus(PlaylistStatus.SAVING);
                filePath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                savePlaylist(getPlaylist(), filePath);
            }

            else if ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
        // effect while the worker thread is still busy with an earlier job.
        if ((intent != null) && ("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
            cancelled = true;

            if (playlistStorage != null) {
                playlistStorage.state = TaskState.CANCELLED;
            }
            if (playlistExpander != null) {
                playlistExpander.cancel();
            }

            // Asks the service to stop; onDestroy then cancels any task still pending or running.
            this.stopSelf();
        }

        // The CANCEL intent is still handed to super and queued, and does nothing when it reaches
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    //===========================================================
    // Private methods
    //===========================================================
    private Playlist loadPlaylist(String filePath, long maxAgeMilliSecs) {
        // Creates a new storage task, loads the file and judges freshness from its stored
        // timestamp; only a fresh file yields a playlist, and other outcomes are recorded in the
        // status.
        Playlist r = null;
        long currentTimeMillis;
        long fileAgeMilliSecs;

        playlistStorage = new PlaylistStorage();

        if (playlistStorage != null) {
            try {
                // Time is sampled before load(). Example: timestamp 2 h old with a 24 h max is
                // FRESH; 25 h old is STALE.
                currentTimeMillis = System.currentTimeMillis();
                playlistStorage.load(this, filePath);

                // A cancelled load sets no status here, leaving LOADING for the caller's
                // cancellation check to replace.
                if ((!playlistStorage.isCancelled()) && (!playlistStorage.isFailed())) {
                    // A timestamp in the future gives a negative age, which the next check treats
                    // as stale whenever a positive max age is set.
                    fileAgeMilliSecs = (currentTimeMillis - playlistStorage.timestamp);

                    // A non-positive max age disables the staleness check
                    if ((maxAgeMilliSecs > 0) && ((fileAgeMilliSecs < 0) || (fileAgeMilliSecs > maxAgeMilliSecs))) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        r = playlistStorage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistStorage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }

            catch (FileNotFoundException nf) {
                // FileNotFoundException is caught ahead of its superclass IOException, so a
                // missing file reports NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }

            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return (r);
    }

    private void savePlaylist(Playlist p, String filePath) {
        if ((p != null) && (filePath != null) && (!"".equals(filePath))) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field so a CANCEL arriving during the save can mark this task;
            // onDestroy skips it while the status is SAVING.
            playlistStorage = new PlaylistStorage(p);

            if (playlistStorage == null) {
                return;
            }

            try {
                playlistStorage.save(this, filePath);
                // A save cancelled midway is reported as ERROR_SAVING, not as a cancelled status.
                if (playlistStorage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filePath, null);
                    return;
                }
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filePath);
                this.sendBroadcast(broadcastIntent);

                return;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If save fails
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePath, null);
    }

    /**
     * Updates the field first, then writes the name with commit(), which writes synchronously, so
     * the persisted status is in place before the worker goes on to broadcast.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = this.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEd = prefs.edit();

            if (prefsEd != null) {
                prefsEd.putString("STATUS", status.name());
                prefsEd.commit();
            }
        }
    }

    /**
     * The status extra is the status at send time, so callers set it first; the file name and
     * playlist id extras are added only when non-null.
     */
    private void broadcastError(String filePath, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145706.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());

        if (filePath != null) {
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filePath);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.sendBroadcast(broadcastIntent);
    }
}
