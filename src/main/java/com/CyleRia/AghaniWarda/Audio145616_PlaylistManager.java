/*
 * Background worker that loads a stored playlist, builds an expanded playlist from resource string
 * arrays, and saves the current playlist, keeping one process-wide current playlist in a static
 * field. Each action first writes a PlaylistStatus to SharedPreferences through setStatus and then
 * ends with a broadcast: PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED,
 * or ERROR, which carries the status. Other components poll the stored status through the static
 * getStatus, isLoaded, isSaved and isExpanding helpers. CANCEL is acted on in onStartCommand by
 * flagging the instance and its PlaylistStorage or PlaylistBuilder, which the worker checks after
 * each step.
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
 * Each LOAD, EXPAND or SAVE intent runs in turn on one worker thread, while onStartCommand and
 * onDestroy run on the main thread. Hence the volatile fields, and hence CANCEL acting before
 * earlier queued work is done.
 */
public class Audio145616_PlaylistManager extends IntentService {
    /*
    Playlist Manager is used as a way to manage the Playlist; to acquire a Playlist.
    It loads, expands and saves the current Playlist, reports the results through broadcasts
    and keeps its status in SharedPreferences.
     */

    private static Playlist currentPlaylist;
    
    
    /**
     * Written on the worker thread and read on the main thread by onStartCommand and onDestroy, so
     * these must stay volatile.
     */
    private volatile PlaylistStorage playlistStore;
    /**
     * The builder from the last EXPAND. It is kept so that CANCEL or onDestroy can cancel it, and
     * so that later LOADs see that it was cancelled.
     */
    private volatile PlaylistBuilder playlistExpander;
    /**
     * Set only by CANCEL in onStartCommand and never cleared. LOAD and EXPAND both check it.
     */
    private volatile boolean cancelled;
    /**
     * Holds the last value given to setStatus. broadcastError and the not-loaded broadcast read
     * it, so setStatus must come first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    
    //Constructor
    public Audio145616_PlaylistManager() {
        // The name labels the worker thread.
        super("Audio145616_PlaylistManager");
    }
    
    
    //GETTERS and SETTERS
    static Playlist getPlaylist(){
        // Static, so the playlist survives this service instance and is shared within the process.
        // It is null until a LOAD or EXPAND succeeds or setPlaylist is called.
        return currentPlaylist;
    }
    
    
    /**
     * Returns null unless the stored playlist loaded and is no older than maxAgeMilliseconds. The
     * cause is left in status: STALE, NOT_FOUND or ERROR_LOADING. If the store is cancelled
     * without throwing, status is unchanged.
     */
    private Playlist loadPlaylist(String filenameWithoutPath, long maxAgeMilliseconds){
        // Stays null on every path except FRESH, so callers test the result and read status for
        // the cause.
        Playlist playlist = null;
        // Each load gets a new store and replaces the field, so CANCEL and onDestroy reach the
        // store actually in use.
        playlistStore = new PlaylistStorage();
        
        if (playlistStore != null){
            try {
                long now = System.currentTimeMillis();
                playlistStore.load(this, filenameWithoutPath);
                
                // A store that is cancelled but not failed sets no status here. The cancel check
                // in onHandleIntent then reports it.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()){
                    // now is captured before load, so reading the file is not counted as age.
                    // maxAgeMilliseconds of zero or less disables the check. A negative age means
                    // a future timestamp. With the default 86400000, a file saved 25 hours ago is
                    // 90000000 ms old and is STALE.
                    long playlistAge = now - playlistStore.timestamp;
                    
                    // In case the maximum playlist age has been exceeded,
                    // or the stored time is invalid...
                    if (maxAgeMilliseconds > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliseconds)){
                        setStatus(PlaylistStatus.STALE);
                        
                    } else {
                        
                        //Initialize the Playlist with the PlaylistStorage file
                        playlist = playlistStore.getPlaylist(this);
                        
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.isFailed()){
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so this catch must stay ahead of the
                // IOException one, or every missing file would be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
                
            } catch (IOException e) {
                // Any other read failure, including a corrupt file, becomes ERROR_LOADING.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Static, so activities can read the worker's state without holding a reference to the
     * service.
     */
    static PlaylistStatus getStatus(ContextWrapper context){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        // Must equal the preferences name in setStatus, or UNKNOWN is always returned.
        SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager", Context.MODE_PRIVATE);
        // With no stored STATUS, as before any action has run, UNKNOWN is returned.
        if (prefs != null && prefs.contains("STATUS")){
            String statusValue = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException when the stored text is not a PlaylistStatus
            // constant name.
            status = PlaylistStatus.valueOf(statusValue);
        }
        return status;
    }
    
    /**
     * True only for EXPANDING, not for LOADING or SAVING.
     */
    static boolean isExpanding(ContextWrapper context){
        boolean isExpanding = false;
        
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.EXPANDING){
            isExpanding = true;
        }
        return isExpanding;
    }
    
    /**
     * True while a load or an expansion is under way; Audio145616 then waits for its broadcast
     * instead of starting another load.
     */
    static boolean isLoaded(ContextWrapper context){
        boolean isLoading = false;
        
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading, and below as saving, since an expansion can end with a
        // save.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING){
            isLoading = true;
        }
        return isLoading;
    }
    
    /**
     * True while a save or an expansion (which may end with a save) is under way.
     */
    static boolean isSaved(ContextWrapper context){
        boolean isSaving = false;
        
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING){
            isSaving = true;
        }
        return isSaving;
    }
    
    /**
     * Replaces the shared playlist directly. A later SAVE writes whatever was set here, and a
     * later EXPAND uses it as its base.
     */
    static void setPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }
    
    
    //Save the Playlist
    private void savePlaylist(Playlist playlist, String filenameWithoutPath){
        
        // A null or empty filename is rejected as ERROR_SAVING. This includes an EXPAND that
        // requested a save with no filename.
        if (playlist != null && filenameWithoutPath != null && !"".equals(filenameWithoutPath)){
            // savePlaylist sets SAVING itself because EXPAND calls it right after setting
            // EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the field so that CANCEL can reach it. onDestroy leaves it
            // alone while status is SAVING.
            playlistStore = new PlaylistStorage(playlist);
            
            if (playlistStore == null) return;
            
            try {
                playlistStore.save(this, filenameWithoutPath);
                // A save stopped by CANCEL returns normally, so the cancellation is reported here
                // as ERROR_SAVING rather than as a cancelled status.
                if (playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filenameWithoutPath, null);
                    return;
                }
                
                setStatus(PlaylistStatus.SAVED);
                
                // Broadcast an intent so that the Activity, etc. that requested the saving of the Playlist
                // Will know that it was saved.
                Intent intent = new Intent();
                // Receivers match on this action and the default category. The extra names the
                // file that was written.
                intent.setAction("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filenameWithoutPath);
                sendBroadcast(intent);
                
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                
                broadcastError(filenameWithoutPath, null);
            }
        } else {
            // Also covers a null playlist, as when SAVE runs before any load or expansion.
            setStatus(PlaylistStatus.ERROR_SAVING);
            
            broadcastError(filenameWithoutPath, null);
        }
    }
    
    /**
     * The field changes first, so a following broadcastError carries the new value.
     */
    private void setStatus(PlaylistStatus statusValue){
        status = statusValue;
        
        // Save PlaylistManager status to SharedPreferences
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putString("STATUS", statusValue.name());
                // commit is synchronous, so getStatus in other components sees the status before
                // the broadcast that follows.
                editor.commit();
            }
        }
    }
    
    //If some error occurs, inform the broadcaster, so it (the parent component) doesn't stall, etc.
    private void broadcastError(String filenameWithoutPath, String playlistId){
        
        // Broadcast an intent so that the Activity, etc. that requested the work
        // Will know that there was an error.
        Intent intent = new Intent();
        // Every failure path ends here, so one receiver learns of any error, whichever action
        // caused it.
        intent.setAction("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status last set, so callers set the specific error status before calling this.
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        
        // The filename and the playlist id are added only when given: LOAD and SAVE pass the
        // filename, and EXPAND passes the playlist id.
        if (filenameWithoutPath != null){
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filenameWithoutPath);
        }
        
        if (playlistId != null){
            intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }
    
    
    // LIFECYCLE METHODS
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        //So Playlist Storage/Expander tasks won't continue upon service destruction
        
        // If status of current Playlist Manager instance (this) is NOT [SAVING], AND
        // the PlaylistStorage exists AND
        // (the PlaylistStorage is in LOADING or SAVING state)
        // Set a cancel flag on it, to have it terminate its task
        if (status != PlaylistStatus.SAVING && playlistStore != null){
            // Not done while status is SAVING, so destruction does not interrupt a save in
            // progress.
            if (playlistStore.isPending() || playlistStore.isRunning()){
                // Only a store that is pending or running is marked; a finished store keeps its
                // state. The state field is set directly rather than through a cancel call.
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        
        // If the playlistExpander is still working, cancel it
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())){
            // Unlike the store, the builder is cancelled whatever the status.
            playlistExpander.cancel();
        }
        
        super.onDestroy();
    }
    
    /**
     * Runs on the worker thread, one intent at a time. A null intent or an unknown action does
     * nothing and sets no status.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            // Action LOAD
            if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before the filename is checked, so isLoaded reports true from
                // the start of the action.
                setStatus(PlaylistStatus.LOADING);
                final String filenameWithoutPath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, 24 hours.
                final long maxAgeMilliseconds = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                
                // A missing or empty filename fails at once as ERROR_LOADING, without touching
                // storage.
                if (filenameWithoutPath != null && !"".equals(filenameWithoutPath)){
                    // status now holds FRESH, STALE, NOT_FOUND or ERROR_LOADING, or it is still
                    // LOADING if the store was cancelled.
                    Playlist playlist = loadPlaylist(filenameWithoutPath, maxAgeMilliseconds);
                    
                    // The expander check also picks up a cancelled EXPAND handled earlier by this
                    // instance. cancelled is never reset here, so any later LOAD this instance
                    // handles is reported as CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled()) ){
                        // Checked before the result, so even a playlist that loaded is dropped
                        // when cancellation came in. For example, status goes from FRESH to
                        // CANCELLED_LOADING and the current playlist is left unchanged.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filenameWithoutPath, null);
                        
                    } else if (playlist != null){

                        // Keep the loaded Playlist and broadcast Intent to Activity...
                        if (playlist != null){
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting, so a receiver calling getPlaylist sees the
                            // new playlist.
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filenameWithoutPath);
                            sendBroadcast(intentBroadcast);
                        }
                    } else {
                        // Broadcast an intent so that the Activity, etc. that requested the loading of the Playlist
                        // Will know that it was not loaded.
                        Intent intentBroadcast = new Intent();
                        // Reached when the load returned null without cancellation, so the STATUS
                        // extra is STALE, NOT_FOUND or ERROR_LOADING.
                        intentBroadcast.setAction("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Lets the receiver know why nothing loaded, such as STALE or NOT_FOUND.
                        intentBroadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                        intentBroadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filenameWithoutPath);
                        sendBroadcast(intentBroadcast);
                    }
                } else {
                    // Reported through the ERROR broadcast, not through PLAYLIST_NOT_LOADED.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filenameWithoutPath, null);
                }
                
            }
            // Action EXPAND
            else if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING makes isLoaded, isSaved and isExpanding all return true until a later
                // status is set.
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so expansion uses one snapshot even if setPlaylist runs meanwhile.
                final Playlist basePlaylist = currentPlaylist;
                
                // Without a current playlist there is nothing to expand, so ERROR_EXPANDING is
                // sent with neither a filename nor an id.
                if (basePlaylist != null){
                    // Needed by the error broadcasts even when no expanded playlist is produced.
                    final String playlistId = basePlaylist.getId();
                    
                    // All four resource ids are required. An absent one defaults to 0, which is
                    // not a valid resource id, so getStringArray throws
                    // Resources.NotFoundException.
                    final int filesResIdFromIntent = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResIdFromIntent = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResIdFromIntent = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResIdFromIntent = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    
                    // Used only for the optional save. The expansion broadcasts do not carry it.
                    final String filenameWithoutPath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    
                    // Will the Playlist be saved after expansion; or just be expanded and
                    // returned to the caller (who must take care of its management)?
                    boolean saveAfterExpanding = false;
                    // A null filename passes here. savePlaylist later refuses it and reports
                    // ERROR_SAVING.
                    if ("".equals(filenameWithoutPath) == false){
                        saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    
                    // If the task was cancelled before it began, it does not expand.
                    Playlist playlist = null;
                    // A CANCEL that arrived during any earlier action of this instance also stops
                    // this one, since the flag is never reset.
                    if (cancelled){
                        
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, basePlaylist.getId());
                        
                    } else if (basePlaylist != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            
                            // Expand the base Playlist with the tracks from the given resource arrays
                            playlistExpander = new PlaylistBuilder(basePlaylist.getId(), basePlaylist.getName());
                            if (playlistExpander != null){
                                String[] filepaths = resources.getStringArray(filesResIdFromIntent);
                                String[] titles = resources.getStringArray(titlesResIdFromIntent);
                                String[] descriptions = resources.getStringArray(descriptionsResIdFromIntent);
                                String[] trackTypes = resources.getStringArray(trackTypesResIdFromIntent);
                                
                                // The result keeps the base id and name. Only description and
                                // repeat mode are copied, and the base playlist's tracks are not
                                // handed to the builder here.
                                playlist = playlistExpander
                                        .setDescription(basePlaylist.getDescription())
                                        .setRepeatMode(basePlaylist.getRepeatMode())
                                        .addTracks(filepaths, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    
                    // If whilst expanding the task was cancelled, the partial work is discarded.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING){
                        // Already reported as cancelled above.
                    } else if (playlistExpander != null && playlistExpander.isCancelled()){
                        // Cancelled during the build, so any built result is not kept as the
                        // current playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                        
                    } else if (playlist != null) {
                        
                        // Set before the broadcast. A following save moves status to SAVING, then
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        // Keep the expanded Playlist and broadcast Intent to Activity...
                        if (playlist != null){
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the base playlist for getPlaylist before any receiver is
                            // told.
                            currentPlaylist = playlist;
                            // The id comes from the expanded playlist, which keeps the base
                            // playlist's id.
                            intentBroadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentBroadcast);
                        }
                        
                        // The save runs after the broadcast, so receivers learn of the expansion
                        // before the file is written. A failed save sends its own ERROR broadcast.
                        if (saveAfterExpanding){
                            savePlaylist(playlist, filenameWithoutPath);
                        }
                        
                    } else {
                        // No playlist was built and nothing was cancelled, as when getResources
                        // returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            }
            // Action SAVE
            else if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.action.SAVE".equals(action)) {
                // SAVE always writes the shared current playlist; the intent supplies only the
                // filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filenameWithoutPath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                
                savePlaylist(playlist, filenameWithoutPath);
            }
            // Action CANCEL
            else if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }
    
    /**
     * Runs on the main thread for every intent, before that intent is queued for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the action of the intent is CANCEL, cancel the running tasks and stop the service
        if (intent != null){
            String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145616.PlaylistManager.action.CANCEL".equals(action)){
                // Runs on the main thread as soon as the intent arrives, ahead of queued work. The
                // flag stays set for the rest of this instance's life.
                cancelled = true;
                
                // In case the PlaylistStorage object was never instantiated, skip cancelling it.
                if (playlistStore != null){
                    // As in onDestroy, the state is set directly, but here without checking
                    // status, so a save in progress is marked too.
                    playlistStore.state = TaskState.CANCELLED;
                }
                
                // Unlike onDestroy, this does not first check whether the builder is pending or
                // running.
                if (playlistExpander != null){
                    playlistExpander.cancel();
                }
                // stopSelf without a start id stops the service even if other intents are still
                // waiting in the queue.
                stopSelf();
            }
        }
        
        // The CANCEL intent still reaches onHandleIntent, where its branch is a no-op.
        return super.onStartCommand(intent, flags, startId);
    }
}
