/*
 * Any button press on the dialog clears the owner's showingTrackInfo flag, whichever button it
 * was.
 */
package com.CyleRia.AghaniWarda;

final class PrimaryDialogClickListener implements android.content.DialogInterface.OnClickListener {
	PrimaryDialogClickListener(Audio145791 owner) {
		audio = owner;
	}

	@Override
	public final void onClick(android.content.DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}

	final Audio145791 audio;
}
