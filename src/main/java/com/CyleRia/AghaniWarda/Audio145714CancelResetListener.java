package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145714CancelResetListener
	implements android.content.DialogInterface.OnCancelListener
{
	Audio145714CancelResetListener(Audio145714 audio)
	{
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// Cancelling the info dialog clears the flag, as the dismiss button does.
		activity.infoDialogShown = false;
	}

	final Audio145714 activity;
}
