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

    /**
     * Each activity asks for its own cache file name, so Audio145794 and Audio145793 never request
     * the same file.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        audioActivity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        audioActivity.serviceConnected = true;
        audioActivity.audioCacheService.requestFile("Audio145794_cache.dat");
        Audio145794.getListPosition();
    }

    /**
     * Runs when the cache service connection drops. The flag is cleared before onCacheDisconnected
     * runs.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        audioActivity.serviceConnected = false;
        Audio145794.onCacheDisconnected(audioActivity);
        Audio145794.getListPosition();
    }
}
