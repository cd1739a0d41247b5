package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver for the AudioCacheService class
 */
public class Audio145707$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio145707 activity;

	/**
	 * Ignores every broadcast. onStart does not register this class.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling here
	}
}
