/*
 * Broadcast receiver tied to the audio list activity through a field, since no constructor assigns
 * it.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145697$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145697 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145697 owner = activity;
	}
}
