/*
 * When the dialog is cancelled, this clears the owner's showingTrackInfo flag, so the info dialog
 * no longer counts as shown.
 */
package com.CyleRia.AghaniWarda;

final class PrimaryDialogCancelListener implements android.content.DialogInterface.OnCancelListener {
	PrimaryDialogCancelListener(Audio145791 owner) {
		audio = owner;
	}

	@Override
	public final void onCancel(android.content.DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

	final Audio145791 audio;
}
