/*
 * Connects the Audio145779 screen to the cache service. On connect it keeps the service from the
 * binder, marks it bound and asks it to load this screen's own cache file.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistCacheConnection implements ServiceConnection {
    final Audio145779 activity;
    PlaylistCacheConnection(Audio145779 audioActivity) { activity = audioActivity; }
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires a ServiceBinder holding an AudioCacheService; any other binder throws
        // ClassCastException.
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        activity.cacheServiceBound = true;
        activity.cacheService.requestFile("Audio145779_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // On disconnect only the flag is cleared.
        activity.cacheServiceBound = false;
    }
}
