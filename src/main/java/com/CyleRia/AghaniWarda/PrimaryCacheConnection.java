/*
 * Binding callbacks for the cache service. On connect, the service and the bound flag are stored
 * and the file "Audio145627_cache.dat" is requested. On disconnect, the bound flag and the
 * activity's service state are cleared. Both paths then call getStartIndex.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles ServiceConnection for cache service.
 *
 * <p>Sets cacheBound. Contains the ServiceConnection callbacks.</p>
 */
final class PrimaryCacheConnection implements ServiceConnection
{
    final Audio145627 activity;

    PrimaryCacheConnection(Audio145627 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        ServiceBinder<AudioCacheService> binder = (ServiceBinder<AudioCacheService>) service;
        activity.audioCacheService = binder.getService();
        activity.cacheBound = true;
        activity.audioCacheService.requestFile("Audio145627_cache.dat");
        // Called only for its effect; nothing is kept from it.
        Audio145627.getStartIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        activity.cacheBound = false;
        Audio145627.clearServiceState(activity);
        Audio145627.getStartIndex();
    }
}
