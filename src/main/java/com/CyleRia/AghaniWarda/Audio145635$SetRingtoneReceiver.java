/*
 * Receiver for an Audio145635 screen that matches the ringtone-set and error actions from
 * SetRingtoneService; both branches take no action.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145635$SetRingtoneReceiver extends BroadcastReceiver {
		
		final Audio145635 activity;
		
		public Audio145635$SetRingtoneReceiver(Audio145635 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			}
			else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
