/*
 * Receives the cache service binding for Audio145796, stores the service on the activity and asks
 * it for this screen's cache file.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3
implements ServiceConnection
{
	final Audio145796 owner;

	CacheServiceConnection3(Audio145796 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
	{
		// The binder is cast to ServiceBinder, so binding any other service here throws
		// ClassCastException.
		owner.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
		owner.cacheServiceBound = true;
		owner.audioCacheService.requestFile("Audio145796_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentname)
	{
		// Only the flag is cleared; the stored service reference stays in place.
		owner.cacheServiceBound = false;
	}
}
