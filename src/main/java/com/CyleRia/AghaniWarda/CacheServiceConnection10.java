package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's cache file.
 */
final class CacheServiceConnection10 implements
		ServiceConnection {
	final AudioActivity activity;
 	CacheServiceConnection10(AudioActivity activity) {
		this.activity = activity;
		}

	public final void onServiceConnected(ComponentName name,
			IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();

		activity.cacheServiceBound = true;
		// AudioActivityB uses a different file name, so the two activities never share one cache
		// file.
		activity.audioCacheService.setCacheFilename("Audio145693_cache.dat");

		AudioActivity.access$4800();
		}

	public final void onServiceDisconnected(ComponentName arg0) {
		activity.cacheServiceBound = false;
		AudioActivity.access$7800(activity);
		AudioActivity.access$4800();
		}
	}
