package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145715CacheConnection implements ServiceConnection
{
	Audio145715CacheConnection(Audio145715 audio)
	{
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
		// throws ClassCastException.
		activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheBound = true;
		activity.cacheService.requestFile("Audio145715_cache.dat");
		Audio145715.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared here; cacheService keeps its last reference.
		activity.cacheBound = false;
		Audio145715.access$7800(activity);
		Audio145715.access$4800();
	}

	final Audio145715 activity;
}
