package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's cache file.
 */
final class CacheServiceConnectionB implements
		ServiceConnection {
	final Audio145622 activity;
 	CacheServiceConnectionB(Audio145622 activity) {
		this.activity = activity;
		}

	public final void onServiceConnected(ComponentName name,
			IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.cacheBound = true;
		// Each activity uses its own file name, so two activities never share one cache file.
		activity.audioCacheService.requestFile("Audio145622_cache.dat");

		}

	public final void onServiceDisconnected(ComponentName arg0) {
		activity.cacheBound = false;
		}
	}
