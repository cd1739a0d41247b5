/*
 * Receives the ringtone service's broadcasts for Audio145791 and checks for the RINGTONE_SET and
 * ERROR actions. Neither match changes the screen, and other actions are ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145791$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145791 activity;
    public Audio145791$SetRingtoneReceiver(Audio145791 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {

      }
      else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {

      }
    }
  }
