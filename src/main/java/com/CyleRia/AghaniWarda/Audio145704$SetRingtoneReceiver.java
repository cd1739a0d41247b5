/*
 * Broadcast receiver registered for the ringtone service's set and error broadcasts; onReceive
 * compares the action with both names and leaves the activity unchanged.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145704$SetRingtoneReceiver extends
		BroadcastReceiver {
	final Audio145704 activity;

	public Audio145704$SetRingtoneReceiver(
			Audio145704 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		if (!"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action);
		}
	}
}
