/*
 * Broadcast receiver registered for the ringtone service's success and error actions. onReceive
 * matches both actions but takes no action on either, so these broadcasts change nothing on
 * screen.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145699$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145699 activity;

    public Audio145699$SetRingtoneReceiver(Audio145699 audio145699) {
        super();
        this.activity = audio145699;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Audio145699.RINGTONE_SET_ACTION.equals(action)) {
        } else if (Audio145699.RINGTONE_ERROR_ACTION.equals(action)) {
        }
    }
}
