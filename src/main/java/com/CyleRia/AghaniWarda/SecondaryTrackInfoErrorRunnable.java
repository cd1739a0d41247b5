/*
 * Removes dialog 3 and shows the unable_to_get_track_info message as a long toast (duration 1).
 */
package com.CyleRia.AghaniWarda;

final class SecondaryTrackInfoErrorRunnable implements Runnable {
	SecondaryTrackInfoErrorRunnable(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		android.widget.Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
	}

	final Audio145792 audio;
}
