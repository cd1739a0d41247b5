/*
 * Accepts load, expand and save requests as intents and handles them in order on the IntentService
 * worker thread, announcing each result with a broadcast. Progress goes through setStatus into
 * both the status field and private shared preferences, where the static readStatus and is...()
 * helpers read it for other components. The static currentPlaylist holds the latest loaded or
 * expanded playlist and is the input to EXPAND and SAVE, so it must be filled by a LOAD or
 * setCurrentPlaylist first. CANCEL takes effect immediately in onStartCommand rather than waiting
 * in the queue.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio145692_PlaylistManager extends IntentService {

	// Preferences file and key holding the last status.
	private static final String SP_KEY = "com.CyleRia.AghaniWarda.Audio145692.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";

	private static final String ACTION = "com.CyleRia.AghaniWarda.Audio145692.PlaylistManager.action";
	public static final String ACTION_LOAD = ACTION + ".LOAD";
	public static final String ACTION_EXPAND = ACTION + ".EXPAND";
	public static final String ACTION_SAVE = ACTION + ".SAVE";
	public static final String ACTION_CANCEL = ACTION + ".CANCEL";

	/**
	 * The extra prefix carries no per-class part, so these keys match those of the other manager
	 * class, unlike the action and broadcast names.
	 */
	private static final String EXTRA = "com.CyleRia.AghaniWarda.PlaylistManager.extra";

	// Extra keys for LOAD and the result broadcasts
	public static final String EXTRA_FILENAME = EXTRA + ".FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA + ".MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA + ".STATUS";

	// Extra keys for EXPAND
	public static final String EXTRA_FILES_RES_ID = EXTRA + ".FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA + ".TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA + ".DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA + ".TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA + ".SAVE_AFTER_EXPANDING";

	// Extra key for the playlist id in broadcasts
	public static final String EXTRA_PLAYLIST_ID = EXTRA + ".PLAYLIST_ID";

	/**
	 * Built on SP_KEY, so the loaded action, for instance, is SP_KEY +
	 * ".broadcast.PLAYLIST_LOADED".
	 */
	public static final String BROADCAST = SP_KEY + ".broadcast";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST
			+ ".PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST
			+ ".PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST
			+ ".PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST
			+ ".PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ERROR = BROADCAST + ".ERROR";

	/**
	 * Last status passed to setStatus; broadcasts read it for EXTRA_STATUS, so each path calls
	 * setStatus before sending.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Swapped for a new object by each load and save; the main thread reads it in onStartCommand
	 * and onDestroy to cancel the current work.
	 */
	private volatile PlaylistStorage store;
	private volatile PlaylistBuilder expander;
	/**
	 * Becomes true only through CANCEL and is never reset, so all later jobs queued in this
	 * instance end as cancelled.
	 */
	private volatile boolean cancelled;

	/**
	 * Static field, shared across service instances and exposed through getCurrentPlaylist and
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audio145692_PlaylistManager() {
		super("Audio145692_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the playlist only when it loaded and is fresh. Otherwise it returns null with status
	 * STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the store reports cancelled without
	 * throwing.
	 */
	private Playlist loadPlaylist(String filename, long stalenessThresholdMillis) {
		Playlist playlist = null;
		store = new PlaylistStorage();
		if (store != null) {
			try {
				// The age counts from the start of the load.
				long loadBegun = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled()
						&& !store.isFailed()) {
					// Example: loadBegun 20000 and timestamp 12000 give an age of 8000, STALE with
					// a threshold of 7000 and FRESH with 8000 or with 0. A timestamp after
					// loadBegun gives a negative age, always STALE unless the threshold is 0 or
					// less.
					long playlistAge = loadBegun - store.timestamp;
					// A threshold of 0 or less means "no threshold".
					if (stalenessThresholdMillis <= 0
							|| (playlistAge >= 0 && playlistAge <= stalenessThresholdMillis)) {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns UNKNOWN until some job has stored a status; valueOf throws IllegalArgumentException
	 * for stored text that names no PlaylistStatus constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper parent) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = parent.getSharedPreferences(SP_KEY,
				MODE_PRIVATE);
		if (sp != null
				&& sp.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(sp.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper parent) {
		return readStatus(parent) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper parent) {
		PlaylistStatus status = readStatus(parent);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper parent) {
		PlaylistStatus status = readStatus(parent);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * While status is SAVING the store is not cancelled, letting a save complete; an unfinished
	 * expander is cancelled regardless.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isPending()
						|| store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isPending()
					|| expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Stored before the filename is checked, so LOADING is visible during the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent 86400000 ms is used; 0 or less skips the age check in
				// loadPlaylist.
				long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000);
				if (filename != null
						&& !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Checked only after loadPlaylist returns, so a cancel during the load wins
					// over a fresh result and CANCELLED_LOADING replaces the status loadPlaylist
					// set.
					if (cancelled
							|| (store != null
							&& store.isCancelled())
							|| (expander != null
							&& expander.isCancelled())) {
						// Load was cancelled.
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						sendErrorBroadcast(filename, null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								Intent intent2 = new Intent();
								intent2.setAction(BROADCAST_PLAYLIST_LOADED);
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								// currentPlaylist changes only for a fresh load; the broadcast
								// carries the filename alone, and receivers read the playlist
								// through getCurrentPlaylist.
								currentPlaylist = playlist;
								intent2.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(intent2);
							}
						}
						else {
							// EXTRA_STATUS gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
							Intent intent2 = new Intent();
							intent2.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							intent2.putExtra(EXTRA_STATUS, status.name());
							intent2.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(intent2);
						}
					}
				}
				else {
					// Handles a null or empty filename; a null one is left out of the error
					// broadcast.
					setStatus(PlaylistStatus.ERROR_LOADING);
					sendErrorBroadcast(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Expansion needs a current playlist; without one the job stores ERROR_EXPANDING
				// and broadcasts an error with no filename or id.
				Playlist playlist = currentPlaylist;
				String playlistId;

				if (playlist != null) {

					playlistId = playlist.getId();

					int filesResId, titlesResId, descriptionsResId, trackTypesResId;
					// Missing resource-id extras default to 0, and every id goes to
					// getStringArray, so all four must be provided.
					filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID,
							0);
					titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID,
							0);
					descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);

					String filename = intent.getStringExtra(EXTRA_FILENAME);

					boolean saveAfterExpanding = false;
					// A null filename is not equal to "", so saving can still be requested;
					// savePlaylist then stores ERROR_SAVING for it.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(
								EXTRA_SAVE_AFTER_EXPANDING, false);
					}

					// An earlier CANCEL skips expansion before resources are read, and the
					// resulting CANCELLED_EXPANDING status keeps the check below from broadcasting
					// a second error.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlist.getId());
						playlist = null;
					}
					else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// Id, name, description, repeat and shuffle modes come from the
							// current playlist; tracks come from the resource arrays.
							expander = new PlaylistBuilder(
									playlist.getId(), playlist.getName());

							if (expander != null) {
								String[] files, titles, descriptions, trackTypes;
								files = res.getStringArray(filesResId);
								titles = res.getStringArray(titlesResId);
								descriptions = res.getStringArray(descriptionsResId);
								trackTypes = res.getStringArray(trackTypesResId);

								// The builder returns a new playlist object, leaving
								// currentPlaylist as it was unless the success branch below runs.
								playlist = expander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setShuffleMode(playlist.getShuffleMode())
										.addTracks(files, titles, descriptions, trackTypes).build();
							}
							else {
								playlist = null;
							}
						}
						else {
							playlist = null;
						}
					}
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Cancellation was already reported above.
					}
					else if (expander != null
							&& expander.isCancelled()) {
						// Expansion was cancelled.
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						sendErrorBroadcast(null, playlistId);
					}
					else {
						if (playlist != null) {
							// On success the expanded playlist replaces currentPlaylist before the
							// broadcast, and any requested save follows, so receivers can get
							// EXPANDED and then SAVING with SAVED or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								Intent intent2 = new Intent();
								intent2.setAction(BROADCAST_PLAYLIST_EXPANDED);
								intent2.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								intent2.putExtra(EXTRA_PLAYLIST_ID,
										playlist.getId());
								sendBroadcast(intent2);
							}
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						}
						else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							sendErrorBroadcast(null, playlistId);
						}
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					sendErrorBroadcast(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is stored before savePlaylist checks its arguments, so a missing playlist
				// or filename changes it to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);

				Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Ignore because these actions are handled by
				// onStartCommand().
			}
		}
	}

	/**
	 * Runs on the main thread before queuing, so a CANCEL marks the active store and expander
	 * cancelled while the worker thread is still busy, and then calls stopSelf; the intent is
	 * still queued by super and ignored in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action)) {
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
	 * Shared by SAVE and by EXPAND with save-after-expanding. The new store is assigned to the
	 * field so a CANCEL or onDestroy can reach it; a cancelled save counts as ERROR_SAVING, and
	 * these broadcasts include the filename but no playlist id.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null
				|| filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			sendErrorBroadcast(filename, null);
		}
		else {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStorage(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					if (store.isCancelled()) {
						setStatus(PlaylistStatus.ERROR_SAVING);
						sendErrorBroadcast(filename, null);
					}
					else {
						setStatus(PlaylistStatus.SAVED);
						Intent intent2 = new Intent();
						intent2.setAction(BROADCAST_PLAYLIST_SAVED);
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						intent2.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(intent2);
					}
				}
				catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					sendErrorBroadcast(filename, null);
				}
			}
		}
	}

	/**
	 * Sets the field, then commit writes the preference synchronously, so other components calling
	 * readStatus see the value once this returns.
	 */
	private void setStatus(PlaylistStatus status2) {
		this.status = status2;
		SharedPreferences sp = getSharedPreferences(SP_KEY,
				MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, status2.name());
				editor.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS always reflects the status field; the filename and playlist id extras appear
	 * only when non-null, so receivers must handle their absence.
	 */
	private void sendErrorBroadcast(String filename, String playlistId) {
		Intent intent2 = new Intent();
		intent2.setAction(BROADCAST_ERROR);
		intent2.addCategory(Intent.CATEGORY_DEFAULT);
		intent2.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent2.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent2.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent2);
	}
}
