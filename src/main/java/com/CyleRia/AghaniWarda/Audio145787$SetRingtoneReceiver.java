/*
 * Listens for the ringtone service's result broadcasts; onReceive compares the action with the set
 * and error names but acts on neither.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145787$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145787 activity;

	public Audio145787$SetRingtoneReceiver(Audio145787 audio145787) {
		super();
		activity = audio145787;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET"
				.equals(action)) {
			if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR"
					.equals(action)) {
			}
		}
	}
}
