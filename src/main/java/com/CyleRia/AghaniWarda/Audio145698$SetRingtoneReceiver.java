/*
 * Receiver for the ringtone service's RINGTONE_SET and ERROR broadcasts. Audio145698.onStart()
 * registers it and onStop() unregisters it. The constructor keeps the activity in a final field.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145698$SetRingtoneReceiver
    extends BroadcastReceiver
{
    final Audio145698 activity;

    public Audio145698$SetRingtoneReceiver(Audio145698 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        
        if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
        }
    }
}
