/*
 * Broadcast receiver with a field for an Audio145686 activity; its onReceive body does no work for
 * any intent.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145686$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio145686 activity;

	@Override
	public void onReceive( Context context, Intent intent ) {
	}
}
