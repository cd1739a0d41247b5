package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
  implements ServiceConnection
{
  final PlayerActivity activity;

  CacheServiceConnection2(PlayerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    // serviceReady becomes true before the cache file is loaded, not after the load.
    this.activity.serviceReady = true;
    this.activity.cacheService.load("Audio145795_cache.dat");
    PlayerActivity.access$4800();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // On disconnect the flag drops first, then access$7800 runs.
    this.activity.serviceReady = false;
    PlayerActivity.access$7800(this.activity);
    PlayerActivity.access$4800();
  }
}
