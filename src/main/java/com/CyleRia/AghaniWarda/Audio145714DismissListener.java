package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145714DismissListener
	implements android.content.DialogInterface.OnClickListener
{
	Audio145714DismissListener(Audio145714 audio)
	{
		activity = audio;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// Any button clears the flag; the button index is ignored.
		activity.infoDialogShown = false;
	}

	final Audio145714 activity;
}
