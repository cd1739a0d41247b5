/*
 * A receiver that the activity registers in onStart for the ringtone service's RINGTONE_SET and
 * ERROR broadcasts and unregisters in onStop; it keeps the activity passed to its constructor.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145685$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145685 activity;
    
    public Audio145685$SetRingtoneReceiver(Audio145685 activity) {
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
