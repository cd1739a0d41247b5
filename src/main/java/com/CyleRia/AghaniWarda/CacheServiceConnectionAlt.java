package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection {
    final Audio145695 activity;

    CacheServiceConnectionAlt(Audio145695 activity) {
        this.activity = activity;
    }

    /**
     * Marks the cache service as attached and asks the service for this activity's own cache file name.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestFile("Audio145695_cache.dat");
    }

    /**
     * Clears the flag; audioCacheService keeps its last reference.
     */
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
    }
}
