/*
 * Handles playlist load, expand and save requests as an Android IntentService, processing one
 * request Intent at a time on its worker thread and reporting each outcome as a broadcast Intent.
 * Progress is kept as a PlaylistStatus, which setStatus holds in a volatile field and also commits
 * to private shared preferences, so the static isExpanding-style queries can read it from any
 * context. The current playlist sits in a static field shared with the rest of the app: LOAD fills
 * it from a file, EXPAND rebuilds it with tracks from string-array resources and may then save it,
 * and SAVE writes it out, so EXPAND and SAVE need a playlist loaded or set first. A CANCEL request
 * is acted on in onStartCommand on the main thread, which flags the running PlaylistStorage or
 * PlaylistBuilder and stops the service; the worker then checks those flags and reports a
 * cancellation instead of a result.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 *  Helper class for managing playlists through use of a service to load, expand and save them using a thread, and to let the
 *  UI update status or perform actions in response to the corresponding broadcasted Intents.
 */
public class Audio145779_PlaylistManager extends
		IntentService
{
	/**
	 * Request actions dispatched by onHandleIntent; CANCEL is acted on earlier, in onStartCommand,
	 * and does nothing once it reaches the worker thread.
	 */
	public static final String ACTION_LOAD = "com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.action.CANCEL";

	/**
	 * Keys for request and broadcast extras; MAX_AGE defaults to one day when absent, and the four
	 * RES_ID extras default to 0, so EXPAND must supply all of them.
	 */
	public static final String EXTRA_FILENAME = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECONDS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS";

	/**
	 * Sent after each request; the ERROR action covers load, expand and save failures and
	 * cancellations alike, with EXTRA_STATUS telling which one happened.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = 
															"com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
															"com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
															"com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
															"com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_LOAD_ERROR = 
															"com.CyleRia.AghaniWarda.Audio145779.PlaylistManager.broadcast.ERROR";

	public static final String PREFERENCES_FILE_NAME = "com.CyleRia.AghaniWarda.Audio145779.PlaylistManager";
	public static final String PREFERENCES_STATUS_KEY = "STATUS";
	
	/**
	 * In-memory copy of the last status written by setStatus; the broadcast helpers read it to
	 * fill EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * One storage task is reused for both loading and saving; volatile so onStartCommand on the
	 * main thread sees the task the worker thread is using and can cancel it.
	 */
	private volatile PlaylistStorage loader;
	private volatile PlaylistBuilder expander;
	/**
	 * Static, so the current playlist outlives any one service instance and is shared with
	 * getPlaylist and setPlaylist callers; EXPAND and SAVE work on whatever it holds when they
	 * run.
	 */
	private static Playlist playlist;
	/**
	 * Set by a CANCEL request in onStartCommand; nothing in this class clears it, so it holds for
	 * the rest of this instance's life.
	 */
	private volatile boolean cancelled;

	/*  Basic service methods  */

	public Audio145779_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Audio145779_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// While a save is running the storage task is left untouched, so teardown does not mark
		// that save cancelled; a pending or running load or expansion is cancelled.
		if( status != PlaylistStatus.SAVING ) {
			if( loader != null ) {
				if( loader.isPending() || loader.isRunning() )
					loader.state = TaskState.CANCELLED;
			}
		}
		if( expander != null ) {
			if( expander.isPending() || expander.isRunning() )
				expander.cancel();
		}
 		super.onDestroy();
	}

	static Playlist getPlaylist() { 
		return playlist; 
	}
	
	/**
	 * Returns a playlist only when the load neither fails nor is cancelled and the file is fresh;
	 * otherwise it returns null and leaves the reason in status (NOT_FOUND, STALE or
	 * ERROR_LOADING), except that a cancelled load leaves LOADING for the caller to replace.
	 */
	private Playlist loadPlaylist(String filename, long maxAge_milliseconds) {
		Playlist pl = null;
		loader = new PlaylistStorage();
		if( loader != null ) {
			try {
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.isFailed()) {
						long playlistAge = now - loader.timestamp;
						// A maxAge of zero or less turns the check off, and a timestamp later than
						// now counts as stale. Example: now 10,000 and timestamp 4,000 give an age
						// of 6,000; with maxAge 5,000 the status becomes STALE and no playlist is
						// built, while maxAge 0 would return it as FRESH.
						if (maxAge_milliseconds > 0 && (playlistAge < 0 || playlistAge > maxAge_milliseconds)) {
								setStatus(PlaylistStatus.STALE);
						} else {
								pl = loader.getPlaylist(this);
								setStatus(PlaylistStatus.FRESH);
						}
				} else if (loader.isFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException notfoundx) {
				// A missing file gets its own status, so receivers of the not-loaded broadcast can
				// tell it apart from a read error.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException iox) {
				iox.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}	
		return pl;
	}
	
	/**
	 * Lets other components check progress without binding to the service; the result is UNKNOWN
	 * until a status is stored, and valueOf throws IllegalArgumentException if the stored text is
	 * not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus rtrn = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		if( prefs != null )
			if( prefs.contains(PREFERENCES_STATUS_KEY) )
				rtrn = PlaylistStatus.valueOf( prefs.getString(PREFERENCES_STATUS_KEY, PlaylistStatus.UNKNOWN.name()) );
		return rtrn;
	}
	
	/**
	 * Lets the app set the shared playlist directly, so EXPAND or SAVE can run without a prior
	 * LOAD.
	 */
	static void setPlaylist(Playlist value) {
		playlist = value;
	}
	
	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
	 * broadcast carrying whatever filename was passed.
	 */
	private void savePlaylist(Playlist value, String filename) {
        if ((value == null) || (filename == null) || "".equals(filename)) {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
	        return;
        }
        setStatus(PlaylistStatus.SAVING);
        loader = new PlaylistStorage(value);
        if( loader == null )
        	return;
        try {
        	loader.save(this, filename);
        	// A cancelled save is reported as ERROR_SAVING, not as a separate cancelled status.
        	if( loader.isCancelled() ) {
        		setStatus(PlaylistStatus.ERROR_SAVING);
        		broadcastError(filename, null);
        		return;
        	}
        	setStatus(PlaylistStatus.SAVED);
        	broadcastPlaylistSaved(filename);
        } catch( IOException iox ) {
        	iox.printStackTrace();
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
        }
	}
	
	/**
	 * The field is set first and the preferences are written with commit, which is synchronous, so
	 * readStatus in any component already returns the new value when the next broadcast goes out.
	 */
	private void setStatus(PlaylistStatus value) {
    	status = value;
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		if( prefs != null ) {
			SharedPreferences.Editor writer = prefs.edit();
			if( writer != null ) {
				writer.putString(PREFERENCES_STATUS_KEY, value.name());
				writer.commit();
			}
		}
	}
	
	/**
	 * Call only after setStatus, because EXTRA_STATUS is what tells receivers which failure
	 * happened; filename and playlist id are attached only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent reportError = new Intent();
	    reportError.setAction(BROADCAST_PLAYLIST_LOAD_ERROR);
	    reportError.addCategory(Intent.CATEGORY_DEFAULT);
	    reportError.putExtra(EXTRA_STATUS, status.name());
	    if( filename != null )
	    	reportError.putExtra(EXTRA_FILENAME, filename);
	    if( playlistId != null )
	    	reportError.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(reportError);
	}
	
	/*  Methods for the outside world  */
	
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return( status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}
	
    @Override
    protected void onHandleIntent(Intent intent) {
        if( intent != null ) {
        	String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// The default 1000*60*60*24 is 86,400,000 ms, one day, which fits in an int before
            	// it is widened to long.
            	final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, 1000 * 60 * 60 * 24);
            	if( filename != null && ! "".equals(filename) ) {
            		Playlist tmp = loadPlaylist(filename, maxAge);
	        		// The load counts as cancelled if the CANCEL flag is set or either task is
	        		// flagged, even when loadPlaylist returned a playlist, so a cancel that
	        		// arrives late discards the result.
	        		if( ! cancelled && ((loader == null) || ! loader.isCancelled()) && ((expander == null) || ! expander.isCancelled()) ) {
		            	if( tmp != null ) {
		            		playlist = tmp;
		            		broadcastPlaylistLoaded(filename);
		            	} else {
		            		// A null result means not found, stale or failed, and the broadcast
		            		// carries the status that tells which.
		            		broadcastPlaylistNotLoaded(filename);
		            	}
	        		} else {
	        			setStatus(PlaylistStatus.CANCELLED_LOADING);
	                	broadcastError(filename, null);
	        		}
            	} else {
            		// A missing or empty filename is rejected before any storage task is created.
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
            	}
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
            	Playlist tmp = null;
            	// Expands the playlist held in the shared field when this request is handled; if
            	// none is held, the request ends in ERROR_EXPANDING at the outer else below.
            	Playlist source = playlist;
            	String sourceId = null; 
            	if( source != null ) {
	            	sourceId = source.getId();
	                // All four ids default to 0, so each one must name a string-array resource;
	                // getStringArray throws Resources.NotFoundException for an id it does not
	                // know.
	                int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	                String filename = intent.getStringExtra(EXTRA_FILENAME);
	                // A missing filename extra is null and passes this test, so with
	                // SAVE_AFTER_EXPANDING set the later save still runs and fails with
	                // ERROR_SAVING; only an empty string skips the save.
	                boolean isSaving = ! "".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	            	if( cancelled ) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, source.getId());
	            	} else if( source != null ) {
	            		Resources resources = getResources();
	            		if( resources != null ) {
	            			// The builder is given the source's id, name, description and tracks
	            			// before the four resource arrays are added, and build produces the
	            			// replacement playlist.
	            			expander = new PlaylistBuilder(source.getId(), source.getName());
	            			if( expander != null ) {
	            				String[] files = resources.getStringArray(filesResId);
	            				String[] titles = resources.getStringArray(titlesResId);
	            				String[] descriptions = resources.getStringArray(descriptionsResId);
	            				String[] trackTypes = resources.getStringArray(trackTypeResId);
	            				tmp = expander.setDescription(source.getDescription()).setTracks(source.getTracks())
	            						.addTracks(files, titles, descriptions, trackTypes).build();
	            			}
	            		}
	            	}
            		// The checks run in this order: an early cancel has already been reported, a
            		// builder cancelled during the build comes before a null result, and only a
            		// non-null result replaces the shared playlist.
            		if( status == PlaylistStatus.CANCELLED_EXPANDING ) {
            			// The cancellation was already reported above.
            		} else if( (expander != null) && expander.isCancelled() ) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    	broadcastError(null, sourceId);
            		} else if( tmp == null ) {
            			setStatus(PlaylistStatus.ERROR_EXPANDING);
                    	broadcastError(null, sourceId);
            		} else {
            			setStatus(PlaylistStatus.EXPANDED);
            			if( tmp != null ) {
            				playlist = tmp;
            				broadcastPlaylistExpanded(tmp.getId());
            			}
                		// When a save follows, the status goes from EXPANDED to SAVING and then to
                		// SAVED or ERROR_SAVING, and receivers get the expanded broadcast before
                		// the save result.
                		if( isSaving )
        	    			savePlaylist(playlist, filename);
            			
            		}
            	} else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, sourceId);
            	}
            } else if (ACTION_SAVE.equals(action)) {
            	// Saves whatever the shared playlist holds now, whether it came from LOAD, EXPAND
            	// or setPlaylist.
            	setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
    			savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each Intent arrives, before the Intent is queued for the worker,
     * so a CANCEL reaches work already in progress; the flags are set before stopSelf so the
     * worker sees them at its next check, and super still queues the CANCEL Intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if( intent != null ) {
    		String action = intent.getAction();
    		if( ACTION_CANCEL.equals(action) ) {
	    		cancelled = true;
    			if( loader != null )
    				loader.state = TaskState.CANCELLED;
    			if( expander != null )
    				expander.cancel();
    			stopSelf();
	    	}
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
    
    private void broadcastPlaylistLoaded(String filename) {
		Intent reportLoaded = new Intent();
	    reportLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
	    reportLoaded.addCategory(Intent.CATEGORY_DEFAULT);
	    reportLoaded.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(reportLoaded);
    }
    
    private void broadcastPlaylistNotLoaded(String filename) {
		Intent reportNotLoaded = new Intent();
	    reportNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	    reportNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
	    // The status goes with this broadcast so receivers can tell NOT_FOUND, STALE and
	    // ERROR_LOADING apart.
	    reportNotLoaded.putExtra(EXTRA_STATUS, status.name());
	    reportNotLoaded.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(reportNotLoaded);
    }
    
    private void broadcastPlaylistSaved(String filename) {
		Intent reportSaved = new Intent();
	    reportSaved.setAction(BROADCAST_PLAYLIST_SAVED);
	    reportSaved.addCategory(Intent.CATEGORY_DEFAULT);
	    reportSaved.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(reportSaved);
    }
    
    private void broadcastPlaylistExpanded(String playlistId) {
		Intent reportExpanded = new Intent();
	    reportExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
	    reportExpanded.addCategory(Intent.CATEGORY_DEFAULT);
	    reportExpanded.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(reportExpanded);
    }
    
}
