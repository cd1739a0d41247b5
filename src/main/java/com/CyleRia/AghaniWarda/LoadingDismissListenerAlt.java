/*
 * Any button click clears showingTrackInfo on Audio145712, so the dialog is no longer recorded as
 * showing; which button was pressed is ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingDismissListenerAlt implements DialogInterface.OnClickListener {
	final Audio145712 audio;
	LoadingDismissListenerAlt( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void onClick( DialogInterface dialog, int which ) {
		audio.showingTrackInfo = false;
	}
}
