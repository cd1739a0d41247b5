/*
 * Serves load, expand and save requests for a playlist, one at a time, on an IntentService worker
 * thread, and announces each result with a broadcast. LOAD reads a file through PlaylistStorage
 * and refuses it when it is past a maximum age. EXPAND rebuilds the in-memory playlist with a
 * PlaylistBuilder from four string-array resources, and SAVE writes that playlist out through
 * PlaylistStorage. The playlist lives in a static field, so later requests and other components
 * using getCurrentPlaylist see what earlier requests left there. Every status change is also
 * written to private shared preferences for the static query helpers, while CANCEL is intercepted
 * in onStartCommand on the main thread.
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

public class Audio145699_PlaylistManager extends IntentService
{
	//	Playlist currently held in memory, shared by all service instances
	private static Playlist currentPlaylist = null;

	/**
	 * Most recent status of this instance. broadcastError and the PLAYLIST_NOT_LOADED reply copy
	 * it, so it has to be updated before they are built; it is volatile because onDestroy reads it
	 * on the main thread while the worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


	//	Constructor

	public Audio145699_PlaylistManager()
	{
		super("Audio145699_PlaylistManager");
	}

	//	Accessor for the playlist held in memory

	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	//****************************************************************
	//****************************************************************

	//	Playlist loading:

	//	Loads the playlist from the specified file.
	//	If the stored file is older than the specified maximum age in
	//	milliseconds, the playlist is marked stale and not returned.

	private volatile PlaylistStorage storage = null;

	/**
	 * Written only by onStartCommand on the main thread and read on the worker thread. After it
	 * turns true it never resets for this instance, so LOAD and EXPAND requests still queued for
	 * it are reported as cancelled.
	 */
	private volatile boolean    cancelled = false;

	/**
	 * Gives back the stored playlist only when loading neither failed nor was cancelled and the
	 * file is young enough; all other paths return null with the reason left in status. A
	 * cancelled load that did not fail sets no status here, so LOADING from the caller remains
	 * until the caller checks for cancellation. The PlaylistStorage is kept in the field so a
	 * cancel can reach it while it loads.
	 */
	private Playlist loadPlaylist(String fileName, long expiryInterval)
	{
		Playlist playlist = null;

		storage = new PlaylistStorage();
		if (storage == null) return playlist;

		try
		{
			// The clock is read before loading, so age counts from the start of the request rather
			// than from the end of the read.
			long currTime = System.currentTimeMillis();

			storage.load(this, fileName);

			if (!storage.isCancelled() && !storage.isFailed())
			{
				long timeStored = currTime-storage.timestamp;
				// A non-positive expiryInterval disables the age test. With the default of
				// 86400000 and a file saved 100000000 ms ago, timeStored is larger and the status
				// becomes STALE; a timestamp ahead of now gives a negative age and is also stale.
				if (expiryInterval > 0 && (timeStored < 0 || timeStored > expiryInterval))
					setStatus(PlaylistStatus.STALE);
				else
				{
					playlist = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			else if (storage.isFailed())
				setStatus(PlaylistStatus.ERROR_LOADING);
		}
		catch (FileNotFoundException e1)
		{
			// This catch must stay ahead of the IOException catch so a missing file is reported as
			// NOT_FOUND rather than as a read error.
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();

			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}

	/**
	 * Looks up the status in shared preferences instead of in an instance, so any ContextWrapper
	 * can query it. Gives UNKNOWN until setStatus has written once; valueOf throws
	 * IllegalArgumentException if the stored string is not a PlaylistStatus name.
	 */
	static PlaylistStatus getStoredStatus(ContextWrapper service)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = service.getSharedPreferences(
			"com.CyleRia.AghaniWarda.Audio145699.PlaylistManager",
			Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains("STATUS"))
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Keeps the field and the persisted copy in step. The preference file name here has to match
	 * getStoredStatus, or the static helpers read a different file.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
			"com.CyleRia.AghaniWarda.Audio145699.PlaylistManager",
			Context.MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the new status is visible to any reader as soon
				// as this call returns.
				editor.commit();
			}
		}
	}

	// Playlist expansion thread

	private volatile PlaylistBuilder expander = null;

	static boolean isExpanding(ContextWrapper service)
	{
		return (getStoredStatus(service) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper service)
	{
		//	Return true if the service is loading or expanding its playlist.

		PlaylistStatus status = getStoredStatus(service);

		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper service)
	{
		//	Return true if the service is saving or expanding its playlist.

		PlaylistStatus status = getStoredStatus(service);

		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}


	//****************************************************************
	//****************************************************************

	//	Service lifecycle methods


	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	/**
	 * Storage is not touched while status is SAVING, letting a save in progress complete;
	 * otherwise a pending or running load has its state set to cancelled, and a pending or running
	 * builder is cancelled as well.
	 */
	@Override
	public void onDestroy()
	{
		//	Ensure that threads that could persist after the
		//	service is destroyed are cancelled

		if (status != PlaylistStatus.SAVING && storage != null &&
			 (storage.isPending() || storage.isRunning()))
		{
			storage.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}

		super.onDestroy();
	}

	//****************************************************************
	//****************************************************************

	//	Playlist manager intent processor:

	@Override
	protected void onHandleIntent(Intent rqst)
	{
		// A single worker thread takes requests in arrival order, so an EXPAND queued after a LOAD
		// sees whatever that LOAD stored in currentPlaylist. A null intent is skipped.
		if (rqst != null)
		{
			String action = rqst.getAction();

			Resources res;
			Playlist current;
			String fileName;
			Intent rply;

			if ("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.action.LOAD".equals(action))
			{
				//	Load playlist from internal storage

				setStatus(PlaylistStatus.LOADING);

				fileName = rqst.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");

				// Missing this extra, files up to 86400000 ms, or 24 hours, old are accepted; a
				// value of 0 or below accepts any age.
				long expiryInterval = rqst.getLongExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);

				if (fileName != null && !"".equals(fileName))
				{
					current = loadPlaylist(fileName, expiryInterval);

					// These flags are tested after loading because onStartCommand may set them
					// while loadPlaylist runs. If any one is set the result is CANCELLED_LOADING
					// plus an error broadcast, even if a playlist was read.
					if (!cancelled && (storage == null || !storage.isCancelled()) &&
									  (expander == null || !expander.isCancelled()))
					{
						if (current != null)
						{
							if (current != null)
							{
								rply = new Intent();

								rply.setAction(
									"com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.PLAYLIST_LOADED");
								rply.addCategory(Intent.CATEGORY_DEFAULT);
								rply.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);

								// currentPlaylist is assigned before broadcasting so receivers
								// that call getCurrentPlaylist get the freshly loaded playlist.
								currentPlaylist = current;
								sendBroadcast(rply);
							}
						}
						else
						{
							rply = new Intent();

							rply.setAction(
								"com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							rply.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS carries the reason nothing was loaded, for example STALE,
							// NOT_FOUND or ERROR_LOADING from loadPlaylist.
							rply.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
							rply.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);

							sendBroadcast(rply);
						}
					}
					else
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);

						broadcastError(fileName, null);
					}
				}
				else
				{
					// A null or empty name skips the load entirely. A null name means the error
					// broadcast has no FILENAME extra, because broadcastError drops null values.
					setStatus(PlaylistStatus.ERROR_LOADING);

					broadcastError(fileName, null);
				}

			}
			else
			if ("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.action.EXPAND".equals(action))
			{
				//	Expand playlist of resource lists

				setStatus(PlaylistStatus.EXPANDING);

				// EXPAND takes the playlist left in the static field by an earlier LOAD, EXPAND or
				// setCurrentPlaylist. If that is null it ends in ERROR_EXPANDING with an error
				// broadcast that has no file name or id.
				current = Audio145699_PlaylistManager.currentPlaylist;

				if (current != null)
				{
					String playlistID = current.getId();

					// The four extras are expected to be string-array resource ids; each defaults
					// to 0 and is handed to getStringArray as it is.
					int filesResId = rqst.getIntExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = rqst.getIntExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = rqst.getIntExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = rqst.getIntExtra(
						"com.CyleRia.AghaniWarda.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

					fileName = rqst.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME");

					// Saving is turned off here only for an empty name; otherwise the
					// SAVE_AFTER_EXPANDING extra decides, and a null name later fails in
					// savePlaylist with ERROR_SAVING.
					boolean saveAfterExpand = ("".equals(fileName)? false :
						rqst.getBooleanExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expanded = null;

					// Only a cancel that arrived before the builder was created is caught here;
					// one that lands during building shows up afterwards through
					// expander.isCancelled.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, current.getId());
					}
					else
					if ((res = getResources()) != null)
					{
						expander = new
							PlaylistBuilder(current.getId(), current.getName());

						if (expander != null)
						{
							String[] filesList = res.getStringArray(filesResId);
							String[] titlesList = res.getStringArray(titlesResId);
							String[] descriptionsList = res.getStringArray(descriptionsResId);
							String[] typesList = res.getStringArray(typesResId);

							expanded =
								expander.setDescription(current.getDescription())
										.setShuffleMode(current.getShuffleMode())
										.setRepeatMode(current.getRepeatMode())
										.addTracks(filesList, titlesList, descriptionsList, typesList)
										.build();
						}
					}

					// Ordered so that one outcome is reported per request: an early cancel already
					// broadcast, a cancel during building, a built playlist, or otherwise a
					// failure, which also covers getResources returning null.
					if (status == PlaylistStatus.CANCELLED_EXPANDING)
					{
						// Already reported as cancelled above.
					}
					else
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else
					if (expanded != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						if (expanded != null)
						{
							//	Expanded playlist is retained in memory

							rply = new Intent();

							rply.setAction("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							rply.addCategory(Intent.CATEGORY_DEFAULT);
							// Storing the expanded playlist before sendBroadcast means
							// PLAYLIST_EXPANDED receivers already find it through
							// getCurrentPlaylist.
							currentPlaylist = expanded;
							rply.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", expanded.getId());

							sendBroadcast(rply);
						}

						// The save begins only after the EXPANDED broadcast, so a receiver may act
						// on that broadcast before the file is written; savePlaylist reports
						// separately with SAVED or ERROR.
						if (saveAfterExpand)
							savePlaylist(expanded, fileName);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else
			if ("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.action.SAVE".equals(action))
			{
				// Setting SAVING this early also stops onDestroy from cancelling the storage task
				// that savePlaylist is about to create.
				setStatus(PlaylistStatus.SAVING);

				//	Save playlist to internal storage

				current = Audio145699_PlaylistManager.currentPlaylist;

				savePlaylist(current,
					rqst.getStringExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME"));
			}
			else
			if ("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.action.CANCEL".equals(action))
			{
				//	Cancellation is handled in onStartCommand
			}
		}
	}

	//	Sets the service instance to a "cancelled" state,
	//	signalling the worker thread to stop

	@Override
	public int onStartCommand(Intent rqst, int flags, int serviceId)
	{
		// Called on the main thread for each delivered intent before it joins the worker queue,
		// which lets CANCEL affect work the worker thread is already doing.
		if (rqst != null)
		{
			String action = rqst.getAction();

			if ("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.action.CANCEL".equals(action))
			{
				cancelled = true;

				//	Ensure that any threads that work with playlist
				//	data are cancelled at the soonest opportunity

				if (storage != null)
				{
					// The storage task is halted by setting its state field, while the builder is
					// halted through its cancel method.
					storage.state = TaskState.CANCELLED;
				}

				if (expander != null)
				{
					expander.cancel();
				}

				// Stopping the service triggers onDestroy, which cancels any storage or builder
				// work that is still pending or running.
				stopSelf();
			}
		}

		// CANCEL still goes through super and so is queued as well, reaching onHandleIntent, which
		// ignores it.
		return super.onStartCommand(rqst, flags, serviceId);
	}

	//	Utility method - save playlist to internal storage

	private void savePlaylist(Playlist playlist, String fileName)
	{
		boolean saved = false;

		// A null playlist, a null or empty name, an IOException or a cancelled save all leave
		// saved false and lead to ERROR_SAVING with an error broadcast.
		if (playlist != null && fileName != null && !"".equals(fileName))
		{
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistStorage(playlist);
			if (storage == null) return;

			try
			{
				storage.save(this, fileName);

				// If the storage task was cancelled while saving, the save is treated as having
				// failed.
				saved = !storage.isCancelled();

				if (saved)
				{
					setStatus(PlaylistStatus.SAVED);

					Intent rply = new Intent();

					rply.setAction("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.PLAYLIST_SAVED");
					rply.addCategory(Intent.CATEGORY_DEFAULT);
					rply.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);

					sendBroadcast(rply);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		if (!saved)
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	//	Utility method - broadcast error message

	private void broadcastError(String fileName, String playlistID)
	{
		Intent rply =new Intent();

		rply.setAction("com.CyleRia.AghaniWarda.Audio145699.PlaylistManager.broadcast.ERROR");
		rply.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is copied when the broadcast is built, so callers set the error status
		// beforehand. FILENAME and PLAYLIST_ID are included only when they are not null.
		rply.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.STATUS", status.name());
		if (fileName != null)
			rply.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.FILENAME", fileName);
		if (playlistID != null)
			rply.putExtra("com.CyleRia.AghaniWarda.PlaylistManager.extra.PLAYLIST_ID", playlistID);

		sendBroadcast(rply);
	}
}
