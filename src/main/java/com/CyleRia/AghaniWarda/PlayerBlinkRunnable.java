package com.CyleRia.AghaniWarda;

import android.view.View;

final class PlayerBlinkRunnable implements Runnable {
	final Audio145619 player;
	
	PlayerBlinkRunnable(Audio145619 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Each run shows or hides blinkView and flips blinkOn, so repeated runs toggle it.
		if(this.player.blinkView != null) {
			  if(this.player.blinkOn) {
			     this.player.blinkView.setVisibility(View.VISIBLE);
			  } else {
			     this.player.blinkView.setVisibility(View.INVISIBLE);
			  }

			  this.player.blinkOn = !this.player.blinkOn;
		}
	}
}
