/*
 * Button handler for the track-info dialog that marks it as no longer showing on the activity.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class Audio145622DismissListener
	implements android.content.DialogInterface.OnClickListener
{
	Audio145622DismissListener(Audio145622 audio)
	{
		activity = audio;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		// Any button clears the flag; the button index is ignored.
		activity.showingTrackInfo = false;
	}

	final Audio145622 activity;
}
