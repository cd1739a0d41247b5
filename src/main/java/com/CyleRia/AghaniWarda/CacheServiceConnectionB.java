package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and points it at this activity's cache file.
 */
final class CacheServiceConnectionB implements
		ServiceConnection {
	final AudioActivityB activity;
 	CacheServiceConnectionB(AudioActivityB activity) {
		this.activity = activity;
		}

	public final void onServiceConnected(ComponentName name,
			IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		activity.connected = true;
		// AudioActivity uses a different file name, so the two activities never share one cache
		// file.
		activity.cacheService.setCacheFilename("Audio145694_cache.dat");

		AudioActivityB.access$4800();
		}

	public final void onServiceDisconnected(ComponentName arg0) {
		activity.connected = false;
		AudioActivityB.access$7800(activity);
		AudioActivityB.access$4800();
		}
	}
