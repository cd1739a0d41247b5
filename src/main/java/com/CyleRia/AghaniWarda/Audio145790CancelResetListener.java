/*
 * Holds Audio145790 and, when the dialog it is set on is cancelled, writes false to
 * showingTrackInfo; nothing else changes.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145790CancelResetListener implements android.content.DialogInterface.OnCancelListener
{
	Audio145790CancelResetListener(Audio145790 audio)
	{
		activity = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		// Cancelling the info dialog clears the flag, as the dismiss button does.
		activity.showingTrackInfo = false;
	}

	/**
	 * Owner whose flag is written.
	 */
	final Audio145790 activity;
}
