/*
 * Broadcast receiver that the playlist activity registers for the ringtone service's RINGTONE_SET
 * and ERROR actions. It keeps the activity given to its constructor and matches both action names,
 * but takes no step for either.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the results of the ringtone service. */
public class Audio145619$SetRingtoneReceiver extends BroadcastReceiver
{
    final Audio145619 activity;

    public Audio145619$SetRingtoneReceiver(Audio145619 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }

        else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
