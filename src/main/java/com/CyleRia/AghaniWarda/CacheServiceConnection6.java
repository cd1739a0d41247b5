/*
 * Stores the bound AudioCacheService on the Audio145692 activity, sets the bound flag, and
 * straight away asks the service for the activity's own cache file by name. Disconnect clears only
 * the flag; the audioCacheService reference is kept.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio145692 activity;
    
    CacheServiceConnection6(Audio145692 audio) {
    	this.activity = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// cacheServiceBound mirrors this connection and is cleared again on disconnect.
		activity.cacheServiceBound = true;
		activity.audioCacheService.requestFile("Audio145692_cache.dat");
	}
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
	}
}
