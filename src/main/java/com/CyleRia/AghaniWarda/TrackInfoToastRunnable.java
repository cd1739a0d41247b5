/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info string, using audio
 * as the context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoToastRunnable implements Runnable {
	TrackInfoToastRunnable(Audio145698 audio) {
		super();
		this.audio = audio;
	}

	public void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}

	private final Audio145698 audio;
}
