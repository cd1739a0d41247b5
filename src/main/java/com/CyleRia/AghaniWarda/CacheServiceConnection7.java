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
        // The ready flag is set before the file request.
        this.activity.serviceReady = true;
        // The file name is fixed for this activity class.
        this.activity.cacheService.requestFile("Audio145684_cache.dat");
        Audio145684.access$4800();
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        // Cleared first, before access$7800 runs.
        this.activity.serviceReady = false;
        Audio145684.access$7800(this.activity);
        Audio145684.access$4800();
    }
}
