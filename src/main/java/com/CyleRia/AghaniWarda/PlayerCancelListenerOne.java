package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerCancelListenerOne implements DialogInterface.OnCancelListener {
	final Audio145618 player;
	
	PlayerCancelListenerOne(Audio145618 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		this.player.infoDialogShown = false;
	}
}
