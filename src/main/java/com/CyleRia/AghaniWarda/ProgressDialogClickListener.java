/*
 * Any dialog button, whatever which says, clears Audio145686's showingTrackInfo flag, ending the
 * track info display state.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ProgressDialogClickListener implements DialogInterface.OnClickListener {
	
	private final Audio145686 audio;

	ProgressDialogClickListener(Audio145686 audio) {
		this.audio = audio;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;		
	}
	
}
