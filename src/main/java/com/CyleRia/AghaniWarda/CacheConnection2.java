package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection {
    final Audio145777 owner;

    CacheConnection2(Audio145777 o) {
      owner = o;
    }

    /**
     * Stores the cache service and sets serviceStarted. Disconnect clears the flag and calls
     * onCacheDisconnected.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBinder binder = (ServiceBinder)service;
      owner.audioCacheService = (AudioCacheService)binder.getService();
      owner.serviceStarted = true;

      // The file name is fixed, so every connect requests the same cache file.
      owner.audioCacheService.requestFile("Audio145777_cache.dat");

      Audio145777.getPlaybackMode();
    }

    public final void onServiceDisconnected(ComponentName name) {
      owner.serviceStarted = false;
      Audio145777.onCacheDisconnected(owner);
      Audio145777.getPlaybackMode();
    }
  }
