/*
 * Broadcast receiver that keeps a package-visible reference to the audio activity; its onReceive
 * only reads that reference and changes nothing.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145712$AudioCacheServiceReceiver  extends BroadcastReceiver
{
    
    Audio145712 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final Audio145712 activity = this.activity;
    }  

}
