/*
 * Registered by the activity in onStart for SetRingtoneService's RINGTONE_SET and ERROR actions
 * and unregistered in onStop, it keeps the activity given to its constructor.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handle set-ringtone events. Both results are currently ignored.
 */
public class Audio145700$SetRingtoneReceiver extends BroadcastReceiver
{
   final Audio145700 activity;
   
   public Audio145700$SetRingtoneReceiver(Audio145700 activity)
   {
      this.activity = activity;
   }
   
   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      
      if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action))
      {
      }
      else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action))
      {
      }
   }
}
