/*
 * Receives the ringtone service's result broadcasts. onReceive reads the action and compares it
 * with the RINGTONE_SET and ERROR actions, changing no activity state either way.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145697$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145697 activity;

	public Audio145697$SetRingtoneReceiver(Audio145697 _activity) {
		super();
		this.activity = _activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET"
					.equals(action)) {
			"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR"
					.equals(action);
		}
	}
}
