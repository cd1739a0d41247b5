/*
 * Stores the bound cache service on Audio145697 and sets cacheReady, then asks the service for the
 * Audio145697_cache.dat file. On disconnect only the flag changes.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class MainCacheServiceConnection implements ServiceConnection {
    final Audio145697 owner;
    MainCacheServiceConnection(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void onServiceConnected(ComponentName n, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder wrapping an AudioCacheService; any
        // other binder throws ClassCastException.
        owner.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        owner.cacheReady = true;
        owner.cacheService.requestFile("Audio145697_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(ComponentName n) {
        // Only the flag is cleared; cacheService keeps its last reference.
        owner.cacheReady = false;
    }
}
