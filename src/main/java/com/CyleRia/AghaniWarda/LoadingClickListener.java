/*
 * Sets showingTrackInfo on audio to false when any button of its dialog is clicked; whichButton
 * and the dialog argument are not read.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingClickListener
	implements android.content.DialogInterface.OnClickListener {

	LoadingClickListener(Audio145698 audio) {
		super();
		this.audio = audio;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		audio.showingTrackInfo = false;
	}

	private final Audio145698 audio;
}
