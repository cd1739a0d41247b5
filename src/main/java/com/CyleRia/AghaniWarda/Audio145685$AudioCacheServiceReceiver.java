/*
 * A broadcast receiver with a package-private field for the player activity it belongs to.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145685$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145685 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling here.
    }
}
