package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver class used to handle broadcasts from the SetRingtoneService
 */
public class Audio145793$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145793 activity;

    /**
     * Registered in onStart for RINGTONE_SET and ERROR, and unregistered in onStop.
     */
    public Audio145793$SetRingtoneReceiver(Audio145793 activity) {
        this.activity = activity;
    }

    /**
     * Event handler to respond to messages from the SetRingtoneService.
     *
     * @param context the context the message originated from
     * @param intent  the message
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
        }
    }
}
