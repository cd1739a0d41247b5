package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145715CancelResetListener implements android.content.DialogInterface.OnCancelListener
{
	Audio145715CancelResetListener(Audio145715 audio)
	{
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// Cancelling the info dialog clears the flag, as the dismiss button does.
		activity.infoDialogShown = false;
	}

	final Audio145715 activity;
}
