/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the player activity, which
 * registers it in onStart and unregisters it in onStop. Both actions are matched, but neither
 * changes the activity.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives status broadcasts from SetRingtoneService.
 */
public class Audio145790$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145790 activity;

	public Audio145790$SetRingtoneReceiver(Audio145790 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to do
		} else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
			// nothing to do
		}
	}
}
