package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection14 implements ServiceConnection {
	
	final Audio145704 activity;
	
	CacheServiceConnection14(Audio145704 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		// cacheServiceBound is set on connect and cleared on disconnect, so it follows the cache
		// service binding.
		activity.cacheServiceBound = true;
		// The cache file is requested as soon as the service is available.
		activity.audioCacheService.requestFile("Audio145704_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.cacheServiceBound = false;
	}
}
