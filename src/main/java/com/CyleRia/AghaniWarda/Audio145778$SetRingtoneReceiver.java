/*
 * Receives the set-ringtone service's result broadcasts for Audio145778; onReceive tells
 * RINGTONE_SET from ERROR by action but takes no step for either.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145778$SetRingtoneReceiver extends BroadcastReceiver  {


        /**
         * The activity passed in at construction; onReceive does not read it.
         */
        final Audio145778 activity;

        public Audio145778$SetRingtoneReceiver(Audio145778 activity) {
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
