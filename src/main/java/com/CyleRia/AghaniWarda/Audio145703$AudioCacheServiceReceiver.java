/*
 * Receiver whose onReceive takes no action, so cache broadcasts delivered to it leave the activity
 * unchanged.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145703$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145703 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here
	}

}
