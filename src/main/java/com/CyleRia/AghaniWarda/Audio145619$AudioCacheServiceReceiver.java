/*
 * Broadcast receiver with an activity field. Its onReceive accepts any intent and returns without
 * reading it or changing anything.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service. */
public class Audio145619$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio145619 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
