package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles ServiceConnection for cache service.
 *
 * <p>Sets cacheBound. Contains the ServiceConnection callbacks.</p>
 */
final class SecondaryCacheConnection implements ServiceConnection
{
    final Audio145628 activity;

    SecondaryCacheConnection(Audio145628 activity)
    {
        this.activity = activity;
    }

    /**
     * Stores the bound cache service and sets cacheBound before requesting this activity's own
     * cache file from it.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
        activity.audioCacheService = binder.getService();
        activity.cacheBound = true;
        activity.audioCacheService.requestFile("Audio145628_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only cacheBound is cleared; audioCacheService keeps its last reference.
        activity.cacheBound = false;
    }
}
