/*
 * Takes the cache service out of the binder, stores it in the owner along with a bound flag, and
 * asks it for the owner's cache file. On disconnect, only the flag is cleared, so cacheService
 * keeps its last reference.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Connection to the cache service. */
final class CacheServiceConnection13 implements ServiceConnection {
    final Audio145702 owner;

    CacheServiceConnection13(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService; any other type throws
        // a ClassCastException.
        AudioCacheService svc = (AudioCacheService) ((ServiceBinder) binder).getService();
        owner.cacheService = svc;
        owner.cacheServiceBound = true;
        // Called after the field is stored, through the owner's reference.
        owner.cacheService.requestFile("Audio145702_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.cacheServiceBound = false;

    }
}
