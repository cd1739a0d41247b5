/*
 * Broadcast receiver that Audio145693 registers for the ringtone service's set and error actions.
 * It keeps the activity passed to its constructor and checks each received intent's action against
 * those two names.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145693$SetRingtoneReceiver extends BroadcastReceiver {
   
   // Member variables.
   final Audio145693 activity;

   /**
    * Constructor for the receiver.
    * 
    * @param activity The associated activity.
    */
   public Audio145693$SetRingtoneReceiver(Audio145693 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
      }
   }
}
