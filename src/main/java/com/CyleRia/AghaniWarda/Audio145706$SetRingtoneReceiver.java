/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity keeps it
 * registered, from onStart to onStop. It holds the Audio145706 passed to its constructor and
 * compares each broadcast's action with those two names.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145706$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145706 activity;
	
	public Audio145706$SetRingtoneReceiver(Audio145706 activity) {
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
