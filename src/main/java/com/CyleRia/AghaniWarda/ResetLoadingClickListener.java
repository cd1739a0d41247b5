/*
 * Sets showingTrackInfo on audio to false when any button of its dialog is clicked; neither
 * whichButton nor the dialog argument is read.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ResetLoadingClickListener 
	implements android.content.DialogInterface.OnClickListener {

	ResetLoadingClickListener(Audio145699 audio) {
		super();
		this.audio = audio;
	}
	
	public void onClick(DialogInterface dialog, int whichButton) {
		audio.showingTrackInfo = false;
	}

	private final Audio145699 audio;
}
