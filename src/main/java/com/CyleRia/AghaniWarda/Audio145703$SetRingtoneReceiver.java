/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the activity; onStart
 * registers it with a filter for exactly these two actions and onStop unregisters it.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145703$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145703 activity;

	public Audio145703$SetRingtoneReceiver(Audio145703 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        String broadcastIntent = intent.getAction();
        if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(broadcastIntent)) {
            
        } else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(broadcastIntent)) {
            
        }
	}
}
