/*
 * Broadcast receiver tied to an Audio145698 activity through its package-visible activity field,
 * which onReceive reads on each broadcast.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145698$AudioCacheServiceReceiver
    extends BroadcastReceiver
{
    Audio145698 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio145698 activity4 = this.activity;
    }
}
