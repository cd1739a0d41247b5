/*
 * Receives the ringtone service's "set" and "error" broadcasts for an Audio145775 activity; both
 * matched actions leave the activity unchanged, and any other action is ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145775$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio145775 owner;
	
	public Audio145775$SetRingtoneReceiver (Audio145775 owner) {
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
			
		}
	}

}
