/*
 * Any button on the dialog, whatever which holds, clears Audio145688's showingTrackInfo flag.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogClickResetListener implements DialogInterface.OnClickListener {

	private final Audio145688 audio;

	DialogClickResetListener(Audio145688 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
