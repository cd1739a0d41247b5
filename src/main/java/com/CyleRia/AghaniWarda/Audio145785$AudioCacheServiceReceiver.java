/*
 * Receiver that holds an activity reference and, on each broadcast, copies that reference into a
 * local and does nothing else.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145785$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Audio145785 activity;

	@Override
	public void onReceive(Context context, Intent intent) {

		final Audio145785 safeToUseActivity = activity;
	}
}
