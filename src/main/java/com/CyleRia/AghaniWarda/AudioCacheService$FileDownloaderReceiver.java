package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors FileDownloader broadcasts into the cache. A URI the cache does not hold is ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver( AudioCacheService service )
	{
		this.service = service;
	}

	@Override
	public void onReceive( Context context, Intent data )
	{
		String action = data.getAction();

		// Handle messages from the file downloader
		// In case the Internet URI is known to the cache,
		// handle the message accordingly

		if ("com.CyleRia.AghaniWarda.FileDownloader.broadcast.DOWNLOADING".equals(action))
		{
			// File is being downloaded
			// update the status of its corresponding cache item

			String fromUri = data.getStringExtra("com.CyleRia.AghaniWarda.extra.FROM_URI");

			// Relies on service.cache being set. onCreate creates it before registering this
			// receiver, and onDestroy unregisters the receiver before clearing it.
			if ((fromUri != null) && (fromUri.length() > 0) && service.cache.hasItem(fromUri))
			{
				String toPath = data.getStringExtra("com.CyleRia.AghaniWarda.extra.TO_PATH");

				service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
				service.broadcastDownloading(fromUri, toPath);
			}
		}

		// An action matches at most one branch, so this plain if behaves like else-if.
		if ("com.CyleRia.AghaniWarda.FileDownloader.broadcast.DOWNLOADED".equals(action))
		{
			// After the file had downloaded
			// Update the downloaded flag
			// Set the status of the cache item to downloaded

			String fromUri = data.getStringExtra("com.CyleRia.AghaniWarda.extra.FROM_URI");
			boolean autoPlay = false;

			if ((fromUri != null) && (fromUri.length() > 0) && service.cache.hasItem(fromUri))
			{
				// Update the flag and status
				String toPath = data.getStringExtra("com.CyleRia.AghaniWarda.extra.TO_PATH");

				service.cache.setDownloaded(fromUri, true);
				service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
				// AUTOPLAY is passed through from the original request so the listener can decide
				// whether to start playback.
				autoPlay = data.getBooleanExtra("com.CyleRia.AghaniWarda.extra.AUTOPLAY", false);

				service.broadcastDownloaded(fromUri, toPath, autoPlay);
			}
		}
		else if ("com.CyleRia.AghaniWarda.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			// After the download had been cancelled
			// Set the status of the cache item to cancelled

			String fromUri = data.getStringExtra("com.CyleRia.AghaniWarda.extra.FROM_URI");

			// Only the status changes here; no broadcast is sent from this branch.
			if ((fromUri != null) && (fromUri.length() > 0) && service.cache.hasItem(fromUri)) service.cache.setStatus(fromUri, CacheState.CANCELLED);
		}
		else if ("com.CyleRia.AghaniWarda.FileDownloader.broadcast.ERROR".equals(action))
		{
			// After the file had failed to be downloaded
			// Set the status of the cache item to error
			// Broadcast the error

			String fromUri = data.getStringExtra("com.CyleRia.AghaniWarda.extra.FROM_URI");

			if ((fromUri != null) && (fromUri.length() > 0) && service.cache.hasItem(fromUri))
			{
				service.cache.setStatus(fromUri, CacheState.ERROR);

				String message = data.getStringExtra("com.CyleRia.AghaniWarda.extra.ERROR_MESSAGE");

				// A non-empty message goes out under ERROR_MESSAGE with the URI under FROM_URI.
				// Without one, the general error with an empty FROM_URI is sent.
				if ((message != null) && (message.length() > 0))
				{
					service.broadcastErrorMessage(fromUri, message);
				}
				else
				{
					service.broadcastError();
				}
			}
		}
	}
}
