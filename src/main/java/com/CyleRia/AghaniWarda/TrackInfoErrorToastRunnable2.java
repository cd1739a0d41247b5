/*
 * Closes dialog 3 and shows a long toast saying the track info couldn't be fetched. No other
 * fields on audio change.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorToastRunnable2 implements Runnable {
	
	private final Audio145686 audio;

	TrackInfoErrorToastRunnable2(Audio145686 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info,
                Toast.LENGTH_LONG).show();
	}
	
}
