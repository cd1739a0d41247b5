/*
 * Receives SetRingtoneService's success and error broadcasts while the screen is started; both are
 * accepted without any visible response.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class Audio145777$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145777 activity;

	public Audio145777$SetRingtoneReceiver(Audio145777 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// No feedback is shown for either result
		if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {

		}
	}
}
