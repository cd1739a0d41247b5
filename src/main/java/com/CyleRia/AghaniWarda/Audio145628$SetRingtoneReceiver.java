package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * @class SetRingtoneReceiver
 * @purpose Receives broadcast messages from SetRingtoneService after setting a ringtone
 */
public class Audio145628$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145628 activity;

	public Audio145628$SetRingtoneReceiver(Audio145628 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action;

		// Both RINGTONE_SET and ERROR arrive here. The result of the comparison is discarded, so
		// neither changes any state or shows a message.
		action = intent.getAction();
		// Neither result is reported to the user
		if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
		}
	}

}
