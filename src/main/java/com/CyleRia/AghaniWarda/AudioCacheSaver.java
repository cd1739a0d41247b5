/*
 * IntentService that writes one map per request on its worker thread. The parcelled AUDIO_CACHE
 * extra is turned into JSON and stored as UTF-8, replacing any earlier content of the file.
 */
package com.CyleRia.AghaniWarda;

import android.app.IntentService;
import android.content.Intent;

import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map to FILENAME in the app's private files and broadcasts SAVED, or
 * ERROR when it cannot, with FILENAME.
 */
public class AudioCacheSaver extends IntentService
{
	public AudioCacheSaver( )
	{
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent( Intent intent )
	{
		String fileName = intent.getStringExtra("com.CyleRia.AghaniWarda.extra.FILENAME");
		// A missing extra leaves cache null; the resulting exception at toJson is caught and
		// reported as ERROR.
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.CyleRia.AghaniWarda.extra.AUDIO_CACHE");
		String result = "SAVED";

		try
		{
			OutputStream out = openFileOutput(fileName, MODE_PRIVATE);

			try
			{
				out.write(cache.toJson().getBytes("UTF-8"));
			}
			finally
			{
				out.close();
			}
		}
		catch (Exception e)
		{
			result = "ERROR";
		}

		// Unlike the loader's reply, this broadcast never carries the map.
		Intent done = new Intent("com.CyleRia.AghaniWarda.AudioCacheSaver.broadcast." + result);

		done.addCategory(Intent.CATEGORY_DEFAULT);
		done.putExtra("com.CyleRia.AghaniWarda.extra.FILENAME", fileName);

		sendBroadcast(done);
	}
}
