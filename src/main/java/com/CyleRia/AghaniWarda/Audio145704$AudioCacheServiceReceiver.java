/*
 * Broadcast receiver that keeps a package-visible reference to the Audio145704 activity and reads
 * it into a local when a broadcast arrives.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** This class receives notifications from the AudioCacheService. */
public class Audio145704$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145704 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145704 activity = this.activity;
	}
}
