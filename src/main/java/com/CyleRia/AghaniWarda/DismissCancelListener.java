/*
 * Clears the owner's showingTrackInfo flag when the track-info dialog is cancelled.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DismissCancelListener
implements android.content.DialogInterface.OnCancelListener
{
	final Audio145796 owner;

	DismissCancelListener(Audio145796 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void onCancel(DialogInterface dialoginterface)
	{
		owner.showingTrackInfo = false;
	}
}
