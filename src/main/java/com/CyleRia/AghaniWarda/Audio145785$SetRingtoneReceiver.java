/*
 * Receiver for the ringtone service's result broadcasts; it reads the action and compares it with
 * the RINGTONE_SET and ERROR names but changes no state and shows nothing.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145785$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio145785 activity;

	public Audio145785$SetRingtoneReceiver(Audio145785 a) {activity = a;}

	@Override
	public void onReceive(Context context, Intent intent) {

		final String action = intent.getAction();

		if (! "com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
		}
	}
}
