package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerClickListenerOne implements DialogInterface.OnClickListener {
	final Audio145618 player;
	
	PlayerClickListenerOne(Audio145618 player) {
		this.player = player;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.player.infoDialogShown = false;
	}
}
