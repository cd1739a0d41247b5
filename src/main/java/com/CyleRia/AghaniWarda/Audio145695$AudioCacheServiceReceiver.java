/*
 * Broadcast receiver holding a package-visible reference to the player activity, which onReceive
 * copies into a local variable.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145695$AudioCacheServiceReceiver
extends BroadcastReceiver
{
	Audio145695 activity;
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Audio145695 activity = this.activity;
	}
}
