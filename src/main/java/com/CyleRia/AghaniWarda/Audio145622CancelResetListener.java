/*
 * Cancel handler for the track-info dialog that marks it as no longer showing on the activity.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145622CancelResetListener
	implements android.content.DialogInterface.OnCancelListener
{
	Audio145622CancelResetListener(Audio145622 audio)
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
	 * The activity whose showingTrackInfo flag this listener clears.
	 */
	final Audio145622 activity;
}
