package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's cache file.
 */
final class CacheServiceConnection10 implements
		ServiceConnection {
	final Audio145693 activity;
 	CacheServiceConnection10(Audio145693 activity) {
		this.activity = activity;
		}

	public final void onServiceConnected(ComponentName name,
			IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();

		activity.cacheServiceBound = true;
		// Each activity passes its own file name, so no two activities share one cache file.
		activity.audioCacheService.requestFile("Audio145693_cache.dat");

		}

	public final void onServiceDisconnected(ComponentName arg0) {
		activity.cacheServiceBound = false;
		}
	}
