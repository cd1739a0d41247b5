/*
 * Receives the cache service binding for Audio145629. On connect it stores the service, marks it
 * bound and asks it for the activity's cache file; on disconnect it only clears the bound flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Audio145629 audio;

	CacheServiceConnection5(final Audio145629 m) { audio = m; }

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		// The cast requires the binder to be a ServiceBinder whose service is an
		// AudioCacheService; any other binder throws ClassCastException here.
		audio.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		audio.cacheServiceBound = true;
		audio.cacheService.requestFile("Audio145629_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		// Only the bound flag is cleared.
		audio.cacheServiceBound = false;
	}
}
