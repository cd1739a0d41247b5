/*
 * Cancels the owner's running info task when its dialog is cancelled and removes dialog 3.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskListener
implements android.content.DialogInterface.OnCancelListener
{
	final Audio145796 owner;

	CancelTaskListener(Audio145796 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// With no task, dialog 3 is not removed here.
		if(owner.infoTask != null)
		{
			owner.infoTask.cancel(true);
			owner.removeDialog(3);
		}
	}
}
