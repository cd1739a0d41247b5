/*
 * Broadcast receiver the activity registers in onStart and unregisters in onStop for the ringtone
 * service's RINGTONE_SET and ERROR actions; onReceive matches each action without changing any
 * state.
 */
package com.CyleRia.AghaniWarda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio145695$SetRingtoneReceiver
extends BroadcastReceiver
{
	final Audio145695 activity;

	/**
	 * Constructor
	 */
	public Audio145695$SetRingtoneReceiver(Audio145695 activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CyleRia.AghaniWarda.SetRingtoneService.RINGTONE_SET".equals(action)) //$NON-NLS-1$
		{
		}
		else if ("com.CyleRia.AghaniWarda.SetRingtoneService.ERROR".equals(action)) //$NON-NLS-1$
		{
		}
	}
}
