/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts, which the activity registers in
 * onStart and unregisters in onStop. onReceive reads the action and changes no state in the
 * activity.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the SetRingtoneService class
 */
public class Audio145707$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio145707 activity;

    public Audio145707$SetRingtoneReceiver(Audio145707 a){
        super();
        activity = a;
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
		}
	}
}
