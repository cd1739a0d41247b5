/*
 * Tracks the cache service binding. On connect it stores the service, sets playerBound and asks
 * the service to load this activity's cache data file; on disconnect it only clears playerBound.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16
implements ServiceConnection
{
	CacheServiceConnection16(Audio145707 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();	
		audio.playerBound = true;
		
		//load the cache
		audio.audioCacheService.requestFile("Audio145707_cache.dat");
	}
	
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		audio.playerBound = false;
	}
	final Audio145707 audio;
}
