/*
 * Clears showingTrackInfo when any button of the attached dialog is clicked; whichButton is not
 * checked.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogOkListener2
implements DialogInterface.OnClickListener
{
	DialogOkListener2(Audio145707 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int whichButton)
	{
		audio.showingTrackInfo = false;
	}
	final Audio145707 audio;
}
