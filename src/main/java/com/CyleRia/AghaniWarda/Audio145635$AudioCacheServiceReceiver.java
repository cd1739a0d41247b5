/*
 * Broadcast receiver that holds an Audio145635 reference and takes no action on any intent it
 * receives.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145635$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145635 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
	
}
