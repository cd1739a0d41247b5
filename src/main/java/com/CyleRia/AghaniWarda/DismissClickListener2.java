/*
 * Clears the owner's showingTrackInfo flag when a dialog button is clicked, whichever button it
 * is.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DismissClickListener2
implements android.content.DialogInterface.OnClickListener
{
	final Audio145796 owner;

	DismissClickListener2(Audio145796 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		owner.showingTrackInfo = false;
	}
}
