package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145715CancelLoadingListener implements android.content.DialogInterface.OnCancelListener
{
	Audio145715CancelLoadingListener(Audio145715 audio)
	{
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// Does nothing without an info task; otherwise interrupts it if running and closes dialog
		// 3.
		if(activity.infoTask != null)
		{
			activity.infoTask.cancel(true);
			Audio145715.access$5300(activity);
			Audio145715.access$5000(activity);
			activity.removeDialog(3);
		}
	}

	final Audio145715 activity;
}
