/*
 * Stores the connected audio cache service on the player, marks it connected and requests the
 * player's cache file; a disconnect only clears the flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection15 implements ServiceConnection {

    final Audio145706 player;

    CacheServiceConnection15(Audio145706 player) {
        this.player = player;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws.
        player.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // cacheServiceConnected tracks the cache service; the audio service uses serviceConnected.
        player.cacheServiceConnected = true;
        player.audioCacheService.requestFile("Audio145706_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        player.cacheServiceConnected = false;
    }
}
