/*
 * Holds the Audio145784 it was built with and, when the dialog it is set on is cancelled, writes
 * false into that activity's showingTrackInfo field.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145784CancelResetListener
	implements android.content.DialogInterface.OnCancelListener
{
	Audio145784CancelResetListener(Audio145784 audio)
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
	 * Owner whose flag is written; fixed at construction.
	 */
	final Audio145784 activity;
}
