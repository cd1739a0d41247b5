/*
 * Clears the showingTrackInfo flag when the dialog this listener is attached to is cancelled, such
 * as by the back key.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogDismissListener3
implements DialogInterface.OnCancelListener
{
	DialogDismissListener3(Audio145707 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void onCancel(DialogInterface dialog)
	{
		audio.showingTrackInfo = false;
	}
	final Audio145707 audio;
}
