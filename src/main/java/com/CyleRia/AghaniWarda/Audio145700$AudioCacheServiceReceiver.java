/*
 * A broadcast receiver that holds a reference to the activity and whose onReceive takes no action
 * for any intent.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145700$AudioCacheServiceReceiver extends BroadcastReceiver
{
   Audio145700 activity;
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
   }
}
