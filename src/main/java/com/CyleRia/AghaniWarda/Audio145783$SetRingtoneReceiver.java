/*
 * Receiver the audio activity registers for the ringtone service's result broadcasts. onReceive
 * tells RINGTONE_SET from ERROR by action string and changes nothing for either.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145783$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145783 activity;

	public Audio145783$SetRingtoneReceiver(Audio145783 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
