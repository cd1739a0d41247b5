/*
 * Cancelling the dialog clears showingTrackInfo on Audio145712, so the track info dialog is no
 * longer recorded as showing.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio145712 audio;
	LoadingCancelListenerAlt( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void onCancel( DialogInterface dialog ) {
		audio.showingTrackInfo = false;
	}
}
