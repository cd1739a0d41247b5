/*
 * Scrolls the given ScrollView to the player's saved trackInfoScrollY offset, with x fixed at 0.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {
	final Audio145695 player;
	final ScrollView scrollView;
	
	PlayerScrollRunnable(Audio145695 player, ScrollView scrollView) {
		this.player = player;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.player.trackInfoScrollY);
	}
}
