/*
 * Any button click on the attached dialog, whatever the value of which, sets Audio145695's
 * showingTrackInfo back to false.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerClickListenerOne implements DialogInterface.OnClickListener {
	final Audio145695 player;
	
	PlayerClickListenerOne(Audio145695 player) {
		this.player = player;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.player.showingTrackInfo = false;
	}
}
