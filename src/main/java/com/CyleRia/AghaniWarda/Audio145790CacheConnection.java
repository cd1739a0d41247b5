/*
 * Binds Audio145790 to the audio cache service. On connect it stores the service, marks it bound
 * and asks it for the activity's cache file; on disconnect it drops only the bound flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio145790CacheConnection implements ServiceConnection
{
	Audio145790CacheConnection(Audio145790 audio)
	{
		activity = audio;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder)
	{
		// The binder must be a ServiceBinder whose service is an AudioCacheService; any other type
		// throws ClassCastException.
		activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		activity.cacheServiceBound = true;
		// The request is made on every connect, so a rebind asks for the same file again.
		activity.audioCacheService.requestFile("Audio145790_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared here; audioCacheService keeps its last reference.
		activity.cacheServiceBound = false;
	}

	final Audio145790 activity;
}
