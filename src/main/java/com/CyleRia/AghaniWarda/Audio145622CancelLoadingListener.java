/*
 * Cancel handler for the track-info loading dialog: it stops the activity's info task and discards
 * dialog 3.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145622CancelLoadingListener
	implements android.content.DialogInterface.OnCancelListener
{
	Audio145622CancelLoadingListener(Audio145622 audio)
	{
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// Does nothing without an info task; otherwise interrupts it if running and closes dialog
		// 3.
		if(activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			// removeDialog also drops the managed dialog instance, so it is built anew the next
			// time it is shown.
			activity.removeDialog(3);
		}
	}

	final Audio145622 activity;
}
