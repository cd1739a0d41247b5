/*
 * Receives the ringtone service's success and error broadcasts; both actions are matched but
 * neither branch acts on them.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public	class Audio145789$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio145789 audio;

	public Audio145789$SetRingtoneReceiver(Audio145789 audio) {
		super();
		this.audio = audio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
		}
	}
	
}
