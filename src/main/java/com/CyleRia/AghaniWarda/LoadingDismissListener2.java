package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo for any button; the which argument is ignored.
 */
final class LoadingDismissListener2 implements DialogInterface.OnClickListener {
	final Audio145783 audio;
	LoadingDismissListener2( Audio145783 audio ) {
		this.audio = audio;
	}
	public final void onClick( DialogInterface dialog, int which ) {
		audio.showingTrackInfo = false;
	}
}
