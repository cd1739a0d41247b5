package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver holding an activity field; it takes no action on any broadcast.
 */
class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145777 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this screen
	}
}
