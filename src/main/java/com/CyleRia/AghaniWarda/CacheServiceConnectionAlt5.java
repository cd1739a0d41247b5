/*
 * Tracks the owner's binding to the audio cache service. On connect it unwraps the binder, stores
 * the service and sets cacheServiceBound. It then passes the owner's fixed cache file name to
 * requestFile.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt5 implements ServiceConnection {
	final Audio145776 owner;

	CacheServiceConnectionAlt5 (Audio145776 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected (ComponentName name, IBinder service) {
		owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// The flag is set before requestFile, so the owner already reads as bound during that
		// call.
		owner.cacheServiceBound = true;
		owner.audioCacheService.requestFile ("Audio145776_cache.dat");
	}

	@Override
	public final void onServiceDisconnected (ComponentName name) {
		// Only cacheServiceBound is cleared.
		owner.cacheServiceBound = false;
	}
}
