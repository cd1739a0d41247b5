package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelLoadListener3
implements DialogInterface.OnCancelListener
{
	CancelLoadListener3(Audio145707 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		// Without a pending task nothing is cleaned up here.
		if (audio.trackInfoTask != null)
		{
			//stop the pending task and get rid of our reference
			audio.trackInfoTask.cancel(true);
			// The reference is dropped only after cancel(true), which allows interrupting a task
			// that is running.
			audio.trackInfoTask = null;
			audio.removeDialog(3);
		}
	}
	final Audio145707 audio;
}
