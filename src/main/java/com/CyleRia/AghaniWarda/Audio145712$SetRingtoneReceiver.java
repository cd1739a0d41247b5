/*
 * Receives the ringtone service's result broadcasts for the audio activity; onReceive only
 * compares the action with RINGTONE_SET and ERROR and does not change the activity or its views.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145712$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio145712 activity;

    public Audio145712$SetRingtoneReceiver(final Audio145712 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
        }
    }  

}
