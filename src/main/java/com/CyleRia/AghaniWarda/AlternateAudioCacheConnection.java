/*
 * Keeps the cache service for Audio145794 once the binder connects, marks it bound, and has it
 * load this activity's own cache file. Disconnection only clears the flag and leaves the service
 * field as it was.
 */
package com.CyleRia.AghaniWarda;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AlternateAudioCacheConnection implements ServiceConnection {
    final Audio145794 audioActivity;

    AlternateAudioCacheConnection(Audio145794 activity)
    {
        audioActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or this cast
        // throws ClassCastException.
        audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audioActivity.cacheServiceBound = true;
        audioActivity.audioCacheService.requestFile("Audio145794_cache.dat");
    }

    /**
     * Runs when the cache service connection drops. Only the flag is cleared.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audioActivity.cacheServiceBound = false;
    }
}
