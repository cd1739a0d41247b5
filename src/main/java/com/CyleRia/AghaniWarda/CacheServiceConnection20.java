/*
 * Stores the audio cache service on the Audio145795 activity once bound, and asks it for that
 * activity's data file.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection
{
	final Audio145795 activity;

	CacheServiceConnection20(Audio145795 activity) { this.activity = activity; }

	public void onServiceConnected(ComponentName component, IBinder iBinder)
	{
		// cacheServiceBound follows this binding. It is set here and cleared on disconnect.
		this.activity.cacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
		this.activity.cacheServiceBound = true;
		// The file name is fixed, so every new connection requests the same file again.
		this.activity.cacheService.requestFile("Audio145795_cache.dat");
	}

	public void onServiceDisconnected(ComponentName component)
	{
		this.activity.cacheServiceBound = false;
	}
}
