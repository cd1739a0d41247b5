/*
 * Resets Audio145619's showingTrackInfo flag to false whenever the dialog it listens to is
 * cancelled.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerCancelListenerTwo implements DialogInterface.OnCancelListener {
	final Audio145619 player;
	
	PlayerCancelListenerTwo(Audio145619 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.player.showingTrackInfo = false;
	}
}
