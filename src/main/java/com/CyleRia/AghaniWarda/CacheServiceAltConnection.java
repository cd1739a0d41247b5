/*
 * Stores the bound AudioCacheService on the Audio145635 activity, sets the bound flag, and at once
 * asks the service for the activity's own cache file by name. Disconnect clears only the flag, so
 * the cacheService reference stays set.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceAltConnection implements ServiceConnection {
    final Audio145635 activity;
    
    CacheServiceAltConnection(Audio145635 audio) {
    	this.activity = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// cacheServiceBound mirrors this connection and is cleared again on disconnect.
		activity.cacheServiceBound = true;
		activity.cacheService.requestFile("Audio145635_cache.dat");
	}
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
	}
}
