/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts that follow a setAsSound
 * request; onReceive compares the action with both and changes nothing in either case.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145786$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145786 activity;

    public Audio145786$SetRingtoneReceiver(Audio145786 audioActivity) {
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else {
            "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
        }
    }
}
