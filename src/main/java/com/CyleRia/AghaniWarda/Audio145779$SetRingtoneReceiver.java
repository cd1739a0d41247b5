/*
 * Listens for the ringtone service's result broadcasts for the activity; onReceive reads the
 * action and compares it with the ringtone-set and error actions but changes no state.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145779$SetRingtoneReceiver extends BroadcastReceiver {
		final Audio145779 activity;
		
		public Audio145779$SetRingtoneReceiver(Audio145779 activity) {
			super();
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
