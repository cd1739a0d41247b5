/*
 * Stores the cache service in the activity once it binds, marks it bound, and asks it for the
 * activity's own cache file; on disconnect only the bound flag is cleared.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt2 implements ServiceConnection {

    final Audio145686 owner;

    CacheServiceConnectionAlt2(Audio145686 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw
        // ClassCastException.
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceBound is set only after audioCacheService holds the reference.
        owner.cacheServiceBound = true;
        owner
                .audioCacheService
                .requestFile("Audio145686_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        owner.cacheServiceBound = false;
    }
}
