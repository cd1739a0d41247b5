/*
 * Registered by the activity in onStart for the ringtone service's RINGTONE_SET and ERROR
 * broadcasts and unregistered in onStop; onReceive only reads and compares the action.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcast messages from set ringtone service
public class Audio145621$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145621 activity;

	public Audio145621$SetRingtoneReceiver(Audio145621 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
		}
	}
}
