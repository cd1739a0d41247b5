/*
 * Cancel listener that stops Audio145790's metadataTask, interrupting it if running, and removes
 * dialog 3. The metadataTask field keeps its reference after cancelling.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145790CancelLoadingListener implements android.content.DialogInterface.OnCancelListener
{
	Audio145790CancelLoadingListener(Audio145790 audio)
	{
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// Does nothing without an info task; otherwise interrupts it if running and closes dialog
		// 3.
		if(activity.metadataTask != null)
		{
			activity.metadataTask.cancel(true);
			activity.removeDialog(3);
		}
	}

	final Audio145790 activity;
}
