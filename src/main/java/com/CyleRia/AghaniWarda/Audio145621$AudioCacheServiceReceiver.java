/*
 * Broadcast receiver that keeps a reference to the audio list activity; its onReceive changes no
 * state.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145621$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145621 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
