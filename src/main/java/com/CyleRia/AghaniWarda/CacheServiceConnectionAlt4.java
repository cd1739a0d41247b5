package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt4
implements ServiceConnection
{
	CacheServiceConnectionAlt4(Audio145708 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		audio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();	
		// playerBound tracks this cache binding; the cache file requested next is named for this
		// activity, separate from Audio145707's.
		audio.playerBound = true;
		
		//load the cache
		audio.audioCacheService.requestFile("Audio145708_cache.dat");
		Audio145708.getClientHandler();
	}
	
	
	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag changes; audioCacheService keeps its reference.
		audio.playerBound = false;
		
		audio.handleCacheServiceDisconnected();
		Audio145708.getClientHandler();
	}
	final Audio145708 audio;
}
