/*
 * Broadcast receiver that holds the owning activity in a package-visible field and reads it on
 * each broadcast.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145794$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio145794 activity;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final Audio145794 owner = activity;
    }

}
