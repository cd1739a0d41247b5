/*
 * A broadcast receiver for audio cache events whose onReceive ignores every intent it gets,
 * leaving the activity unchanged.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145628$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145628 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}

}
