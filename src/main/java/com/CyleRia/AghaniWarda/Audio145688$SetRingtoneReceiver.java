package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that notifies the app when setting the ringtone
 * succeeds or an error occurs.
 */
public class Audio145688$SetRingtoneReceiver extends BroadcastReceiver {

	/**
	 * Activity being controlled by the receiver.
	 */
	final Audio145688 activity;

	/**
	 * Default constructor.
	 * @param activity the activity.
	 */
	public Audio145688$SetRingtoneReceiver(Audio145688 activity) {
		// Registered in onStart for RINGTONE_SET and ERROR and unregistered in onStop, so it
		// receives only while the activity is started.
		super();
		this.activity = activity;
	}

	/**
	 * Receives the broadcast event.
	 * 
	 * @param context The context calling the listener.
	 * @param intent An intent describing the event.
	 * @see BroadcastReceiver#onReceive(Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both accepted actions end without changing the activity.
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to update when the ringtone is set.
		} else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to update when setting the ringtone fails.
		}
	}
}
