/*
 * Serves load, expand and save requests for playlists in arrival order on one worker thread and
 * announces every result through broadcasts. A load rejects saved data older than a maximum age.
 * An expand adds tracks taken from four string-array resources to the current playlist and can
 * save the result, while a save stores the current playlist under a filename. The static current
 * playlist links the steps: load and expand write it, expand and save read it. Stages persist in
 * shared preferences for the static query helpers, and a cancel request is handled immediately
 * rather than queued.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145794_PlaylistManager extends IntentService {
	
	/**
	 * Volatile because the main thread cancels it from onStartCommand and onDestroy while the
	 * worker thread builds with it.
	 */
	private volatile PlaylistBuilder 	expander;
	private volatile PlaylistStorage 	store;
	private volatile boolean 			cancelled;
	private volatile PlaylistStatus		status				= PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it is visible to every caller. It is filled by a successful LOAD or EXPAND before
	 * their broadcast, and read as the EXPAND seed and the SAVE input.
	 */
	private static Playlist				currentPlaylist		= null;

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Gives other components the last persisted stage without binding, or UNKNOWN if none was
	 * stored. valueOf throws unless the stored string is an enum constant name, as setStatus
	 * writes.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.CyleRia.AghaniWarda.Audio145794.PlaylistManager", 0);

		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs
					.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper context){
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	public Audio145794_PlaylistManager() {
		super("Audio145794_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called on the main thread ahead of the queue, so a CANCEL reaches a request already running
	 * in onHandleIntent. The intent is still queued by the superclass, and onHandleIntent ignores
	 * it there.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.action.CANCEL"
					.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * A storage task still pending or running is cancelled unless status reads SAVING; an
	 * unfinished expansion is cancelled regardless.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && store != null){
			if (store.isPending() || store.isRunning()) {
				store.state = TaskState.CANCELLED;
			}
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
			String filename;
			
			if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename	= intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
				// The age limit in milliseconds defaults to 86,400,000. A value of zero or less
				// disables the check in loadPlaylist.
				long maxAge	= intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) (24*60*60*1000)); //24 hours
				
				if (filename != null && !"".equals(filename)){
					final Playlist playlist = loadPlaylist(filename, maxAge);
	
					// Checked ahead of the result so that a playlist read during a CANCEL is
					// thrown away; CANCELLED_LOADING then overrides the status loadPlaylist set.
					if (cancelled
							|| (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError (filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent intentToBroadcast = new Intent();
							intentToBroadcast
								.setAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentToBroadcast
								.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Set before sending so receivers can fetch it with getPlaylist on
							// arrival; the status remains FRESH from loadPlaylist.
							Audio145794_PlaylistManager.setPlaylist(playlist);
							
							intentToBroadcast.putExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
									filename);
		
							sendBroadcast(intentToBroadcast);
						}
					} else {
						Intent intentToBroadcast = new Intent();
						intentToBroadcast
								.setAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentToBroadcast
								.addCategory(Intent.CATEGORY_DEFAULT);
						// At this point loadPlaylist has left the status at STALE, NOT_FOUND or
						// ERROR_LOADING, which tells receivers why nothing loaded.
						intentToBroadcast
								.putExtra(
										"com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS",
										status.name());
						intentToBroadcast
								.putExtra(
										"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
										filename);
		
						sendBroadcast(intentToBroadcast);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError (filename, null);
				}
			} else if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.action.EXPAND"
					.equals(action)) {
				Resources res;
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				// The seed comes from the last LOAD or EXPAND. If there is none, the error carries
				// no filename or id.
				Playlist seedPlaylist = Audio145794_PlaylistManager.getPlaylist();
				
				if (seedPlaylist != null) {
					String seedPlaylistId = seedPlaylist.getId();
					
					// All four ids must name string-array resources, because getStringArray throws
					// for the default 0.
					int filesId = intent.getIntExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descId = intent.getIntExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
					// An empty filename disables saving, but a null one does not, so savePlaylist
					// can run and report ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, seedPlaylist.getId());
					} else if (seedPlaylist != null
							&& (res = getResources()) != null) {
						expander = new PlaylistBuilder(
								seedPlaylist.getId(), seedPlaylist.getName());
						String [] filenames = null;
						String [] titles = null;
						String [] descriptions = null;
						String [] trackTypes = null;
						if(expander != null){
							filenames = res.getStringArray(filesId);
							titles = res.getStringArray(titlesId);
							descriptions = res.getStringArray(descId);
							trackTypes = res.getStringArray(trackTypesId);
							playlist = expander
								.setTracks(seedPlaylist.getTracks())
								.setDescription(seedPlaylist.getDescription())
								.addTracks(filenames, titles, descriptions, trackTypes)
								.build();
						}
					}
					// The request began by setting EXPANDING, so this value means the early cancel
					// branch already broadcast; the check avoids a second report.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancellation was already reported above.
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, seedPlaylistId);
					} else if (playlist != null) {
						// The new playlist becomes the current one before PLAYLIST_EXPANDED is
						// sent, so later SAVE or EXPAND requests see it.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intentToBroadcast = new Intent();
							intentToBroadcast
								.setAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentToBroadcast
								.addCategory(Intent.CATEGORY_DEFAULT);
							
							Audio145794_PlaylistManager.setPlaylist(playlist);
							
							intentToBroadcast.putExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
		
							sendBroadcast(intentToBroadcast);
						}
						// This adds a second broadcast, either PLAYLIST_SAVED or ERROR, after
						// PLAYLIST_EXPANDED.
						if (saveAfterExpanding) {
							savePlaylist (playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError (null, seedPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError (null, null);
				}
			} else if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.action.SAVE"
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Null when nothing has been loaded or expanded yet, which savePlaylist reports as
				// ERROR_SAVING.
				Playlist playlist = Audio145794_PlaylistManager.getPlaylist();
				
				filename = intent.getStringExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			} else if ("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Updates the field and the preference together. commit is synchronous, so readStatus called
	 * afterwards returns the new stage.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniWarda.Audio145794.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts PLAYLIST_SAVED on success. Otherwise it broadcasts ERROR with ERROR_SAVING, for a
	 * null playlist, a null or empty filename, a store cancelled during save, or an IOException,
	 * which falls through to the report at the end.
	 */
	private void savePlaylist (Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			store = new PlaylistStorage(playlist);
			if (store == null)
				return;
			try {
				store.save(this, filename);
				if (store.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError (filename, null);
					return;
				}
				setStatus(PlaylistStatus.SAVED);
				
				Intent intentToBroadcast = new Intent();
				intentToBroadcast
						.setAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
				intentToBroadcast
						.putExtra(
								"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
								filename);
				
				sendBroadcast(intentToBroadcast);
				
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError (filename, null);
	}
	
	/**
	 * Gives back a playlist only when it is within maxAge and otherwise returns null, recording
	 * NOT_FOUND, ERROR_LOADING or STALE in status. A load that was cancelled but not failed keeps
	 * LOADING until the caller changes it.
	 */
	private Playlist loadPlaylist (String filename, long maxAge){
		Playlist loadedPlaylist = null;
		store = new PlaylistStorage();
		if (store == null)
			return loadedPlaylist;
		try {
			long t = System.currentTimeMillis();
			store.load(this, filename);
			if (store.isCancelled() || store.isFailed()) {
				// nothing to return
				if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} else {
				//tests for outdated
				long age = t - store.timestamp;
				// With maxAge 86,400,000, data stamped 3,600,000 ms before t is FRESH and data
				// stamped 90,000,000 ms before t is STALE. A stamp after t yields a negative age
				// and also counts as STALE.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					loadedPlaylist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is a subclass of IOException and is caught first, so a missing
			// file gets its own status.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return loadedPlaylist;
	}
	
	/**
	 * Copies the current status into the ERROR broadcast, so each caller sets the failing status
	 * beforehand; a null filename or id is left out.
	 */
	private void broadcastError (String filename, String playlistId) {
		Intent intentToBroadcast = new Intent();
		intentToBroadcast
				.setAction("com.CyleRia.AghaniWarda.Audio145794.PlaylistManager.broadcast.ERROR");
		intentToBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		
		intentToBroadcast.putExtra(
				"com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intentToBroadcast
					.putExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
							filename);
		}
		if (playlistId != null) {
			intentToBroadcast
					.putExtra(
							"com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID",
							playlistId);
		}

		sendBroadcast(intentToBroadcast);
	}
}
