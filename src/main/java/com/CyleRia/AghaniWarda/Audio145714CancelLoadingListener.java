package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145714CancelLoadingListener
	implements android.content.DialogInterface.OnCancelListener
{
	Audio145714CancelLoadingListener(Audio145714 audio)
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
			Audio145714.access$5300(activity);
			Audio145714.access$5000(activity);
			activity.removeDialog(3);
		}
	}

	final Audio145714 activity;
}
