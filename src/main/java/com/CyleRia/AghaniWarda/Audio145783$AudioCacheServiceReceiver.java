/*
 * Receiver tied to the audio activity; onReceive reads its activity field and otherwise ignores
 * the intent.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145783$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145783 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145783 activity = this.activity;
	}
}
