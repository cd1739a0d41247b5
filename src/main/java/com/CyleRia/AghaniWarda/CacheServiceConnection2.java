package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
  implements ServiceConnection
{
  final Audio145791 activity;

  CacheServiceConnection2(Audio145791 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.activity.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    // cacheServiceBound becomes true before the cache file is loaded, not after the load.
    this.activity.cacheServiceBound = true;
    this.activity.cacheService.requestFile("Audio145791_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    // On disconnect only the flag drops; cacheService keeps its last reference.
    this.activity.cacheServiceBound = false;
  }
}
