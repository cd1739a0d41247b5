package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for audio cache service events.
 */
public class Audio145688$AudioCacheServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity being controlled by the receiver.
	 */
	Audio145688 activity;

	/**
	 * Receives the broadcast event.
	 * 
	 * @param context The context calling the listener.
	 * @param intent An intent describing the event.
	 * @see BroadcastReceiver#onReceive(Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache events need no handling here.
	}
}
