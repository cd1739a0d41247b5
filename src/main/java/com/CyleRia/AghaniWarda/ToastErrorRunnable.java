/*
 * Removes dialog 3 and shows a long toast saying the track info could not be loaded; it must run
 * on the UI thread.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
	final Audio145629 audio;

	ToastErrorRunnable(final Audio145629 m) { audio = m; }

	@Override
	public final void run() {
		audio.removeDialog(3);
		Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
