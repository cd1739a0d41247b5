package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlayerTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio145618 player;
	
	PlayerTaskCancelListener(Audio145618 player) {
		this.player = player;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (this.player.infoTask != null) {
			this.player.infoTask.cancel(true);
			Audio145618.access$5300(this.player);
			Audio145618.access$5000(this.player);
			this.player.removeDialog(3);
		}
	}
}
