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
 * onDestroy run on the main thread. That split is why the fields below are volatile, and why
 * CANCEL takes effect before earlier queued work finishes.
 */
public class Audio145629_PlaylistManager extends IntentService {
    /*
    Playlist Manager is used as a way to manage the Playlist; to acquire a Playlist.
    It loads, expands and saves the current Playlist, reports the results through broadcasts
    and keeps its status in SharedPreferences.
     */

    private static Playlist currentPlaylist;
    
    
    /**
     * Written by the worker thread and read by onStartCommand and onDestroy on the main thread, so
     * these fields must stay volatile.
     */
    private volatile PlaylistStorage playlistStore;
    private volatile PlaylistBuilder playlistExpander;
    private volatile boolean cancelled;
    /**
     * Mirrors the last value given to setStatus. broadcastError and the not-loaded broadcast read
     * it, so setStatus must run before either.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    
    //Constructor
    public Audio145629_PlaylistManager() {
        // The name labels the worker thread.
        super("Audio145629_PlaylistManager");
    }
    
    
    //GETTERS and SETTERS
    static Playlist getPlaylist(){
        // currentPlaylist is static, so it outlives this service instance and is shared within the
        // process. It is null until a LOAD or EXPAND succeeds or setPlaylist is called.
        return currentPlaylist;
    }
    
    
    /**
     * Returns null unless the stored playlist loaded and is within maxAgeMilliseconds. The reason
     * is left in status (STALE, NOT_FOUND or ERROR_LOADING). If the store reports cancelled
     * without throwing, status stays as it was.
     */
    private Playlist loadPlaylist(String filenameWithoutPath, long maxAgeMilliseconds){
        Playlist playlist = null;
        playlistStore = new PlaylistStorage();
        
        if (playlistStore != null){
            try {
                long now = System.currentTimeMillis();
                playlistStore.load(this, filenameWithoutPath);
                
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()){
                    // now is taken before load, so time spent reading the file does not count
                    // toward the age. A maxAgeMilliseconds of zero or less turns the check off. A
                    // negative age means the stored timestamp is in the future. With the default
                    // 86400000, a file saved 25 hours ago is 90000000 ms old and is STALE.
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
                setStatus(PlaylistStatus.NOT_FOUND);
                
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    static PlaylistStatus getStatus(ContextWrapper context){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        // Must match the preferences name used in setStatus, or this always returns UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")){
            String statusValue = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // constant name.
            status = PlaylistStatus.valueOf(statusValue);
        }
        return status;
    }
    
    static boolean isExpanding(ContextWrapper context){
        boolean isExpanding = false;
        
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.EXPANDING){
            isExpanding = true;
        }
        return isExpanding;
    }
    
    static boolean isLoading(ContextWrapper context){
        boolean isLoading = false;
        
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here, and as saving below, because an expansion may end in a
        // save.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING){
            isLoading = true;
        }
        return isLoading;
    }
    
    static boolean isSaving(ContextWrapper context){
        boolean isSaving = false;
        
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING){
            isSaving = true;
        }
        return isSaving;
    }
    
    static void setPlaylist(Playlist playlist){
        currentPlaylist = playlist;
    }
    
    
    //Save the Playlist
    private void savePlaylist(Playlist playlist, String filenameWithoutPath){
        
        // A null or empty filename is refused and reported as ERROR_SAVING. This also covers an
        // EXPAND that asked to save without a filename.
        if (playlist != null && filenameWithoutPath != null && !"".equals(filenameWithoutPath)){
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStorage(playlist);
            
            if (playlistStore == null) return;
            
            try {
                playlistStore.save(this, filenameWithoutPath);
                if (playlistStore.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filenameWithoutPath, null);
                    return;
                }
                
                setStatus(PlaylistStatus.SAVED);
                
                // Broadcast an intent so that the Activity, etc. that requested the saving of the Playlist
                // Will know that it was saved.
                Intent intent = new Intent();
                intent.setAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filenameWithoutPath);
                sendBroadcast(intent);
                
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                
                broadcastError(filenameWithoutPath, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            
            broadcastError(filenameWithoutPath, null);
        }
    }
    
    /**
     * The field is updated first, so a following broadcastError reports the new value.
     */
    private void setStatus(PlaylistStatus statusValue){
        status = statusValue;
        
        // Save PlaylistManager status to SharedPreferences
        SharedPreferences prefs = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null){
                editor.putString("STATUS", statusValue.name());
                // commit writes synchronously, so callers of getStatus in other components see the
                // new status before any broadcast that follows.
                editor.commit();
            }
        }
    }
    
    //If some error occurs, inform the broadcaster, so it (the parent component) doesn't stall, etc.
    private void broadcastError(String filenameWithoutPath, String playlistId){
        
        // Broadcast an intent so that the Activity, etc. that requested the work
        // Will know that there was an error.
        Intent intent = new Intent();
        intent.setAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries whatever status was last set, so every caller sets the specific error status
        // first.
        intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
        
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
            // Skipped while status is SAVING, so destroying the service does not cut off a save in
            // progress.
            if (playlistStore.isPending() || playlistStore.isRunning()){
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        
        // If the playlistExpander is still working, cancel it
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())){
            playlistExpander.cancel();
        }
        
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            
            // Action LOAD
            if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filenameWithoutPath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86400000 ms, which is 24 hours.
                final long maxAgeMilliseconds = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                
                if (filenameWithoutPath != null && !"".equals(filenameWithoutPath)){
                    Playlist playlist = loadPlaylist(filenameWithoutPath, maxAgeMilliseconds);
                    
                    // The expander check also catches a cancelled EXPAND handled earlier by this
                    // same instance. Once cancelled is set it stays true for this instance, so any
                    // later LOAD it handles is reported as CANCELLED_LOADING.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled()) ){
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filenameWithoutPath, null);
                        
                    } else if (playlist != null){

                        // Keep the loaded Playlist and broadcast Intent to Activity...
                        if (playlist != null){
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast goes out, so a receiver calling
                            // getPlaylist gets the new playlist.
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filenameWithoutPath);
                            sendBroadcast(intentBroadcast);
                        }
                    } else {
                        // Broadcast an intent so that the Activity, etc. that requested the loading of the Playlist
                        // Will know that it was not loaded.
                        Intent intentBroadcast = new Intent();
                        intentBroadcast.setAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Tells the receiver why nothing loaded, for example STALE or NOT_FOUND.
                        intentBroadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
                        intentBroadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filenameWithoutPath);
                        sendBroadcast(intentBroadcast);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filenameWithoutPath, null);
                }
                
            }
            // Action EXPAND
            else if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once, so the whole expansion works from one snapshot even if setPlaylist is
                // called meanwhile.
                final Playlist basePlaylist = currentPlaylist;
                
                if (basePlaylist != null){
                    // Kept for the error broadcasts, which need the id even when expansion yields
                    // no playlist.
                    final String playlistId = basePlaylist.getId();
                    
                    // All four resource ids must be supplied. A missing one defaults to 0, which
                    // is not a valid resource id, and getStringArray then throws
                    // Resources.NotFoundException.
                    final int filesResIdFromIntent = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResIdFromIntent = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResIdFromIntent = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResIdFromIntent = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    
                    final String filenameWithoutPath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                    
                    // Will the Playlist be saved after expansion; or just be expanded and
                    // returned to the caller (who must take care of its management)?
                    boolean saveAfterExpanding = false;
                    // A null filename passes this test. If saving is requested, savePlaylist then
                    // rejects it and reports ERROR_SAVING.
                    if ("".equals(filenameWithoutPath) == false){
                        saveAfterExpanding = intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    
                    // If the task was cancelled before it began, it does not expand.
                    Playlist playlist = null;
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
                                
                                // The result keeps the base playlist's id and name. Only
                                // description and repeat mode are copied from it, and no tracks
                                // of the base are passed to the builder here.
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
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError((String) null, playlistId);
                        
                    } else if (playlist != null) {
                        
                        // Set before the broadcast. A save that follows then moves status on to
                        // SAVING, then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        // Keep the expanded Playlist and broadcast Intent to Activity...
                        if (playlist != null){
                            Intent intentBroadcast = new Intent();
                            intentBroadcast.setAction("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaces the base playlist for getPlaylist before receivers hear of
                            // it.
                            currentPlaylist = playlist;
                            intentBroadcast.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentBroadcast);
                        }
                        
                        if (saveAfterExpanding){
                            savePlaylist(playlist, filenameWithoutPath);
                        }
                        
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError((String) null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                }
            }
            // Action SAVE
            else if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filenameWithoutPath = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
                
                savePlaylist(playlist, filenameWithoutPath);
            }
            // Action CANCEL
            else if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the action of the intent is CANCEL, cancel the running tasks and stop the service
        if (intent != null){
            String action = intent.getAction();
            if ("com.CyleRia.AghaniWarda.Audio145629.PlaylistManager.action.CANCEL".equals(action)){
                // This runs on the main thread as soon as the intent arrives, not after the queued
                // work. The flag is never cleared for this instance.
                cancelled = true;
                
                // In case the PlaylistStorage object was never instantiated, skip cancelling it.
                if (playlistStore != null){
                    playlistStore.state = TaskState.CANCELLED;
                }
                
                if (playlistExpander != null){
                    playlistExpander.cancel();
                }
                // With no start id, stopSelf stops the service even while other intents are still
                // queued behind the current one.
                stopSelf();
            }
        }
        
        // The CANCEL intent is still queued for onHandleIntent, where its branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
