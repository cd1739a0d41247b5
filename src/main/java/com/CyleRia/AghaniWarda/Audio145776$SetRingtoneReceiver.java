/*
 * Listens for the ringtone service's result broadcasts for the activity; onReceive reads the
 * action and compares it with the set and error actions, but changes no state and shows nothing.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145776$SetRingtoneReceiver extends BroadcastReceiver {

  final Audio145776 activity;
  
  public Audio145776$SetRingtoneReceiver(Audio145776 activity) {
    this.activity = activity;      
  }

  @Override
  public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // both broadcasts are received but need no handling here
      if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
      }
  }
  
}
