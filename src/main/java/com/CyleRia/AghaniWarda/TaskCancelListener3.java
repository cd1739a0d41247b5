/*
 * When a track info loader exists, cancelling the dialog cancels it with interrupt, clears it and
 * the pending item, and closes dialog 3. Otherwise the cancel does nothing.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class TaskCancelListener3 implements DialogInterface.OnCancelListener {
	
	private final Audio145686 audio;

	TaskCancelListener3(Audio145686 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if (audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			Audio145686.clearTrackInfoLoader(audio);
			Audio145686.clearPendingTrackItem(audio);
			audio.removeDialog(3);
		}
	}
}
