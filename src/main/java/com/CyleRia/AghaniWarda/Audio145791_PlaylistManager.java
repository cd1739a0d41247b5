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
 * An {@link IntentService} for loading, expanding or saving a {@link Playlist}.
 */
public class Audio145791_PlaylistManager extends IntentService {
	/**
	 * Static, so the playlist outlives each service instance and is shared with callers through
	 * getCurrentPlaylist. It is replaced only by a successful LOAD or EXPAND, or by
	 * setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	volatile private PlaylistStorage fileTask;
	volatile private PlaylistBuilder expandTask;
	volatile private PlaylistStatus status;
	volatile private boolean cancelRequested;

	/** Default constructor. */
	public Audio145791_PlaylistManager() { super("Audio145791_PlaylistManager"); status = PlaylistStatus.UNKNOWN; }

	/**
	 * Answers the currently loaded playlist.
	 * @return the loaded {@link Playlist}
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * Helper function for loading a {@link Playlist} from a file.
	 * @param file the playlist file's name
	 * @param maxAgeMillis the maximum allowed age of the stored playlist; no limit if not positive
	 * @return the loaded playlist or <code>null</code> if it was not loaded
	 */
	private Playlist loadPlaylist(String file, long maxAgeMillis) {
		Playlist result = null;

		fileTask = new PlaylistStorage();
		if (fileTask != null) {
			try {
				// The clock is read before the file, so time spent reading does not count toward
				// the age.
				long currentTime = System.currentTimeMillis();
				fileTask.load(this, file);
				// A cancelled read returns null and changes no status, so the caller's LOADING
				// remains; a failed read returns null with ERROR_LOADING.
				if (!(fileTask.isCancelled() || fileTask.isFailed())) {
					long age = currentTime - fileTask.timestamp;
					// Age is checked against the maximum unless that is zero or negative. With the
					// default 86,400,000 ms, a file written 25 h ago has age 90,000,000 and is
					// STALE. A timestamp in the future gives a negative age and is also STALE.
					if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
						result = fileTask.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
					else updateStatus(PlaylistStatus.STALE);
				}
				else if (fileTask.isFailed()) updateStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException e) { updateStatus(PlaylistStatus.NOT_FOUND); }
			catch (IOException e) { e.printStackTrace(); updateStatus(PlaylistStatus.ERROR_LOADING); }
		}

		return(result);
	}

	/**
	 * Answers the {@link PlaylistStatus} stored in {@link SharedPreferences}.
	 *
	 * @param contextWrapper	used to access {@link SharedPreferences}
	 * @return				the status
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;

		// This file name must match the one in updateStatus. Reading the stored status lets other
		// components query progress without a service instance.
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager", Context.MODE_PRIVATE);
		if ((preferences != null) && (preferences.contains("STATUS")))
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

		return(result);
	}

	/**
	 * Sets the loaded playlist.
	 * @param playlist the loaded {@link Playlist}
	 */
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * Saves a {@link Playlist} to a file.
	 * @param playlist the loaded {@link Playlist}
	 * @param file the playlist file
	 */
	private void savePlaylist(Playlist playlist, String file) {
		// A null playlist or a null or empty name skips straight to ERROR_SAVING.
		if ((playlist != null) && (file != null) && !"".equals(file)) {
			updateStatus(PlaylistStatus.SAVING);
			fileTask = new PlaylistStorage(playlist);
			if (fileTask != null) {
				try {
					fileTask.save(this, file);
					if (fileTask.isCancelled()) {
						updateStatus(PlaylistStatus.ERROR_SAVING);
						broadcastError(file, null);
						return;
					}
					updateStatus(PlaylistStatus.SAVED);

					// send broadcast
					Intent intent = new Intent();
					intent.setAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", file);
					sendBroadcast(intent);
					// Returning here keeps the error status and broadcast below for failures only.
					return;
				}
				catch (IOException e) { e.printStackTrace(); }
			}
		}

		updateStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(file, null);
	}

	/**
	 * Updates {@link #status} and stores it in the shared preferences.
	 * @param stat		the new status
	 */
	private void updateStatus(PlaylistStatus stat) {
		// The field is set first because broadcastError puts this value into its intent.
		status = stat;
		SharedPreferences preferences = getSharedPreferences("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", stat.name());
				// commit writes synchronously, so the static queries see the new status as soon as
				// this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Helper function broadcasts an error.
	 * @param filename the file name
	 * @param playlistId the playlist ID
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent;

		intent = new Intent();
		intent.setAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The caller must call updateStatus before this, since the current field value is what
		// gets sent.
		intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null) intent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	/**
	 * Answers whether a {@link Playlist} is being expanded.
	 *
	 * @param contextWrapper	used to access the {@link SharedPreferences}
	 * @return					<code>true</code> if a playlist is being expanded; <code>false</code> otherwise
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return(getStoredStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Answers whether a {@link Playlist} is being loaded or expanded.
	 *
	 * @param contextWrapper	used to access the {@link SharedPreferences}
	 * @return					<code>true</code> if a playlist is being loaded or expanded; <code>false</code> otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStoredStatus(contextWrapper);
		return((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Answers whether a {@link Playlist} is being saved or expanded.
	 *
	 * @param contextWrapper	used to access the {@link SharedPreferences}
	 * @return					<code>true</code> if a playlist is being saved or expanded; <code>false</code> otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = getStoredStatus(contextWrapper);
		return((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() { super.onCreate(); }

	@Override
	public void onDestroy() {
		// cancel the file task unless it is saving
		if ((status != PlaylistStatus.SAVING) && (fileTask != null) && (fileTask.isPending() || fileTask.isRunning()))
			fileTask.state = TaskState.CANCELLED;

		// cancel playlist expansion
		if ((expandTask != null) && (expandTask.isPending() || expandTask.isRunning()))
			expandTask.cancel();

		super.onDestroy();
	}

	/**
	 * IntentService runs this on one worker thread, one intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			// load playlist
			if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.action.LOAD".equals(action)) {
				updateStatus(PlaylistStatus.LOADING);

				final String inFilename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
				// The default maximum age is one day: 24 × 60 × 60 × 1000 = 86,400,000 ms.
				final long maxAge = intent.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS", 24l * 60l * 60l * 1000l);
				if ((inFilename != null) && !"".equals(inFilename)) {
					Playlist playlist = loadPlaylist(inFilename, maxAge);
					// Any cancellation outranks a successfully read playlist. currentPlaylist is
					// then left unchanged.
					if (cancelRequested || ((fileTask != null) && fileTask.isCancelled()) || ((expandTask != null) && expandTask.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(inFilename, null);
					}
					else {
						if (playlist != null) {
							if (playlist != null) {
								// send broadcast
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", inFilename);
								sendBroadcast(broadcastIntent);
							}
						}
						else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status sent here is NOT_FOUND, STALE or ERROR_LOADING.
							broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", inFilename);
							sendBroadcast(broadcastIntent);
						}
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(inFilename, null);
				}
			}

			// expand playlist
			else if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.action.EXPAND".equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);

				// The static is read once, so a later setCurrentPlaylist cannot change the input
				// partway through.
				final Playlist inPlaylist = currentPlaylist;
				String inPlaylistId = null;

				Playlist outPlaylist = null;
				if (inPlaylist != null) {
					inPlaylistId = inPlaylist.getId();

					// All four resource IDs are needed. The default 0 is not a valid resource ID,
					// and getStringArray throws Resources.NotFoundException for it.
					final int inFilesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
					final int inTitlesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int inDescriptionsResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int inTypesResId = intent.getIntExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String outFilename = intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");
					// A missing FILENAME is null, and "".equals(null) is false, so the save still
					// runs when the flag is set. savePlaylist then rejects the null name with
					// ERROR_SAVING.
					final boolean saveAfterExpand = (!"".equals(outFilename) && intent.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					if (cancelRequested) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inPlaylist.getId());
					}
					else if (inPlaylist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							expandTask = new PlaylistBuilder(inPlaylist.getId(), inPlaylist.getName());

							if (expandTask != null) {
								final String[] inFiles = resources.getStringArray(inFilesResId);
								final String[] inTitles = resources.getStringArray(inTitlesResId);
								final String[] inDescriptions = resources.getStringArray(inDescriptionsResId);
								final String[] inTypes = resources.getStringArray(inTypesResId);
								// The result keeps the current tracks, and the resource tracks are
								// added after them.
								outPlaylist = expandTask
												.setTracks(inPlaylist.getTracks())
												.addTracks(inFiles, inTitles, inDescriptions, inTypes)
												.build();
							}
						}
					}

					// A cancel that arrives during build outranks the built playlist, which is
					// then discarded.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// The cancellation was already reported above.
					}
					else if ((expandTask != null) && expandTask.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inPlaylistId);
					}
					else if (outPlaylist != null) {
						// EXPANDED is stored before the broadcast, so receivers calling
						// isExpanding already get false.
						updateStatus(PlaylistStatus.EXPANDED);
						if (outPlaylist != null) {
							Intent intent2 = new Intent();
							intent2.setAction("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = outPlaylist;
							intent2.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", outPlaylist.getId());
							sendBroadcast(intent2);
						}

						// The save runs after the expansion broadcast. The status then moves from
						// EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
						if (saveAfterExpand)
							savePlaylist(outPlaylist, outFilename);
					}
					else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, inPlaylistId);
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, inPlaylistId);
				}
			}

			// save playlist
			else if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.action.SAVE".equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// With no current playlist, savePlaylist reports ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME"));
			}

			// cancel: handled in onStartCommand()
			else if ("com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.action.CANCEL".equals(action))
				{ }
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// tasks that are already running in onHandleIntent.
		if ((intent != null) && "com.CyleRia.AghaniWarda.Audio145791.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelRequested = true;
			if (fileTask != null) fileTask.state = TaskState.CANCELLED;
			if (expandTask != null) expandTask.cancel();
			// stopSelf with no start ID stops the service even if intents are still queued.
			stopSelf();
		}

		// The CANCEL intent is still queued here, and it does nothing when onHandleIntent reaches
		// it.
		return(super.onStartCommand(intent, flags, startId));
	}
}
