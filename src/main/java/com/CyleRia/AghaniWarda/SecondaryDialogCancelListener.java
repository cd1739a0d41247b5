/*
 * Cancelling the dialog resets the owner's showingTrackInfo flag, so the info dialog no longer
 * counts as shown.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryDialogCancelListener implements android.content.DialogInterface.OnCancelListener {
	SecondaryDialogCancelListener(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void onCancel(android.content.DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

	final Audio145792 audio;
}
