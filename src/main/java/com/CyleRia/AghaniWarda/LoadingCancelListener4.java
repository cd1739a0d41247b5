/*
 * Cancelling the dialog clears showingTrackInfo on Audio145783, so the track info dialog is no
 * longer recorded as showing.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingCancelListener4 implements DialogInterface.OnCancelListener {
	final Audio145783 audio;
	LoadingCancelListener4( Audio145783 audio ) {
		this.audio = audio;
	}
	public final void onCancel( DialogInterface dialog ) {
		audio.showingTrackInfo = false;
	}
}
