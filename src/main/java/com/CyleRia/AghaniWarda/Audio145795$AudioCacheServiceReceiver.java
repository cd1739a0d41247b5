/*
 * Receives the cache service's broadcasts and passes each one to Audio145795.cacheFlag, which
 * returns false without changing any state.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for notices from the AudioCacheService.
 */
public class Audio145795$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145795 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145795.cacheFlag();
	}
}
