package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145714CacheConnection implements ServiceConnection
{
	Audio145714CacheConnection(Audio145714 audio)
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
		activity.cacheService.requestFile("Audio145714_cache.dat");
		Audio145714.access$4800();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared here; cacheService keeps its last reference.
		activity.cacheBound = false;
		Audio145714.access$7800(activity);
		Audio145714.access$4800();
	}

	final Audio145714 activity;
}
