/*
 * Broadcast receiver carrying a package-visible Audio145706 field that onReceive reads; it has no
 * constructor, so that field starts null.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145706$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145706 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145706 activity = this.activity;
	}
}
