package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver class for broadcasts from the AudioCacheService.
 */
public class Audio145793$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * No constructor sets this field, so it stays null; onReceive does not read it.
     */
    Audio145793 activity;

    /**
     * Event handler for broadcasts from the cache service.
     *
     * @param context the context the message originated from
     * @param intent  the message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcasts need no handling here
    }
}
