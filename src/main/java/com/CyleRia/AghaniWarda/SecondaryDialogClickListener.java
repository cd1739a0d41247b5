/*
 * Pressing any dialog button resets the owner's showingTrackInfo flag, regardless of which button.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryDialogClickListener implements android.content.DialogInterface.OnClickListener {
	SecondaryDialogClickListener(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

	final Audio145792 audio;
}
