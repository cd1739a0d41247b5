/*
 * Runs the audio cache as an Android service: it holds a PlaylistLoader cache, forwards the
 * PlaylistLoader calls to it, and turns start commands into downloads, deletions, saves and loads
 * carried out by other services. Work goes out as startService intents to FileDownloader,
 * AudioCacheSaver and AudioCacheLoader, and their result broadcasts come back through the three
 * receiver classes, which update the cache and the loading, saving and pending fields shared with
 * this class. Switching files is ordered: requestFile saves the current cache first and keeps the
 * new name in pendingFileName, and the saver receiver calls loadCache once that save ends.
 * Outcomes are re-sent as AudioCache broadcasts for listeners.
 */
package com.CyleRia.AghaniWarda;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements PlaylistLoader
{
	/**
	 * Replaced wholesale by the loader receiver with the AudioCacheMap from a LOADED broadcast,
	 * and set to null in onDestroy, so every use below checks it for null first.
	 */
	PlaylistLoader cache;

	AudioCacheListener listener;
	private final Handler handler = new Handler();

	/**
	 * Name of the file the current cache came from; stays empty until a load completes, and
	 * requestFile uses that emptiness to load directly instead of saving first.
	 */
	String loadedFileName = "";

	/**
	 * Set when a save or load request is sent and cleared by the matching receiver on its
	 * finished, cancelled or error broadcast, or by onDestroy.
	 */
	boolean saving;
	boolean loading;

	/**
	 * Null until the receivers are created in onCreate, then "" when idle; receivers act only on
	 * broadcasts whose FILENAME equals these, so results for other files are ignored.
	 */
	String savingFileName;
	String loadingFileName;

	// Holds the file name of a cache requested while the current one is being saved;
	// it's loaded once the save operation finishes
	String pendingFileName = "";

	/**
	 * Each is created and registered once in onCreate and unregistered in onDestroy; the null
	 * checks keep both steps from running twice.
	 */
	private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
	private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
	private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * The PlaylistLoader methods all forward to cache; while it is null, queries return a neutral
	 * value (empty item, "", false or CacheState.NONE) and setters do nothing.
	 */
	@Override
	public final CacheItem getItem( String uri )
	{
		CacheItem result = cache != null ? cache.getItem(uri) : CacheItem.empty();

		return(result);
	}

	@Override
	public final String getCacheDirectory( )
	{
		String result = cache != null ? cache.getCacheDirectory() : "";

		return(result);
	}

	@Override
	public final void setListener( AudioCacheListener listener )
	{
		this.listener = listener;
	}

	@Override
	public final void setProgress( String fromUri, int percentage )
	{
		if (cache != null) cache.setProgress(fromUri, percentage);
	}

	@Override
	public final void setProgressAndStatus( String fromUri, int percentDownloaded, CacheState status )
	{
		if (cache != null) cache.setProgressAndStatus(fromUri, percentDownloaded, status);
	}

	@Override
	public final void setStatus( String fromUri, CacheState status )
	{
		if (cache != null) cache.setStatus(fromUri, status);
	}

	@Override
	public final void setPath( String fromUri, String toPath )
	{
		if (cache != null) cache.setPath(fromUri, toPath);
	}

	@Override
	public final void setDownloaded( String fromUri, boolean downloaded )
	{
		if (cache != null) cache.setDownloaded(fromUri, downloaded);
	}

	@Override
	public final boolean hasItem( String fromUri )
	{
		boolean result = cache != null ? cache.hasItem(fromUri) : false;

		return(result);
	}

	@Override
	public final boolean isCached( String fromUri )
	{
		boolean result = cache != null ? cache.isCached(fromUri) : false;

		return(result);
	}

	@Override
	public final CacheState getStatus( String fromUri )
	{
		CacheState result = cache != null ? cache.getStatus(fromUri) : CacheState.NONE;

		return(result);
	}

	@Override
	public final String getFilePath( String fromUri )
	{
		String result = cache != null ? cache.getFilePath(fromUri) : "";

		return(result);
	}

	@Override
	public final String getSourceUri( String fileName )
	{
		String result = cache != null ? cache.getSourceUri(fileName) : "";

		return(result);
	}

	@Override
	public final String allocatePath( String internetUri )
	{
		String result = cache != null ? cache.allocatePath(internetUri) : "";

		return(result);
	}

	@Override
	public void onCreate( )
	{
		// Initialised first because requestDownload and deleteCachedFile ask
		// NetworkState.isConnected before doing any work.
		NetworkState.init(this);

		//Create a new cache instead of loading it
		if ((cache == null) || (cache == AudioCacheMap.EMPTY)) cache = new AudioCacheMap(this);

		// The listener is attached to whichever cache is present; the loader receiver attaches its
		// own listener when it swaps in a loaded cache.
		cache.setListener(createListener());

		// Registering here, before any start command runs, means replies to the first save, load
		// or download are not missed.
		createDownloaderReceiver();
		createSaverReceiver();
		createLoaderReceiver();
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startID )
	{
		String action = intent.getAction();

		// Process the appropriate action

		if (action.equals("com.CyleRia.AghaniWarda.AudioCache.action.START"))
		{
			// Do nothing; use this action to start the service if needs be
		}
		else if (action.equals("com.CyleRia.AghaniWarda.AudioCache.action.SAVE_CACHE"))
		{
			String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");

			// An absent or empty name falls back to the fixed default cache file, and the same
			// default is used for LOAD_CACHE below.
			if ((fileName == null) || fileName.length() == 0) fileName = "com.CyleRia.AghaniWarda_cache.dat";
			saveCache(fileName);
		}
		else if (action.equals("com.CyleRia.AghaniWarda.AudioCache.action.LOAD_CACHE"))
		{
			String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");

			if ((fileName == null) || fileName.length() == 0) fileName = "com.CyleRia.AghaniWarda_cache.dat";
			loadCache(fileName);
		}
		else if (action.equals("com.CyleRia.AghaniWarda.AudioCache.action.SET_ITEM"))
		{

		}
		else if (action.equals("com.CyleRia.AghaniWarda.AudioCache.action.DOWNLOAD"))
		{
			// Cache the Internet audio recording
			String internetUri = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.CyleRia.AghaniWarda.extra.OVERWRITE", false);
			boolean autoPlay = intent.getBooleanExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);

			// The boolean result is dropped here; a caller that needs to know about a refused
			// request must call requestDownload through the binder.
			requestDownload(internetUri, overwrite, autoPlay);
		}
		else if (action.equals("com.CyleRia.AghaniWarda.AudioCache.action.DELETE"))
		{
			String internetUri = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FROM_URI");

			// Now have the cached file deleted
			deleteCachedFile(internetUri);
		}

		// START_NOT_STICKY: if the process is killed, the system does not restart the service
		// until another start request arrives.
		return(START_NOT_STICKY);
	}

	@Override
	public boolean onUnbind( Intent intent )
	{
		// Return true, so `onRebind()` would get called the next time
		// a client binds to this service
		return(true);
	}

	@Override
	public IBinder onBind( Intent intent )
	{
		// A fresh ServiceBinder wrapping this service is handed out on each bind.
		return(new ServiceBinder(this));
	}

	@Override
	public void onDestroy( )
	{
		//Make sure the broadcast receivers we've registered
		//are disabled/unregistered

		if (downloaderReceiver != null)
		{
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}

		if (saverReceiver != null)
		{
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			// The saving fields are reset before the final save below, so saveCache's
			// duplicate-name check cannot skip it; the SAVED reply is no longer received because
			// the receiver is already gone.
			saving = false;
			savingFileName = "";
		}

		if (loaderReceiver != null)
		{
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}

		// Skipped when nothing was ever loaded, since saveCache ignores an empty name; the intent
		// already carries the cache, so nulling it afterwards does not affect the save.
		saveCache(loadedFileName);

		if (cache != null) cache.setListener(null);
		cache = null;
	}

	public final void requestFile( String playlistFileName )
	{
		// Three cases: nothing loaded yet loads at once; the same name as loaded just clears any
		// pending request; otherwise, with "a.dat" loaded and "b.dat" requested, pending becomes
		// "b.dat", "a.dat" is saved, and the saver receiver loads "b.dat" when that save reports
		// back.
		if ((playlistFileName != null) && (playlistFileName.length() > 0))
		{
			if ((loadedFileName == null) || (loadedFileName.length() == 0)) loadCache(playlistFileName);
			else if (playlistFileName.equals(loadedFileName)) pendingFileName = "";
			else
			{
				pendingFileName = playlistFileName;
				saveCache(loadedFileName);
			}
		}
	}

	public final boolean requestDownload( String internetUri, boolean overWrite, boolean autoPlay )
	{
		// Returns false for a null cache, an empty URI, or no network when a download is needed;
		// true when the file was already present or a download was queued.
		boolean result = true;
		boolean download = true;

		if ((cache != null) && (internetUri != null) && (internetUri.length() > 0))
		{
			// A cached entry whose file has vanished from disk leaves download true, so it is
			// fetched again.
			if (!overWrite && cache.isCached(internetUri))
			{
				// Get the file path first
				String filePath = cache.getFilePath(internetUri);
				File file = new File(filePath);

				// Then check to see if the file exists
				if (file.exists())
				{
					download = false;
					// READY plus an ALREADY_IN_CACHE broadcast with the stored path lets a
					// listener play the file without a download.
					cache.setStatus(internetUri, CacheState.READY);

					// Create an intent to notify whoever is interested in this event
					Intent intent = new Intent();

					intent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", internetUri);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TO_PATH", filePath);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", autoPlay);

					sendBroadcast(intent);
				}
			}

			if (download)
			{
				// If the network state is adequate, save the file

				if (NetworkState.isConnected())
				{
					// Update the status to queued
					cache.setStatus(internetUri, CacheState.QUEUED);

					// Get the cache folder
					String cacheDirectory = cache.getCacheDirectory();

					//Try making the cache directory if it doesn't already exist
					File newCache = new File(cacheDirectory);
					// mkdirs returns false when the folder already exists, so its result is not
					// checked.
					newCache.mkdirs();

					// Update the cache's to path
					String cachePath = cache.allocatePath(internetUri);

					// The path is stored before the intent is built, so TO_PATH read back through
					// getFilePath is the newly allocated path.
					cache.setPath(internetUri, cachePath);

					//Request a download
					Intent intent = new Intent(AudioCacheService.this, FileDownloader.class);

					intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", internetUri);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.TO_PATH", cache.getFilePath(internetUri));
					intent.putExtra("com.CyleRia.AghaniWarda.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", autoPlay);
					intent.putExtra("com.CyleRia.AghaniWarda.extra.OVERWRITE", false);

					ArrayList<String> someTypes = new ArrayList<String>();

					someTypes.add("text/html");
					// FileDownloader is told to reject text/html responses, which keeps an HTML
					// page from being saved as audio.
					intent.putStringArrayListExtra("com.CyleRia.AghaniWarda.extra.UNACCEPTABLE_MIME_TYPES", someTypes);

					startService(intent);
				}
				else
				{
					result = false;
				}
			}
		}
		else
		{
			result = false;
		}

		return(result);
	}

	public final void cancelDownload( String internetUri )
	{
		if ((cache != null) && (internetUri != null) && (internetUri.length() > 0))
		{
			CacheState status = cache.getStatus(internetUri);

			// Only a DOWNLOADING entry sends the downloader a CANCEL; QUEUED and every other
			// status leave this call without effect.
			if (status != CacheState.QUEUED)
			{
				if (status == CacheState.DOWNLOADING)
				{
					//Whatever is loading this activity must register for
					// the file downloader's cancelled broadcast
					Intent serviceIntent = new Intent("com.CyleRia.AghaniWarda.FileDownloader.action.CANCEL", null, getApplicationContext(), FileDownloader.class);

					serviceIntent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", internetUri);

					startService(serviceIntent);
				}
			}
		}
	}

	public final boolean deleteCachedFile( String internetUri )
	{
		// True means the request was accepted: the file was handed to FileDeleteTask, the entry
		// was reset because its file was already missing, or the stored path was empty; false
		// covers invalid input, no network and a URI that is not cached.
		boolean result = true;

		// Before attempting to delete the file, make sure we have the input arguments we need
		if ((cache != null) && (internetUri != null) && (internetUri.length() > 0))
		{
			// Also, make sure we've got an appropriate network state
			if (NetworkState.isConnected())
			{
				// Make sure the Internet address is in the cache
				if (cache.isCached(internetUri))
				{
					// Get the file path
					String filePath = cache.getFilePath(internetUri);

					// Only if the file path is a valid string
					if ((filePath != null) && (filePath.length() > 0))
					{
						File file = new File(filePath);

						// Make sure the file exists
						if (file.exists())
						{
							// Now have the file deleter handle the deleting of this file
							new FileDeleteTask(new DeleteCallback(this, internetUri, filePath)).execute(filePath);
						}
						else
						{
							// With the file already gone, the entry is marked as not downloaded
							// and READY, without starting any delete task.
							cache.setDownloaded(internetUri, false);
							cache.setStatus(internetUri, CacheState.READY);
						}
					}
				}
				else
				{
					result = false;
				}
			}
			else
			{
				result = false;
			}
		}
		else
		{
			// At least one of the input arguments was invalid
			result = false;
		}

		return(result);
	}

	private ServiceCacheListener createListener( )
	{
		return(new ServiceCacheListener(this));
	}

	private void saveCache( String fileName )
	{
		// A name equal to savingFileName is skipped, so repeated requests for a file already being
		// saved send no second intent.
		if ((fileName != null) && (fileName.length() > 0) && (cache != null) && !fileName.equals(savingFileName))
		{
			// Request the save operation from the cache saver

			Intent saveIntent = new Intent(AudioCacheService.this, AudioCacheSaver.class);

			// The cache travels to AudioCacheSaver as a parcelable extra, so it must be an
			// AudioCacheMap at this point.
			saveIntent.putExtra("com.CyleRia.AghaniWarda.extra.AUDIO_CACHE", (AudioCacheMap) cache);
			saveIntent.putExtra("com.CyleRia.AghaniWarda.extra.FILENAME", fileName);

			// Set the state variables
			saving = true;
			savingFileName = fileName;

			startService(saveIntent);
		}
	}

	/**
	 * Package-private because the saver receiver calls it to start the pending load.
	 */
	final void loadCache( String fileName )
	{
		if ((fileName != null) && (fileName.length() > 0) && (cache != null) && !fileName.equals(loadingFileName))
		{
			// Request the load operation from the cache loader

			Intent loadIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);

			loadIntent.putExtra("com.CyleRia.AghaniWarda.extra.FILENAME", fileName);

			// Set the state variables
			loading = true;
			loadingFileName = fileName;

			startService(loadIntent);

			// Clearing the pending name here keeps the saver receiver from starting the same load
			// again after a save ends.
			if (fileName.equals(pendingFileName)) pendingFileName = "";
		}
	}

	private void createDownloaderReceiver( )
	{
		if (downloaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.FileDownloader.broadcast.DOWNLOADED");

			filter.addAction("com.CyleRia.AghaniWarda.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.CyleRia.AghaniWarda.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.CyleRia.AghaniWarda.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
			if (downloaderReceiver != null) registerAppReceiver(downloaderReceiver, filter);
		}
	}

	private void registerAppReceiver( BroadcastReceiver receiver, IntentFilter filter )
	{
		// From API 33, the not-exported flag keeps broadcasts from other apps out of these
		// receivers; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else registerReceiver(receiver, filter);
	}

	private void createSaverReceiver( )
	{
		if (saverReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.AudioCacheSaver.broadcast.SAVED");

			filter.addAction("com.CyleRia.AghaniWarda.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.CyleRia.AghaniWarda.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
			if (saverReceiver != null)
			{
				registerAppReceiver(saverReceiver, filter);
				// Registering also resets the saving state, so a fresh service never waits on a
				// save it did not start.
				saving = false;
				savingFileName = "";
			}
		}
	}

	private void createLoaderReceiver( )
	{
		if (loaderReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CyleRia.AghaniWarda.AudioCacheLoader.broadcast.LOADED");

			filter.addAction("com.CyleRia.AghaniWarda.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.CyleRia.AghaniWarda.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null)
			{
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}

	final void broadcastStatusChange( String internetUri, CacheState status )
	{
		Intent intent = new Intent();

		intent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.STATUS_CHANGE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status goes out as the enum's name string, so listeners must compare names.
		intent.putExtra("com.CyleRia.AghaniWarda.extra.STATUS", status.name());
		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", internetUri);

		sendBroadcast(intent);
	}

	final void broadcastLoaded( String fileName )
	{
		Intent loadedIntent = new Intent();

		loadedIntent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.LOADED");
		loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		loadedIntent.putExtra("com.CyleRia.AghaniWarda.extra.FILENAME", fileName);

		sendBroadcast(loadedIntent);
	}

	final void broadcastSaved( String fileName )
	{
		Intent savedIntent = new Intent();

		savedIntent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.SAVED");
		savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		savedIntent.putExtra("com.CyleRia.AghaniWarda.extra.FILENAME", fileName);

		sendBroadcast(savedIntent);
	}

	final void broadcastErrorMessage(String internetUri, String message)
	{
		Intent intent = new Intent();
		
		intent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE", message);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", internetUri);
		
		sendBroadcast(intent);
	}

	final void broadcastFileError(String fileName)
	{
		Intent intent = new Intent();
		
		intent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses a FILE extra instead of FROM_URI, so listeners can tell a file error apart from URI
		// and general errors on the same ERROR action.
		intent.putExtra("com.CyleRia.AghaniWarda.extra.FILE", fileName);
		
		sendBroadcast(intent);
	}
	
	final void broadcastError()
	{
		Intent intent = new Intent();
		
		intent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// An empty FROM_URI lets listeners tell a general error from one tied to a URI.
		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", "");
		
		sendBroadcast(intent);
	}
	
	/**
	 * Sent for both save and load cancellations; the FILENAME extra is the only way listeners can
	 * tell which file it concerns.
	 */
	final void broadcastCancelled( String fileName )
	{
		Intent cancelIntent = new Intent();

		cancelIntent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.CANCELLED");
		cancelIntent.addCategory(Intent.CATEGORY_DEFAULT);
		cancelIntent.putExtra("com.CyleRia.AghaniWarda.extra.FILENAME", fileName);

		sendBroadcast(cancelIntent);
	}

	/**
	 * Sends the URI together with the path that was removed, so listeners can update any view that
	 * showed the local file.
	 */
	final void broadcastDeleted( String internetUri, String deletedFilePath )
	{
		Intent intent = new Intent();

		intent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", internetUri);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.TO_PATH", deletedFilePath);

		sendBroadcast(intent);
	}

	/**
	 * Called by the downloader receiver after it marks the entry as downloaded; AUTOPLAY is passed
	 * through unchanged from the original download request.
	 */
	final void broadcastDownloaded( String fromUri, String toPath, boolean autoPlay )
	{
		// Create an intent to notify whoever is interested in this event
		Intent intent = new Intent();

		intent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", fromUri);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.TO_PATH", toPath);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", autoPlay);

		sendBroadcast(intent);
	}

	/**
	 * Sent each time the downloader reports DOWNLOADING for an entry known to the cache, after its
	 * status has been set to DOWNLOADING.
	 */
	final void broadcastDownloading( String fromUri, String toPath )
	{
		// Create an intent to notify whoever is interested in this event
		Intent intent = new Intent();

		intent.setAction("com.CyleRia.AghaniWarda.AudioCache.broadcast.DOWNLOADING");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.FROM_URI", fromUri);
		intent.putExtra("com.CyleRia.AghaniWarda.extra.TO_PATH", toPath);

		sendBroadcast(intent);
	}
}
