/*
 * Runs playlist load, expand and save requests one at a time on a background worker and reports
 * each outcome as a broadcast. LOAD reads a saved playlist and rejects it when it is too old.
 * EXPAND appends tracks from four string-array resources to the current playlist and may then save
 * it, and SAVE writes the current playlist to a file. LOAD and EXPAND publish their result in a
 * static field that EXPAND and SAVE read, so one of them must run first. Each stage is persisted
 * to shared preferences for the static status helpers, and CANCEL acts at once, outside the queue.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145793_PlaylistManager extends IntentService {
	
	/**
	 * Builder of the running EXPAND. It is volatile because onStartCommand and onDestroy reach it
	 * on the main thread to cancel it while onHandleIntent uses it on the worker thread.
	 */
	private volatile PlaylistBuilder 	expander;
	private volatile PlaylistStorage 	store;
	private volatile boolean 			cancelled;
	private volatile PlaylistStatus		status				= PlaylistStatus.UNKNOWN;
	/**
	 * Playlist shared by every instance and caller. LOAD and EXPAND store their result here before
	 * broadcasting, EXPAND uses it as its seed, and SAVE writes it.
	 */
	private static Playlist				currentPlaylist		= null;

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Lets components outside the service check progress without binding to it, and returns
	 * UNKNOWN when nothing has been stored yet. valueOf throws on any string that is not an enum
	 * constant name, which setStatus is what writes.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.CyleRia.AghaniWarda.Audio145793.PlaylistManager", 0);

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

	public Audio145793_PlaylistManager() {
		super("Audio145793_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL takes effect while an
	 * earlier request is still inside onHandleIntent instead of waiting behind it. The CANCEL
	 * intent is still passed to the queue, where onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.action.CANCEL"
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
	 * A pending or running load is cancelled on teardown, but not while status reads SAVING; a
	 * pending or running expansion is cancelled in every case.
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
			
			if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.action.LOAD"
					.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename	= intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
				// Maximum age in milliseconds, 86,400,000 by default; zero or below turns the age
				// check off in loadPlaylist.
				long maxAge	= intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", (long) (24*60*60*1000)); //24 hours
				
				if (filename != null && !"".equals(filename)){
					final Playlist playlist = loadPlaylist(filename, maxAge);
	
					// Cancellation is tested before the result, so a playlist read while a CANCEL
					// arrived is discarded, not published. The status becomes CANCELLED_LOADING
					// whatever loadPlaylist had set.
					if (cancelled
							|| (store != null && store.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError (filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent intentToBroadcast = new Intent();
							intentToBroadcast
								.setAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentToBroadcast
								.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Published before the broadcast so a receiver can call getPlaylist as
							// soon as the intent arrives; the status stays FRESH as loadPlaylist
							// left it.
							Audio145793_PlaylistManager.setPlaylist(playlist);
							
							intentToBroadcast.putExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME",
									filename);
		
							sendBroadcast(intentToBroadcast);
						}
					} else {
						Intent intentToBroadcast = new Intent();
						intentToBroadcast
								.setAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intentToBroadcast
								.addCategory(Intent.CATEGORY_DEFAULT);
						// status is what loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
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
			} else if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.action.EXPAND"
					.equals(action)) {
				Resources res;
				setStatus(PlaylistStatus.EXPANDING);
				
				Playlist playlist = null;
				// The seed is whatever LOAD or an earlier EXPAND last published. Without one, the
				// request fails with neither a filename nor an id in the error.
				Playlist seedPlaylist = Audio145793_PlaylistManager.getPlaylist();
				
				if (seedPlaylist != null) {
					String seedPlaylistId = seedPlaylist.getId();
					
					// Each of the four extras must name a string-array resource; the default 0
					// names none, and getStringArray throws for it.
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
					// Only an empty filename forces this off. A missing (null) filename still
					// reads the extra, and savePlaylist then reports ERROR_SAVING.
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
					// Because this request set EXPANDING at its start, CANCELLED_EXPANDING here
					// means the early cancel branch ran; testing it first keeps that cancellation
					// from being reported twice.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancellation was already reported above.
					} else if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError (null, seedPlaylistId);
					} else if (playlist != null) {
						// The expanded playlist replaces the seed as the current one before
						// PLAYLIST_EXPANDED goes out, so a following SAVE or EXPAND works on it.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent intentToBroadcast = new Intent();
							intentToBroadcast
								.setAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentToBroadcast
								.addCategory(Intent.CATEGORY_DEFAULT);
							
							Audio145793_PlaylistManager.setPlaylist(playlist);
							
							intentToBroadcast.putExtra(
									"com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
		
							sendBroadcast(intentToBroadcast);
						}
						// This sends a second broadcast, PLAYLIST_SAVED or ERROR, and moves the
						// status on from EXPANDED.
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
			} else if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.action.SAVE"
					.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// If no playlist has been loaded or expanded yet, savePlaylist receives null and
				// reports ERROR_SAVING.
				Playlist playlist = Audio145793_PlaylistManager.getPlaylist();
				
				filename = intent.getStringExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");

				savePlaylist(playlist, filename);
			} else if ("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}
	
	/**
	 * Keeps the in-memory status and the persisted copy in step. commit writes synchronously, so a
	 * readStatus made afterwards sees the new stage.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		
		SharedPreferences prefs = getSharedPreferences(
				"com.CyleRia.AghaniWarda.Audio145793.PlaylistManager", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Reports PLAYLIST_SAVED on success. It reports ERROR with ERROR_SAVING for a null playlist, a
	 * null or empty filename, an IOException or a store cancelled during save. The IOException
	 * case falls through to the shared error report at the end.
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
						.setAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Returns the playlist only when it is FRESH and otherwise returns null, leaving the reason in
	 * status: NOT_FOUND, ERROR_LOADING or STALE. A cancelled, unfailed load leaves LOADING, which
	 * the caller replaces.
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
				// With the default maxAge of 86,400,000, a timestamp 90,000,000 ms before t is
				// STALE and one 3,600,000 ms before is FRESH. A timestamp later than t gives a
				// negative age and is STALE too.
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					loadedPlaylist = store.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
		} catch (FileNotFoundException e) {
			// Caught before IOException, its superclass, so a missing file is told apart from a
			// read error.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return loadedPlaylist;
	}
	
	/**
	 * Sends the ERROR broadcast with the current status, so callers set the failing status first.
	 * The filename and playlist id are added only when non-null.
	 */
	private void broadcastError (String filename, String playlistId) {
		Intent intentToBroadcast = new Intent();
		intentToBroadcast
				.setAction("com.CyleRia.AghaniWarda.Audio145793.PlaylistManager.broadcast.ERROR");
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
