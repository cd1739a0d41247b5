/*
 * Receives cache broadcasts for the Audio145791 screen and returns at once, without reading the
 * intent or touching the activity field.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145791$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio145791 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
      // Cache broadcasts need no handling here.
    }
  }
