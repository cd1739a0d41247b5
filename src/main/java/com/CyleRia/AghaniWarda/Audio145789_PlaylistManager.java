/*
 * Runs playlist work on the IntentService worker thread, one intent at a time, reporting each
 * outcome by broadcast and recording progress as a status name in private shared preferences. LOAD
 * reads a saved playlist through PlaylistStorage and keeps it only if it is young enough. EXPAND
 * uses PlaylistBuilder to append tracks from four string-array resources to the current playlist,
 * optionally saving the result. SAVE writes the current playlist to a file. Results land in the
 * static currentPlaylist, which other code reads through the static accessors along with the
 * persisted status; CANCEL is caught in onStartCommand, which sets flags the worker checks.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145789_PlaylistManager extends IntentService {

	/**
	 * Static, so a playlist loaded or expanded by one run stays available to later EXPAND and SAVE
	 * intents and to getCurrentPlaylist callers while the process lives.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Kept in a field so onStartCommand and onDestroy, which run on the main thread, can cancel a
	 * build in progress on the worker; volatile makes the latest reference visible across those
	 * threads.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStorage fileStore; 
	/**
	 * In-memory copy of the last value passed to setStatus; error broadcasts send it, and
	 * onDestroy checks it to avoid cancelling a save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL and never cleared, so any later LOAD or EXPAND handled by this instance is
	 * reported as cancelled.
	 */
	private volatile boolean cancelled;

	public Audio145789_PlaylistManager() {
		super("Audio145789_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when nothing is stored yet, and works from any context, so callers can check
	 * progress without a reference to the service. A stored string that is not a PlaylistStatus
	 * constant name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = 
				context.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Audio145789_PlaylistManager.readStatus(contextWrapper);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (Audio145789_PlaylistManager.readStatus(contextWrapper)
				== PlaylistStatus.EXPANDING);
	}
		
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = Audio145789_PlaylistManager.readStatus(contextWrapper);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Audio145789_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Returns the stored playlist only when the load neither failed nor was cancelled and the file
	 * is young enough; otherwise it returns null and leaves the reason in the status. Example:
	 * with the one-day default of 86400000 ms, a timestamp one hour old gives savedMillisecs
	 * 3600000 and FRESH, while one 25 hours old gives 90000000 and STALE. A negative age, from a
	 * timestamp later than now, also counts as STALE. A cancelled load sets no status here.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSeconds) {
		Playlist playlist = null;
		this.fileStore = new PlaylistStorage();
		if (fileStore != null) {
			try {
				long now = System.currentTimeMillis();			
				fileStore.load(this, fileName) ;
				if (!fileStore.isCancelled()
						&& !fileStore.isFailed()) {
					long savedMillisecs = now - fileStore.timestamp;
					// a non-positive maxAgeMilliSeconds means no age limit
					if (maxAgeMilliSeconds <= 0
							|| (savedMillisecs >= 0
									&& savedMillisecs <=  maxAgeMilliSeconds)) {
						playlist = fileStore.getPlaylist(this) ;
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (fileStore.isFailed()) {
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
	 * On success, broadcasts PLAYLIST_SAVED with the file name. A null playlist, a null or empty
	 * name, a cancelled write or an IOException all end at ERROR_SAVING plus an error broadcast
	 * carrying that status and the file name.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		boolean saved = false;
		if (playlist != null) {
			if (fileName != null && !"".equals(fileName)) {
				this.setStatus(PlaylistStatus.SAVING);					
				this.fileStore = new PlaylistStorage(playlist);
				if (fileStore != null) {
					try {
						fileStore.save(this, fileName);
						saved = !fileStore.isCancelled();
						if (saved) {
							setStatus(PlaylistStatus.SAVED);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(
									"com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_SAVED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", 
										fileName);
							this.sendBroadcast(broadcastIntent);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The status is set before broadcastError because the error intent copies the current
		// status.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * Persists the status under STATUS with commit, which writes synchronously, so the stored
	 * value is in place before any broadcast sent after this call.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences prefs = this.getSharedPreferences(
				"com.CyleRia.AghaniWarda.Audio145789.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", newStatus.name());
				prefsEditor.commit();
			}
		}
	}
	
	private void broadcastError(String fileName, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(
				"com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", 
					status.name());
		if (fileName != null) {
			broadcastIntent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", 
						fileName);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(
					"com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", 
						playlistId);
		}
		this.sendBroadcast(broadcastIntent);

	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

    /**
     * Called when the service stops, including after stopSelf from a CANCEL. A pending or running
     * storage task is marked cancelled unless a save is in progress, so a save is not interrupted
     * from here; an unfinished expansion is cancelled in every case.
     */
    @Override
    public void onDestroy() {
    	if (this.status != PlaylistStatus.SAVING) {
    		if (fileStore != null
    				&& (fileStore.isPending()
    						|| fileStore.isRunning())) {
    			fileStore.state = TaskState.CANCELLED;
    		}
    	}
    	if (expander != null
    			&& (expander.isPending()
    					|| expander.isRunning())) {
    		expander.cancel();
    	}
    	super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			final String broadcastAction;
			if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.action.LOAD".equals(action)) {
				this.setStatus(PlaylistStatus.LOADING);
				String fileName = 
						intent.getStringExtra(
								"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
				// default maximum age: one day
				long maxAgeMilliSeconds = 
						intent.getLongExtra(
								"com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
									86400000L);
				Playlist playlist = null;
				if (fileName != null && !"".equals(fileName)) {
					playlist = loadPlaylist(fileName, maxAgeMilliSeconds);
				
					// Checked after the load returns: the cancelled flag, the storage task's own
					// state, or a cancelled builder left from an earlier EXPAND all lead to
					// CANCELLED_LOADING, even if a playlist was read.
					if (cancelled
							|| (fileStore != null 
									&& fileStore.isCancelled())
							|| (expander != null 
									&& expander.isCancelled())) {
						// loading was cancelled; broadcast and set
						// appropriate status
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else { // if load complete
						// if playlist was loaded successfully 
						if (playlist != null) {
							broadcastAction = "com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_LOADED";
							if (playlist != null)  {
								Intent broadcastIntent = 
										new Intent();
								broadcastIntent.setAction(broadcastAction);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra(
										"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", 
											fileName);
								this.sendBroadcast(broadcastIntent);
							}
						} else { // broadcast that loading failed
							
							// Sends the status loadPlaylist left, such as STALE or NOT_FOUND, with
							// the file name so receivers can tell why nothing was loaded.
							broadcastAction = "com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
							
							Intent broadcastIntent = 
									new Intent();
							broadcastIntent.setAction(broadcastAction);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", 
										status.name());
							broadcastIntent.putExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", 
										fileName);
							this.sendBroadcast(broadcastIntent);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				}
			} else if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.action.EXPAND".equals(action)) {
										
				// Set before anything else so isExpanding and isSavingOrExpanding report true for
				// the whole expansion.
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist initialPlaylist = currentPlaylist;
				Playlist finalPlaylist = null;
				
				String originalPlaylistId = null;
				if (initialPlaylist != null) {
					originalPlaylistId = initialPlaylist.getId();
					int filesArrayResId = 
							intent.getIntExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID",
							0);
					int titlesArrayResId = 
							intent.getIntExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID",
							0);
					int descriptionsArrayResId = 
							intent.getIntExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					int trackTypesArrayResId = 
							intent.getIntExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							0);
					String fileName = 
							intent.getStringExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
					// Saving afterwards needs the SAVE_AFTER_EXPANDING extra set to true and a
					// file name other than empty; savePlaylist checks the name again.
					boolean saveAfterExpanding =
							(!"".equals(fileName)
								&& intent.getBooleanExtra(
										"com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
										false));
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, initialPlaylist.getId());
					} else if (initialPlaylist != null) {
						Resources res = this.getResources();
						if (res != null) {
							// Assigned to the field before building so a CANCEL or onDestroy on
							// the main thread can reach the builder mid-build.
							expander = new PlaylistBuilder(initialPlaylist.getId(), initialPlaylist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(filesArrayResId);
								String[] titles = res.getStringArray(titlesArrayResId);
								String[] descriptions = res.getStringArray(descriptionsArrayResId);
								String[] trackTypes = res.getStringArray(trackTypesArrayResId);
								// Keeps the original id, name and tracks, then appends the tracks
								// from the four arrays.
								finalPlaylist = expander
										.setTracks(initialPlaylist.getTracks())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// The outcome is decided in order: a cancellation already reported, a builder
					// cancelled during the build, a built playlist, and otherwise an error, for
					// example when getResources returned null.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancellation was already reported above.
					} else if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (finalPlaylist != null) { 
						// EXPANDED is set before the optional save, which then moves the status
						// through SAVING to SAVED or ERROR_SAVING.
						this.setStatus(PlaylistStatus.EXPANDED);
						if (finalPlaylist != null) {
							broadcastAction = "com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(broadcastAction);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = finalPlaylist;
							broadcastIntent.putExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", 
									finalPlaylist.getId());
							this.sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) { 
							savePlaylist(finalPlaylist, fileName);
						}
					} else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				} else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				
			} else if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.action.SAVE".equals(action)) {
				// Set before the file name is read; while SAVING holds, onDestroy leaves the
				// storage task running. With no current playlist, savePlaylist ends at
				// ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);	
				String fileName = 
						intent.getStringExtra(
								"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");

				savePlaylist(currentPlaylist, fileName);
			} else if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.action.CANCEL".equals(action)) {
				// Now stopSelf has been invoked from onStartCommand		
			}
		}
	}
	
    /**
     * Runs on the main thread as each intent arrives, before the worker takes it, so a CANCEL acts
     * while an earlier intent is still being handled. It sets the flag, cancels the current
     * storage and builder tasks and stops the service; the intent still goes to the superclass,
     * which queues it for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	if (intent != null) {
			final String action = intent.getAction();
			if ("com.CyleRia.AghaniWarda.Audio145789.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (fileStore != null) {
					fileStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
    	}
        return super.onStartCommand(intent, flags, startId);
    }
}
