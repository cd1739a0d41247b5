/*
 * When the dialog it listens to is cancelled, for instance with the back key, sets
 * showingTrackInfo on audio to false.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingCancelListener3
	implements android.content.DialogInterface.OnCancelListener {
	LoadingCancelListener3(Audio145698 audio) {
		super();
		this.audio = audio;
	}
	
	public void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}

	private final Audio145698 audio;
}
