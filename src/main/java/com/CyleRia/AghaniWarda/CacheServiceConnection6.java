package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio145633 activity;
    
    CacheServiceConnection6(Audio145633 audio) {
    	this.activity = audio;
    }
    
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// serviceBound mirrors this connection and is cleared again on disconnect.
		activity.serviceBound = true;
		// Each activity class passes its own cache file name here.
		activity.audioCacheService.requestFile("Audio145633_cache.dat");
		Audio145633.refreshCacheState();
	}
    
    @Override
    public final void onServiceDisconnected(ComponentName name) {
		activity.serviceBound = false;
		activity.updateCacheFirstTime();
		Audio145633.refreshCacheState();
	}
}
