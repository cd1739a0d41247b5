package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection20 implements ServiceConnection
{
	final Audio145781 activity;

	CacheServiceConnection20(Audio145781 activity) { this.activity = activity; }

	public void onServiceConnected(ComponentName component, IBinder iBinder)
	{
		// playerReady follows this binding. It is set here and cleared on disconnect.
		this.activity.cacheService = (AudioCacheService)((ServiceBinder)iBinder).getService();
		this.activity.playerReady = true;
		// The cache file is requested as soon as the service is available.
		this.activity.cacheService.requestFile("Audio145781_cache.dat");
		Audio145781.getStartIndex();
	}

	public void onServiceDisconnected(ComponentName component)
	{
		this.activity.playerReady = false;
		this.activity.clearCacheReference();
		Audio145781.getStartIndex();
	}
}
