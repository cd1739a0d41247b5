/*
 * Listens for the ringtone service's success and error broadcasts while the activity is started;
 * neither outcome changes anything on screen.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145702$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Holds the activity this receiver was created for; onReceive does not use it.
     */
    final Audio145702 activity;
    
    public Audio145702$SetRingtoneReceiver(Audio145702 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // Neither the "ringtone set" nor the error broadcast changes the UI
        if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
        }
    }
}
