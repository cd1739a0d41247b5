package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4
implements ServiceConnection
{
	CacheServiceConnectionAlt4(Audio145783 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();	
		// cacheServiceBound tracks this cache binding; the cache file requested next is named for
		// this activity.
		audio.cacheServiceBound = true;
		
		//load the cache
		audio.audioCacheService.requestFile("Audio145783_cache.dat");
	}
	
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag changes; audioCacheService keeps its reference.
		audio.cacheServiceBound = false;
	}
	final Audio145783 audio;
}
