package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Audio145684 activity;

    CacheServiceConnection7(Audio145684 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        // cacheServiceBound is set before the file request.
        this.activity.cacheServiceBound = true;
        // The file name is fixed for this activity class.
        this.activity.cacheService.requestFile("Audio145684_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; cacheService keeps its last reference.
        this.activity.cacheServiceBound = false;
    }
}
