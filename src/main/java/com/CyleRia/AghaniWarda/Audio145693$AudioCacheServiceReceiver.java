/*
 * Broadcast receiver that holds a reference to the Audio145693 activity and ignores every intent
 * delivered to it.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145693$AudioCacheServiceReceiver extends BroadcastReceiver {
   // Member variables
   Audio145693 activity;

   @Override
   public void onReceive(Context context, Intent intent) {
      // Do nothing
   }
}
