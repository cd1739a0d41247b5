/*
 * Hooks Audio145700 to the cache service: connecting stores the service, sets the bound flag and
 * requests this activity's own cache file; disconnecting clears only the flag and keeps the
 * service reference.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Connection to background cache management service
final class CacheServiceConnection12 implements ServiceConnection {
    final Audio145700 owner;

    CacheServiceConnection12(Audio145700 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
    	// The cast assumes a ServiceBinder; any other binder type throws ClassCastException.
    	owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();

    	// Cleared again on disconnect.
    	owner.cacheServiceBound = true;
    	// Request cache file from service
    	owner.audioCacheService.requestFile("Audio145700_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
    	owner.cacheServiceBound = false;
    }
}
