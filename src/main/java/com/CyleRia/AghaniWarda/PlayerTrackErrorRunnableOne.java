/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info message, using the
 * Audio145695 player as the context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class PlayerTrackErrorRunnableOne implements Runnable {
	final Audio145695 player;
	
	PlayerTrackErrorRunnableOne(Audio145695 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
