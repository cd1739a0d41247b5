package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
    final Audio145616 activity;

    CacheServiceConnection4(Audio145616 activity) {
        this.activity = activity;
    }

    /**
     * Marks the cache service as bound and asks the service for this activity's own cache
     * file name.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestFile("Audio145616_cache.dat");
    }

    /**
     * Clears the flag; cacheService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
    }
}
