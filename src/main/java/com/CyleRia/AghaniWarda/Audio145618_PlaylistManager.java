/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through broadcasts. Progress is held in a status field and mirrored into
 * private SharedPreferences, so other components can poll it through getStatus and the is-helpers.
 * The latest loaded or expanded playlist sits in a static field that requests read or replace:
 * load and expand store it, and expand and save consume it, so a load or setCurrentPlaylist must
 * come before either. Cancel requests are caught in onStartCommand on the main thread, where they
 * flag the running storage or builder task.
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
import java.util.concurrent.TimeUnit;

public class Audio145618_PlaylistManager extends IntentService {

    /**
     * Latest status of this instance; setStatus updates it together with the stored copy, and
     * broadcastError and the not-loaded broadcast read it to tell receivers why a request ended.
     */
    private volatile PlaylistStatus          status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a cancel request on the main thread and read by the worker; this class only ever sets
     * it to true, so every later load or expand handled by the same instance is reported as
     * cancelled.
     */
    private volatile boolean                 cancelled;
    /**
     * Storage task of the most recent load or save; each request replaces it with a new one, which
     * lets onStartCommand and onDestroy flag the task in progress.
     */
    private volatile PlaylistStorage         playlistFile;
    /**
     * Builder of the most recent expansion, kept so a cancel can reach it while it runs and so a
     * later load can see that it was cancelled.
     */
    private volatile PlaylistBuilder         playlistExpander;

    /**
     * Shared by every instance and by the static accessors; load and expand replace it on success,
     * and expand and save read it.
     */
    private static Playlist                  currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the named file and sets FRESH, STALE, NOT_FOUND or ERROR_LOADING; it returns the
     * playlist only in the FRESH case and null otherwise.
     */
    private Playlist loadPlaylist( String playlistFileName, long maxAgeMillis ) {
        Playlist playlist = null;

        playlistFile = new PlaylistStorage();
        if( playlistFile != null ) {
            try {
                // Taken before the read, so the age is measured against the moment loading began.
                long currentMillis = System.currentTimeMillis();
                playlistFile.load( this, playlistFileName );
                // If the read reports cancelled without throwing, status stays LOADING and null is
                // returned; a failed read sets ERROR_LOADING.
                if( !playlistFile.isCancelled() && !playlistFile.isFailed() ) {
                    // Only load successfully if max age isn't set,
                    // or modified time is within max age
                    long fileMillis = currentMillis - playlistFile.timestamp;
                    // A max age of zero or less turns the age check off. Example with the one-day
                    // default of 86,400,000 ms: a file stamped two hours ago gives 7,200,000 and
                    // is FRESH, one stamped 30 hours ago gives 108,000,000 and is STALE, and a
                    // stamp in the future gives a negative age and is STALE too.
                    if( maxAgeMillis <= 0 || ( fileMillis >= 0 && fileMillis <= maxAgeMillis ) ) {
                        playlist = playlistFile.getPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                    }
                    else {
                        setStatus( PlaylistStatus.STALE );
                    }
                }
                else if( playlistFile.isFailed() ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
            }
            catch( FileNotFoundException noFileException ) {
                // FileNotFoundException is a subclass of IOException, so this handler has to come
                // before the general one; a missing file maps to NOT_FOUND rather than
                // ERROR_LOADING.
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch( IOException ioException ) {
                ioException.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist;
    }

    /**
     * Reads the status committed by setStatus from any component's context, returning UNKNOWN when
     * nothing has been stored yet.
     */
    static PlaylistStatus getStatus( ContextWrapper context ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences( managerClass, Context.MODE_PRIVATE );

        if( settings != null && settings.contains( statusKey ) ) {
            // valueOf requires the stored string to be the exact name of a PlaylistStatus
            // constant, which holds for every value written by setStatus.
            status = PlaylistStatus.valueOf(
                    settings.getString( statusKey, PlaylistStatus.UNKNOWN.name() ) );
        }

        return status;
    }

    static void setCurrentPlaylist( Playlist playlist ) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist to the named file and ends in SAVED with a saved broadcast, or in
     * ERROR_SAVING with an error broadcast; a null playlist, null name or empty name skips the
     * write and goes straight to the error path.
     */
    private void savePlaylist( Playlist playlist, String playlistFileName ) {
        if( playlist != null && playlistFileName != null &&
                !"".equals( playlistFileName ) ) {
            setStatus( PlaylistStatus.SAVING );
            playlistFile = new PlaylistStorage( playlist );
            if( playlistFile == null ) return;

            // Write to file
            try {
                playlistFile.save( this, playlistFileName );
                // A cancelled write is reported with ERROR_SAVING, the same status as a failed
                // write.
                if( playlistFile.isCancelled() ) {
                    setStatus( PlaylistStatus.ERROR_SAVING );
                    broadcastError( playlistFileName, null );
                    return;
                }
                setStatus( PlaylistStatus.SAVED );
                Intent intent = new Intent();
                intent.setAction( savedAction );
                intent.addCategory( Intent.CATEGORY_DEFAULT );
                intent.putExtra( playlistFileNameExtra, playlistFileName );
                // The saved broadcast carries only the file name; the playlist itself stays in the
                // static field.
                sendBroadcast( intent );
                return;
            }
            catch( IOException ioException ) {
                // After logging, control falls out of the if block to the shared ERROR_SAVING path
                // below.
                ioException.printStackTrace();
            }
        }

        // Missing playlist or file name, or writing failed
        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( playlistFileName, null );
    }

    /**
     * Updates the field first and then commits the stored copy synchronously, so a getStatus call
     * made after this returns sees the new value.
     */
    private void setStatus( PlaylistStatus status ) {
        this.status = status;
        SharedPreferences settings = getSharedPreferences( managerClass, Context.MODE_PRIVATE );

        if( settings != null ) {
            SharedPreferences.Editor editor = settings.edit();

            if( editor != null ) {
                editor.putString( statusKey, status.name() );
                editor.commit();
            }
        }
    }

    /**
     * Sends the error broadcast with the current status name; the file name and playlist id extras
     * are added only when non-null, so receivers must treat them as optional.
     */
    private void broadcastError( String fileName, String playlistID ) {
        Intent intent = new Intent();
        intent.setAction( broadcastErrorAction );
        intent.addCategory( Intent.CATEGORY_DEFAULT );
        intent.putExtra( playlistStatusExtra, status.name() );
        if( fileName != null )
            intent.putExtra( playlistFileNameExtra, fileName );
        if( playlistID != null )
            intent.putExtra( playlistIdExtra, playlistID );
        sendBroadcast( intent );
    }

    /**
     * True only while an expansion is in progress according to the stored status.
     */
    static boolean isExpanding( ContextWrapper context ) {
        return ( getStatus( context ) == PlaylistStatus.EXPANDING );
    }

    /**
     * Counts EXPANDING as loading as well, so this is true during both a file load and an
     * expansion.
     */
    static boolean isLoading( ContextWrapper context ) {
        PlaylistStatus status = getStatus( context );
        return ( status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING );
    }

    /**
     * Also true during EXPANDING, so isLoading and isSaving both report true while an expansion
     * runs.
     */
    static boolean isSaving( ContextWrapper context ) {
        PlaylistStatus status = getStatus( context );
        return ( status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING );
    }

    /**
     * The name passed to the superclass labels the worker thread.
     */
    public Audio145618_PlaylistManager() {
        super( "Audio145618_PlaylistManager" );
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A storage task is flagged only when the status is not SAVING, so a write still in progress
     * is left to finish while a read is stopped.
     */
    @Override
    public void onDestroy() {
        // Cancel playlist file read or write
        if( status != PlaylistStatus.SAVING &&
                playlistFile != null &&
                ( playlistFile.isPending() ||
                        playlistFile.isRunning() ) )
            playlistFile.state = TaskState.CANCELLED;

        // Cancel playlist expander
        if( playlistExpander != null && ( playlistExpander.isPending() ||
                playlistExpander.isRunning() ) )
            playlistExpander.cancel();

        super.onDestroy();
    }

    /**
     * Handles one queued request at a time on the worker thread; each branch sets a starting
     * status, does the work and broadcasts the outcome, and an intent with a null or unknown
     * action does nothing.
     */
    @Override
    protected void onHandleIntent( Intent intent ) {
        if( intent != null ) {
            final String action = intent.getAction();

            if( loadAction.equals( action ) ) {
                setStatus( PlaylistStatus.LOADING );
                Playlist playlist;
                String fileName = intent.getStringExtra( playlistFileNameExtra );
                // Without the extra the one-day default applies; a caller can pass zero or less to
                // accept a file of any age.
                long maxMillis = intent.getLongExtra( playlistMaxMillisExtra, maxPlaylistAgeMillis );
                if( fileName != null && !"".equals( fileName ) ) {
                    playlist = loadPlaylist( fileName, maxMillis );
                    // Any cancellation wins over the load result, including a cancelled builder
                    // left from an earlier expansion; a read stopped by a cancel leaves the status
                    // at LOADING, and this branch then sets CANCELLED_LOADING.
                    if( cancelled ||
                            ( playlistFile != null && playlistFile.isCancelled() ) ||
                            ( playlistExpander != null && playlistExpander.isCancelled() ) ) {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( fileName, null );
                    }
                    else if( playlist != null ) {
                        if( playlist != null ) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction( loadedAction );
                            broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            // The static playlist is replaced before sending, so a receiver that
                            // calls getCurrentPlaylist gets the newly loaded one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra( playlistFileNameExtra, fileName );
                            sendBroadcast( broadcastIntent );
                        }
                    }
                    else {
                        // Reached for STALE, NOT_FOUND or ERROR_LOADING, or for a FRESH read that
                        // yielded no playlist; the status extra tells receivers which.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction( notLoadedAction );
                        broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                        broadcastIntent.putExtra( playlistStatusExtra, status.name() );
                        broadcastIntent.putExtra( playlistFileNameExtra, fileName );
                        sendBroadcast( broadcastIntent );
                    }
                }
                else {
                    // A null or empty file name is reported as ERROR_LOADING without touching
                    // storage.
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( fileName, null );
                }
            }

            else if( expandAction.equals( action ) ) {
                // Rebuilds the current playlist from four string array resources named by the
                // intent and, when asked, saves the result.
                setStatus( PlaylistStatus.EXPANDING );
                Playlist newPlaylist = null;
                Playlist playlist = currentPlaylist;

                if( playlist != null ) {
                    // Holds the playlist id despite its name; it identifies the playlist in error
                    // broadcasts.
                    String playlistName = playlist.getId();
                    // Each id falls back to 0 when its extra is absent, and getStringArray throws
                    // Resources.NotFoundException for an id that is not a string array, so callers
                    // must supply all four.
                    int filesRes = intent.getIntExtra( playlistFilesResIdExtra,
                            0 );
                    int titlesRes = intent.getIntExtra( playlistTitlesResIdExtra,
                            0 );
                    int descsRes = intent.getIntExtra( playlistDescsResIdExtra,
                            0 );
                    int tracktypesRes = intent.getIntExtra( playlistTrackTypesResIdExtra,
                            0 );
                    String fileName = intent.getStringExtra( playlistFileNameExtra );
                    // A missing file name is null and passes the empty-string test; savePlaylist
                    // then rejects it and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals( fileName ) &&
                            intent.getBooleanExtra( playlistSaveAfterExpandingExtra, false );

                    // A cancel received before this point skips the rebuild; the status check
                    // below then sees CANCELLED_EXPANDING and sends nothing more.
                    if( cancelled ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlist.getId() );
                    }
                    else {
                        // (Re-)start expanding playlist (reading array resources)
                        Resources resources = null;
                        if( playlist != null ) resources = getResources();

                        if( resources != null ) {
                            // A new builder per expansion takes only the id and name of the old
                            // playlist; its description is copied next and its tracks are added
                            // from the resource arrays.
                            playlistExpander =
                                    new PlaylistBuilder( playlist.getId(),
                                            playlist.getName() );
                            if( playlistExpander != null ) {
                                String[] files = resources.getStringArray(
                                        filesRes );
                                String[] titles = resources.getStringArray(
                                        titlesRes );
                                String[] description =
                                        resources.getStringArray( descsRes );
                                String[] trackTypes =
                                        resources.getStringArray( tracktypesRes );

                                // Fill in playlist properties and expand playlist
                                newPlaylist = playlistExpander.setDescription(playlist.getDescription()).addTracks( files, titles, description, trackTypes )
                                        .build();
                            }
                        }
                    }

                    // Set status based on if it was actually expanded and send broadcast
                    if( status == PlaylistStatus.CANCELLED_EXPANDING ) {
                        // Already reported as cancelled above.
                    }
                    else if( playlistExpander != null && playlistExpander.isCancelled() ) {
                        // A cancel that reached the builder while it ran discards any result it
                        // returned.
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistName );
                    }
                    else if( newPlaylist != null ) {
                        setStatus( PlaylistStatus.EXPANDED );

                        if( newPlaylist != null ) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction( expandedAction );
                            broadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            // Stored before the broadcast so receivers read the expanded playlist,
                            // and before the save so that save writes the same one.
                            currentPlaylist = newPlaylist;
                            broadcastIntent.putExtra( playlistIdExtra,
                                    newPlaylist.getId() );
                            sendBroadcast( broadcastIntent );
                        }

                        // The save runs inside this same worker call, so the expanded broadcast
                        // always goes out before the saved or error broadcast.
                        if( saveAfterExpanding ) {
                            savePlaylist( newPlaylist, fileName );
                        }
                    }
                    else {
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistName );
                    }
                }

                else {
                    // With no current playlist there is nothing to expand; the error carries
                    // neither file name nor id.
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
            }

            else if( saveAction.equals( action ) ) {
                // Saves whatever playlist is current; with none, savePlaylist reports
                // ERROR_SAVING.
                setStatus( PlaylistStatus.SAVING );
                String fileName = intent.getStringExtra( playlistFileNameExtra );
                savePlaylist( currentPlaylist, fileName );
            }

            else if( cancelAction.equals( action ) ) {
                // see onStartCommand() for cancellation code
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent is queued, so a cancel
     * takes effect while the worker is still busy with an earlier request.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        if( intent != null ) {
            final String action = intent.getAction();

            // Cancel playlist expander loading
            if( cancelAction.equals( action ) ) {
                cancelled = true;

                // Cancel playlist file read or write
                if( playlistFile != null )
                    playlistFile.state = TaskState.CANCELLED;

                // Cancel playlist expander
                if( playlistExpander != null )
                    playlistExpander.cancel();

                // Stopping leads to onDestroy, which flags the storage and builder again if they
                // are still pending or running.
                stopSelf();
            }
        }

        // Every intent, the cancel included, is still passed on and queued; the cancel branch of
        // onHandleIntent then does nothing.
        return super.onStartCommand( intent, flags, startId );
    }

    /**
     * Names both the preferences file holding the status and the prefix of every action, so each
     * manager class keeps its own status and set of actions.
     */
    private static final String managerClass = "com.CyleRia.AghaniWarda.Audio145618.PlaylistManager";
    // Intent extras are shared by all playlist managers
    private static final String extraBase = "com.CyleRia.AghaniWarda.PlaylistManager";
    /**
     * The only key written in the preferences file; getStatus and setStatus both use it.
     */
    private static final String statusKey = "STATUS";

    // Actions
    static final String loadAction = managerClass + ".action.LOAD";
    static final String expandAction = managerClass + ".action.EXPAND";
    static final String saveAction = managerClass + ".action.SAVE";
    static final String cancelAction = managerClass + ".action.CANCEL";

    // Intent extras
    static final String playlistStatusExtra = extraBase + ".extra.STATUS";
    static final String playlistFileNameExtra = extraBase + ".extra.FILENAME";
    static final String playlistIdExtra = extraBase + ".extra.PLAYLIST_ID";
    static final String playlistMaxMillisExtra = extraBase + ".extra.MAX_AGE_MILLISECS";
    static final String playlistFilesResIdExtra = extraBase + ".extra.FILES_RES_ID";
    static final String playlistTitlesResIdExtra = extraBase + ".extra.TITLES_RES_ID";
    static final String playlistDescsResIdExtra = extraBase + ".extra.DESCRIPTIONS_RES_ID";
    static final String playlistTrackTypesResIdExtra = extraBase + ".extra.TRACK_TYPES_RES_ID";
    static final String playlistSaveAfterExpandingExtra = extraBase + ".extra.SAVE_AFTER_EXPANDING";

    // Broadcast actions
    static final String loadedAction = managerClass + ".broadcast.PLAYLIST_LOADED";
    static final String notLoadedAction = managerClass + ".broadcast.PLAYLIST_NOT_LOADED";
    static final String expandedAction = managerClass + ".broadcast.PLAYLIST_EXPANDED";
    static final String savedAction = managerClass + ".broadcast.PLAYLIST_SAVED";
    static final String broadcastErrorAction = managerClass + ".broadcast.ERROR";

    /**
     * One day, 86,400,000 ms, used when a load request has no max-age extra.
     */
    static final long maxPlaylistAgeMillis = TimeUnit.DAYS.toMillis( 1 );

}
