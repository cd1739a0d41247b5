/*
 * Dismisses dialog 3 and shows the unable_to_get_track_info message as a long toast, with the
 * Audio145619 player as the context.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class PlayerTrackErrorRunnableTwo implements Runnable {
	final Audio145619 player;
	
	PlayerTrackErrorRunnableTwo(Audio145619 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
