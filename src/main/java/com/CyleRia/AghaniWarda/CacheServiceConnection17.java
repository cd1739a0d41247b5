package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, requests Audio145712_cache.dat from the cache service; on disconnect,
 * cacheServiceBound is cleared before the other calls.
 */
final class CacheServiceConnection17 implements ServiceConnection {
	final Audio145712 audio;
	CacheServiceConnection17( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void onServiceConnected( ComponentName name, IBinder service ) {
		audio.cacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
		audio.cacheServiceBound = true;
		audio.cacheService.requestFile( "Audio145712_cache.dat" );
		Audio145712.access$4800();
	}
	public final void onServiceDisconnected( ComponentName name ) {
		audio.cacheServiceBound = false;
		Audio145712.access$7800( audio );
		Audio145712.access$4800();
	}
}
