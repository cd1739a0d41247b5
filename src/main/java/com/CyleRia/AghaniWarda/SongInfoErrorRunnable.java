/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class SongInfoErrorRunnable implements Runnable {
	final Audio145783 audio;
	SongInfoErrorRunnable( Audio145783 audio ) {
		this.audio = audio;
	}
	public final void run() {
		audio.removeDialog( 3 );
		Toast.makeText( audio, R.string.unable_to_get_track_info, 1 ).show();
	}
}
