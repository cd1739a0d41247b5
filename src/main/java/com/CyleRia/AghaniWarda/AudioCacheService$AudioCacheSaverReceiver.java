package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles AudioCacheSaver results for the save in flight, matched by FILENAME. A saved, cancelled
 * or failed save all release the next pending load, so a failed save never blocks switching files.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{
	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver( AudioCacheService service )
	{
		this.service = service;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();

		if ("com.CyleRia.AghaniWarda.AudioCacheSaver.broadcast.SAVED".equals(action))
		{
			String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");

			if ((fileName != null) && fileName.equals(service.savingFileName))
			{
				service.broadcastSaved(fileName);

				// Reset the state variables for the next saving
				service.saving = false;
				// Cleared before the pending load starts, so a later save of the same name is not
				// refused.
				service.savingFileName = "";
				
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0))
				{
					//Start loading the pending cache file
					service.loadCache(service.pendingFileName);
					// Also cleared when loadCache skipped the request because that file was
					// already loading.
					service.pendingFileName = "";
				}
			}
		}
		else if ("com.CyleRia.AghaniWarda.AudioCacheSaver.broadcast.CANCELLED".equals(action))
		{
			String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");

			if ((fileName != null) && fileName.equals(service.savingFileName))
			{
				// Inform whoever is listening that the save operation
				// had been cancelled

				service.broadcastCancelled(fileName);

				// Reset the state variables for the next saving
				service.saving = false;
				service.savingFileName = "";
				
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0))
				{
					//Start loading the pending cache file
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
		else if ("com.CyleRia.AghaniWarda.AudioCacheSaver.broadcast.ERROR".equals(action))
		{
			String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");

			if ((fileName != null) && fileName.equals(service.savingFileName))
			{
				service.broadcastError();

				// Reset the state variables for the next saving
				service.saving = false;
				service.savingFileName = "";
				
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0))
				{
					//Start loading the pending cache file
					service.loadCache(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}
}
