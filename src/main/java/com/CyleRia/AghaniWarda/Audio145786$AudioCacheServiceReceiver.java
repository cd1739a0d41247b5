/*
 * Broadcast receiver whose onReceive only copies its activity field into a local variable and
 * changes no other state.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145786$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145786 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio145786 activity = this.activity;
    }

    public Audio145786$AudioCacheServiceReceiver() {
    }
}
