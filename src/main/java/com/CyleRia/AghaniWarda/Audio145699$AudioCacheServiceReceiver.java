/*
 * Broadcast receiver holding an activity field; its onReceive takes no action on any intent it
 * receives.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145699$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145699 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
