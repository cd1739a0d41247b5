/*
 * Broadcast receiver that takes no action for any intent it receives, leaving the activity
 * unchanged.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145779$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145779 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}	
}
