/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched. No other state
 * changes.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class TrackInfoErrorRunnable6 implements Runnable {
	
	private final Audio145688 audio;

	TrackInfoErrorRunnable6(Audio145688 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);		
        Toast.makeText(audio, R.string.unable_to_get_track_info,
		        Toast.LENGTH_LONG).show();
	}
}
