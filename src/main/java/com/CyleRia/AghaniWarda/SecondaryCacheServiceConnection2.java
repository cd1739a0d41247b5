package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the cache binding through cacheServiceConnected and requests this activity's own cache file once
 * the service is bound.
 */
final class SecondaryCacheServiceConnection2 implements ServiceConnection {
    final Audio145698 owner;
    SecondaryCacheServiceConnection2(Audio145698 owner) {
        this.owner = owner;
    }
    @Override
    public final void onServiceConnected(ComponentName n, IBinder binder) {
        owner.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        owner.cacheServiceConnected = true;
        owner.audioCacheService.requestFile("Audio145698_cache.dat");
    }
    @Override
    public final void onServiceDisconnected(ComponentName n) {
        owner.cacheServiceConnected = false;
    }
}
