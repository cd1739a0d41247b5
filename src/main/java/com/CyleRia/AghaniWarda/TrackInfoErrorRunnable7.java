/*
 * Closes dialog 3 and shows the unable_to_get_track_info text as a long toast, with audio as the
 * context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable7 implements Runnable {
	TrackInfoErrorRunnable7(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	public void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG).show();
	}

	private final Audio145699 audio;
}
