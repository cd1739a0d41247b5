/*
 * Broadcast receiver bound to an Audio145775 activity; its onReceive accepts any intent and
 * changes nothing.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145775$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio145775 owner;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
