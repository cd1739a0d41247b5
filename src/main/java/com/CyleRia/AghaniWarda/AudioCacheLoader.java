/*
 * Background loader for the saved cache map. IntentService handles each request on its worker
 * thread, one at a time. It reads the named private file as UTF-8 JSON into a new AudioCacheMap
 * and reports the outcome by broadcast.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads the cache map from FILENAME in the app's private files and broadcasts LOADED with the map
 * under AUDIO_CACHE; a file that does not exist yet loads as an empty map. A file that cannot be
 * read gives ERROR. Both carry FILENAME.
 */
public class AudioCacheLoader extends IntentService
{
	public AudioCacheLoader( )
	{
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");
		AudioCacheMap cache = new AudioCacheMap(this);
		String result = "LOADED";

		try
		{
			InputStream in = openFileInput(fileName);
			ByteArrayOutputStream text = new ByteArrayOutputStream();

			try
			{
				// Reads in 8 KB chunks until read returns -1, so the whole file is held in memory
				// before parsing.
				byte[] buffer = new byte[8192];
				int count;

				while ((count = in.read(buffer)) != -1) text.write(buffer, 0, count);
			}
			finally
			{
				in.close();
			}

			// A parse failure here, such as bad JSON or an unknown status name, falls to the
			// general catch, and the map is not sent.
			cache.putJson(text.toString("UTF-8"));
		}
		catch (FileNotFoundException e)
		{
			// Nothing saved under this name yet: the empty map is loaded
		}
		catch (Exception e)
		{
			result = "ERROR";
		}

		// The action ends in LOADED or ERROR, so receivers must filter on the full action string.
		Intent done = new Intent("com.CyleRia.AghaniWarda.AudioCacheLoader.broadcast." + result);

		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.CyleRia.AghaniWarda.extra.FILENAME", fileName);
		if (result.equals("LOADED")) done.putExtra("com.CyleRia.AghaniWarda.extra.AUDIO_CACHE", cache);

		sendBroadcast(done);
	}
}
