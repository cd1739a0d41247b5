/*
 * Cancelling the dialog clears Audio145686's showingTrackInfo flag, so the track info no longer
 * counts as showing.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ProgressDialogCancelListener implements DialogInterface.OnCancelListener {
	
	private final Audio145686 audio;

	ProgressDialogCancelListener(Audio145686 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
	
}
