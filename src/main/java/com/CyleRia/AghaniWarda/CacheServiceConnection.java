/*
 * Connects the player screen to the cache service. On connect it stores the service, marks it
 * connected and asks it for the screen's cache file. On disconnect it only clears the flag, and
 * the stored service reference stays.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio145789 audio;

    CacheServiceConnection(Audio145789 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.audio.cacheConnected = true;
        this.audio.cacheService.requestFile("Audio145789_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentName) {
        this.audio.cacheConnected = false;
    }
}
