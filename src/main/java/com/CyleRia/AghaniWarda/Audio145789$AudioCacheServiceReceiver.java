/*
 * Broadcast receiver that holds an activity reference; onReceive only copies that reference into a
 * local and takes no action.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public	class Audio145789$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio145789 audio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio145789 audio = this.audio;
	}
	
}
