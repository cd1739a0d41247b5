/*
 * Receives audio cache broadcasts for the Audio145792 activity but takes no action on them.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145792$AudioCacheServiceReceiver
extends BroadcastReceiver
{
    Audio145792 activity;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cache broadcasts need no handling here.
    }
}
