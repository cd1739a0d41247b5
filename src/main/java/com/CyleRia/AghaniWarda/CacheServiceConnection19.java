/*
 * Connects the Audio145778 screen to the cache service. On connect it stores the service taken
 * from the binder, sets the bound flag and asks the service to load this screen's own cache file.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {
    final Audio145778 activity;

    CacheServiceConnection19(Audio145778 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires a ServiceBinder whose service is an AudioCacheService; any other
        // binder throws ClassCastException.
        activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheServiceBound = true;
        activity.audioCacheService.requestFile("Audio145778_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect the flag is cleared.
        activity.cacheServiceBound = false;
    }
}
