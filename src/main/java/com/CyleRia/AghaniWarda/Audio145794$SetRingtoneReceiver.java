/*
 * Broadcast receiver constructed with the owning activity; on each broadcast it checks whether the
 * action is the ringtone service's success or error action. The activity registers it for those
 * two actions in onStart and unregisters it in onStop.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145794$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio145794 activity;
    
    public Audio145794$SetRingtoneReceiver(Audio145794 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        boolean isSetRingtoneAction = "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET"
                .equals(action);
        if (isSetRingtoneAction || "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR"
                .equals(action)) {

        }
    }

}
