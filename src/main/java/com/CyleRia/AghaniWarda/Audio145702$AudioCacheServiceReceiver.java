package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the audio cache service.
 * They need no changes to the UI here.
 */
public class Audio145702$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145702 activity;
    
    /**
     * Handle a broadcast received by the receiver.
     * 
     * @param context The context within which the receiver is running
     * @param intent The broadcast that was received
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The only call is to a log flag getter whose result is not used, so cache broadcasts
        // change nothing on screen.
        Audio145702.isCacheLogEnabled();
    }
}
