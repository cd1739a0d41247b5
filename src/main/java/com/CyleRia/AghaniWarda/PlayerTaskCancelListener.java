/*
 * When its dialog is cancelled and trackInfoTask is set, calls cancel(true) on that task and
 * removes dialog 3; with no task it does nothing.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio145695 player;
	
	PlayerTaskCancelListener(Audio145695 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.player.trackInfoTask != null) {
			this.player.trackInfoTask.cancel(true);
			this.player.removeDialog(3);
		}
	}
}
