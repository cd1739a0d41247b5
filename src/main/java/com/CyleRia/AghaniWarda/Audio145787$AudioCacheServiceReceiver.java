/*
 * Declares a broadcast receiver whose onReceive ignores every intent it is given.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145787$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145787 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
