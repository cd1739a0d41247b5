/*
 * Service connection that lets the owning activity reach the audio cache service; the
 * cacheServiceBound flag it sets tells other code whether audioCacheService may be used.
 */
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
     * Stores the cache service and sets cacheServiceBound. Disconnect clears the flag.
     */
    public final void onServiceConnected(ComponentName name, IBinder service) {
      ServiceBinder binder = (ServiceBinder)service;
      owner.audioCacheService = (AudioCacheService)binder.getService();
      owner.cacheServiceBound = true;

      // The request is made only after audioCacheService is assigned, so it always goes to the
      // service that has just been bound.
      owner.audioCacheService.requestFile("Audio145777_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
      owner.cacheServiceBound = false;
    }
  }
