/*
 * Receives the ringtone service's success and error broadcasts for the activity and takes no
 * action on either, so this receiver does not report the outcome of setting a ringtone on screen.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145796$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio145796 activity;

    public Audio145796$SetRingtoneReceiver(Audio145796 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the ringtone is set

        } else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here
        }
    }
}
