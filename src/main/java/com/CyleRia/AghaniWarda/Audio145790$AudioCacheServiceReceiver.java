/*
 * Broadcast receiver tied to the player activity through its package-visible activity field;
 * onReceive reads that field and does nothing else.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCacheService broadcasts.
 */
public class Audio145790$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145790 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145790 activity = this.activity;
	}
}
