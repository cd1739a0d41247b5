/*
 * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts; onReceive
 * compares the action with both names but changes no state for either.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145795$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145795 activity;

	public Audio145795$SetRingtoneReceiver(Audio145795 audio) {
		this.activity = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
		}
	}
}
