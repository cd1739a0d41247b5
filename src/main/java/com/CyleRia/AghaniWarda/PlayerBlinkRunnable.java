package com.CyleRia.AghaniWarda;

import android.view.View;

final class PlayerBlinkRunnable implements Runnable {
	final Audio145619 player;
	
	PlayerBlinkRunnable(Audio145619 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		// Each run shows or hides timeCurrent and flips blinkVisible, so repeated runs toggle it.
		if(this.player.timeCurrent != null) {
			  if(this.player.blinkVisible) {
			     this.player.timeCurrent.setVisibility(View.VISIBLE);
			  } else {
			     this.player.timeCurrent.setVisibility(View.INVISIBLE);
			  }

			  this.player.blinkVisible = !this.player.blinkVisible;
		}
	}
}
