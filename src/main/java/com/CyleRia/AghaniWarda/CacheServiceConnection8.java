package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {

    final Audio145685 owner;

    CacheServiceConnection8(Audio145685 activity) {
        owner = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        owner.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceBound is set only after cacheService holds the reference.
        owner.cacheServiceBound = true;
        owner.cacheService.requestFile("Audio145685_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared; cacheService keeps its last reference.
        owner.cacheServiceBound = false;
    }
}
