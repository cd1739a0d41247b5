/*
 * Posted as a Runnable. Each run removes dialog 3, so the next showDialog(3) builds a new one,
 * then shows the unable_to_get_track_info string as a toast.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class Audio145784TrackInfoErrorToast
	implements Runnable
{
	Audio145784TrackInfoErrorToast(Audio145784 audio)
	{
		activity = audio;
	}

	@Override
	public final void run()
	{
		// Closes dialog 3 first; toast duration 1 is Toast.LENGTH_LONG.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio145784 activity;
}
