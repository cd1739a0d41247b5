/*
 * A click on any button of the attached dialog sets Audio145619's showingTrackInfo back to false,
 * regardless of which.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerClickListenerTwo implements DialogInterface.OnClickListener {
	final Audio145619 player;
	
	PlayerClickListenerTwo(Audio145619 player) {
		this.player = player;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.player.showingTrackInfo = false;
	}
}
