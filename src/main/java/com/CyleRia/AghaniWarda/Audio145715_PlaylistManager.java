/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast whose action starts with the Audio145715 prefix. The
 * current playlist is a static field shared with callers through getCurrentPlaylist and
 * setCurrentPlaylist, and a successful LOAD or EXPAND replaces it. Each status change goes through
 * setStatus, which keeps the value in memory and also commits it to a private preferences file, so
 * other components can poll it with getStatus and the is... helpers. A CANCEL intent is acted on
 * in onStartCommand, before it is queued, by raising the volatile cancelled flag and cancelling
 * the storage task or builder in use. The worker checks these flags after each step. onDestroy
 * cancels unfinished tasks, except a storage task while the status is SAVING.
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

public class Audio145715_PlaylistManager extends IntentService {

    /**
     * Shared by every instance in the process and by callers; a successful LOAD or EXPAND replaces
     * it, and SAVE writes whatever it holds at that moment.
     */
    private static Playlist currentPlaylist;

    /**
     * Storage task of the latest load or save; onStartCommand and onDestroy mark it cancelled from
     * the main thread while the worker uses it, hence volatile.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * Builder of the latest EXPAND, kept after that request ends, so a builder cancelled earlier
     * still makes a later LOAD in the same instance report CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Raised by a CANCEL intent and not cleared anywhere in this class, so every later LOAD or
     * EXPAND handled by the same instance reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Last value passed to setStatus; the broadcasts read it to fill their STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio145715_PlaylistManager() {
        super("Audio145715_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the status last committed by setStatus, so it works from any component with a context,
     * even while no service instance exists; returns UNKNOWN when nothing is stored yet, and a
     * stored string that is not a PlaylistStatus name makes valueOf throw
     * IllegalArgumentException.
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        PlaylistStatus resultStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = null;
        sharedPreferences = contextWrapper.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145715.PlaylistManager", Context.MODE_PRIVATE);
        if ( null != sharedPreferences ) {
            if ( sharedPreferences.contains("STATUS") ) {
                String strStatus = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                resultStatus = PlaylistStatus.valueOf(strStatus);
            }
        }
        return resultStatus;
    }

    /**
     * Example: a stored EXPANDING makes all three helpers return true, while LOADING makes only
     * isLoadingOrExpanding true and SAVING makes only isSavingOrExpanding true.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if ( status == PlaylistStatus.EXPANDING ) {
            result = true;
        }
        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING ) {
            result = true;
        }
        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        boolean result = false;
        PlaylistStatus status = getStatus(contextWrapper);
        if ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING ) {
            result = true;
        }
        return result;
    }

    /**
     * Lets a caller supply the playlist that a following EXPAND or SAVE will use, since both read
     * this static field rather than taking a playlist from the intent.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audio145715_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Handles the LOAD, EXPAND and SAVE actions. LOAD reads the playlist file from app storage
     * if it is fresh enough; EXPAND builds a new playlist from the current one and the given
     * string-array resources, optionally saving it afterwards; SAVE writes the current playlist
     * to app storage. The outcome is broadcast.
     *
     * @param intent The service intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ( "com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.action.LOAD".equals(action) ) {
                // Committed before any work, so getStatus already reports LOADING while the file
                // is read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // Maximum file age, defaulting to 86,400,000 ms (24 h); a value of zero or below
                // turns the age check off in loadPlaylist.
                long maxAgeMillis = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if ( null != filename && ! "".equals(filename) ) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Checked after loading because a CANCEL can arrive during the read: a store
                    // cancelled mid-read leaves the status at LOADING and returns null, and this
                    // branch turns that into CANCELLED_LOADING rather than a PLAYLIST_NOT_LOADED
                    // broadcast.
                    if ( false == cancelled && (null == playlistStore || false == playlistStore.isCancelled()) && (null == playlistExpander || false == playlistExpander.isCancelled()) ) {
                        if (null != playlist) {
                            if (null != playlist) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before sending, so a receiver that calls
                                // getCurrentPlaylist gets the loaded playlist.
                                currentPlaylist = playlist;
                                broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // The status sent tells why nothing was loaded: STALE, NOT_FOUND or
                            // ERROR_LOADING from loadPlaylist.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename is refused without touching storage; when it was
                    // null, the error broadcast carries no FILENAME extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = currentPlaylist;
                if (null != playlist) {
                    // Captured up front so that failure broadcasts name the playlist that was
                    // being expanded.
                    String oldPlaylistID = playlist.getId();
                    Resources resources;
                    Playlist expanded = null;
                    // Each resource id falls back to 0 when its extra is missing; 0 is never a
                    // valid resource id, so getStringArray throws Resources.NotFoundException for
                    // it.
                    int filesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResID = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String expandedPlaylistFilename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    // Only the empty string is refused here; a missing filename gives null, which
                    // passes this test, and if the flag is set, savePlaylist then reports
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = ( ! "".equals(expandedPlaylistFilename)  && intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) );
                    if ( cancelled ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if ( null != playlist && null != (resources = getResources()) ) {
                        // Stored in the field before building, so a CANCEL or onDestroy on the
                        // main thread can cancel it mid-build.
                        playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
                        if ( null != playlistExpander ) {
                            String[] files = resources.getStringArray(filesResID);
                            String[] titles = resources.getStringArray(titlesResID);
                            String[] descriptions = resources.getStringArray(descriptionsResID);
                            String[] trackTypes = resources.getStringArray(trackTypesResID);
                            expanded =
                                    playlistExpander
                                            .setDescription(playlist.getDescription())
                                            .addTracks(
                                                    files,
                                                    titles,
                                                    descriptions,
                                                    trackTypes
                                            )
                                            .build();
                        }
                    }

                    // The order of these tests sets precedence: a cancellation seen before
                    // building comes first, then one raised on the builder during build, even if
                    // build returned a playlist; only after both is a non-null result accepted.
                    if ( status == PlaylistStatus.CANCELLED_EXPANDING ) {
                        // The cancellation was already reported above.
                    } else if ( null != playlistExpander && playlistExpander.isCancelled() ) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldPlaylistID);
                    } else if (null != expanded) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (null != expanded) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current before the broadcast goes out.
                            currentPlaylist = expanded;
                            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());
                            sendBroadcast(broadcast);
                        }
                        if ( saveAfterExpanding ) {
                            // Runs after PLAYLIST_EXPANDED is sent, so the status moves on from
                            // EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(expanded, expandedPlaylistFilename);
                        }
                    } else {
                        // Reached when build returned null or getResources gave null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldPlaylistID);
                    }
                }else {
                    // There is no current playlist to expand, so neither a filename nor an id is
                    // sent.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ( "com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.action.SAVE".equals(action) ) {
                // Set here and again inside savePlaylist; while the status is SAVING, onDestroy
                // leaves the storage task running.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio145715_PlaylistManager.getCurrentPlaylist();
                String playlistFilename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, playlistFilename);
            } else if ( "com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.action.CANCEL".equals(action) ) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the stored playlist only when the read was neither cancelled nor failed and the file
     * is young enough, and null otherwise; a read that ends cancelled sets no status here, which
     * leaves LOADING for the cancellation check in onHandleIntent.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        // Assigned to the field before the read starts, so onStartCommand can set its state to
        // CANCELLED during the read.
        playlistStore = new PlaylistStorage();
        if ( null != playlistStore ) {
            try {
                // The time is taken before the read, so a slow read does not add to the file's
                // measured age.
                long nowMillis = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if ( false == playlistStore.isCancelled() && false == playlistStore.isFailed() ) {
                    long fileAgeMillis = nowMillis - playlistStore.timestamp;
                    // With the default of 86,400,000 ms, a file stamped 2 h ago has an age of
                    // 7,200,000 and is FRESH, and one stamped 25 h ago (90,000,000) is STALE. A
                    // timestamp later than now gives a negative age, which also counts as STALE.
                    if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if ( playlistStore.isFailed() ) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist to the file through a new storage task. It ends either in SAVED with a
     * PLAYLIST_SAVED broadcast or in ERROR_SAVING with an error broadcast; a cancelled write also
     * counts as ERROR_SAVING, not as a cancelled status.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ( null == playlist || null == filename || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field makes CANCEL and onDestroy act on this write rather than on an
            // earlier load.
            playlistStore = new PlaylistStorage(playlist);
            if ( null != playlistStore ) {
                try {
                    playlistStore.save(this, filename);
                    if ( playlistStore.isCancelled() ) {
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                    } else {
                        // Set only once write returns without throwing or cancelling.
                        setStatus(PlaylistStatus.SAVED);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.broadcast.PLAYLIST_SAVED");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcast);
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
     * Sends the status field as it stands, so callers set the failing status first; the filename
     * and id extras are added only when non-null, so receivers must allow for either one being
     * absent.
     */
    private void broadcastError(String playlistFilename, String playlistID) {
        Intent broadcast = new Intent();
        broadcast.setAction("com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.broadcast.ERROR");
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        if ( null != playlistFilename ) {
            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", playlistFilename);
        }
        if ( null != playlistID ) {
            broadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcast);
    }

    /**
     * commit writes synchronously, so by the time the caller sends its broadcast, a receiver
     * calling getStatus reads the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145715.PlaylistManager", Context.MODE_PRIVATE);
        if ( null != sharedPreferences ) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if ( null != editor ) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread for each start request, before the base class queues the intent for
     * onHandleIntent, so a CANCEL takes effect while an earlier request is still being worked on;
     * the CANCEL intent itself is still queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ( null != intent ) {
            String action = intent.getAction();
            if ( "com.CyleRia.AghaniWarda.Audio145715.PlaylistManager.action.CANCEL".equals(action) ) {
                cancelled = true;
                if ( null != playlistStore ) {
                    // Marks the storage task cancelled by writing its state field directly.
                    playlistStore.state = TaskState.CANCELLED;
                }
                if ( null != playlistExpander ) {
                    playlistExpander.cancel();
                }
                // Requests that the service stop; onDestroy then cancels any unfinished builder.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if ( status != PlaylistStatus.SAVING ) { // a running save is not cancelled
            // Only a pending or running storage task is cancelled; one that has finished keeps its
            // state.
            if (null != playlistStore && (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // Unlike the storage task, the builder is cancelled whatever the status, including SAVING
        // after an EXPAND.
        if ( null != playlistExpander && ( playlistExpander.isPending() || playlistExpander.isRunning() )) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

}
