package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity field that onReceive never reads.
 */
public class Audio145684$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145684 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
