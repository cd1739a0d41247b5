/*
 * When the dialog it is attached to is cancelled, resets Audio145695's showingTrackInfo flag to
 * false.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerCancelListenerOne implements DialogInterface.OnCancelListener {
	final Audio145695 player;
	
	PlayerCancelListenerOne(Audio145695 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.player.showingTrackInfo = false;
	}
}
