package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives cache service broadcasts and ignores them.
 */
public class Audio145796$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145796 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache service broadcasts need no handling here.
    }
}
