/*
 * Broadcast receiver for the ringtone service's RINGTONE_SET and ERROR actions, registered by the
 * activity in onStart. It keeps the activity passed to its constructor and reads each intent's
 * action.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145686$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio145686 activity;

	public Audio145686$SetRingtoneReceiver( Audio145686 act ) {
		activity = act;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		if ( !"com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals( action ) ) {
			"com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals( action );
		}
	}
}
