package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
implements ServiceConnection
{
	final Audio145797 owner;

	CacheServiceConnection22(Audio145797 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The cast throws ClassCastException unless the binder is a ServiceBinder.
		owner.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		owner.cacheBound = true;
		// Uses its own file name, separate from the one Audio145796 requests, so the cache data
		// stays apart.
		owner.cacheService.requestFile("Audio145797_cache.dat");
		Audio145797.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		owner.cacheBound = false;
		Audio145797.access$7800(owner);
		Audio145797.access$4800();
	}
}
