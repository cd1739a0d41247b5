package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheLoader results. Only a result whose FILENAME matches the load in flight is
 * acted on, so stale or unrelated results are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver( AudioCacheService service )
	{
		this.service = service;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		if ("com.CyleRia.AghaniWarda.AudioCacheLoader.broadcast.LOADED".equals(action))
		{
			String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");

			if ((fileName != null) && fileName.equals(service.loadingFileName))
			{
				// Set the state variables to keep track of the loading state
				service.loadedFileName = fileName;
				// Replaces the whole cache with the map from the broadcast; the previous map and
				// its listener are dropped.
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.CyleRia.AghaniWarda.extra.AUDIO_CACHE");
				if (fileName.equals(service.pendingFileName)) service.pendingFileName = "";

				// The new map must get a listener before it is used, or its changes go unreported.
				service.cache.setListener(new LoaderCacheListener(this));

				// Send the loaded broadcast
				service.broadcastLoaded(service.loadedFileName);

				// Reset the state variables for the next loading
				service.loading = false;
				service.loadingFileName = "";
			}
		}
		else if ("com.CyleRia.AghaniWarda.AudioCacheLoader.broadcast.CANCELLED".equals(action))
		{
			String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");

			if ((fileName != null) && fileName.equals(service.loadingFileName))
			{
				// Send the cancelled broadcast
				service.broadcastCancelled(fileName);

				// Reset the state variables for the next loading
				service.loading = false;
				// A cancelled or failed load leaves the current cache and loadedFileName
				// untouched.
				service.loadingFileName = "";
			}
		}
		else if ("com.CyleRia.AghaniWarda.AudioCacheLoader.broadcast.ERROR".equals(action))
		{
			String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");

			if ((fileName != null) && fileName.equals(service.loadingFileName))
			{
				// Send the error broadcast
				service.broadcastError();
				
				// Reset the state variables for the next loading
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}
}
