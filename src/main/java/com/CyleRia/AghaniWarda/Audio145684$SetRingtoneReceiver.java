/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started. onStart registers it, onStop unregisters it, and it keeps the activity passed to its
 * constructor.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145684$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145684 activity;
    
    public Audio145684$SetRingtoneReceiver(Audio145684 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
        }
    }
}
