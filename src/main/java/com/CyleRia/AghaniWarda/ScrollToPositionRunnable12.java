package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

/**
 * Posted to restore a saved offset; owner.trackInfoScrollY is read when run, not when built.
 */
final class ScrollToPositionRunnable12 implements Runnable {
	final ScrollView scrollView;
	final Audio145790 owner;

	ScrollToPositionRunnable12 (Audio145790 owner, final ScrollView scrollView) {
		this.owner = owner;
		this.scrollView = scrollView;
	}

	@Override
	public final void run () {
		scrollView.scrollTo (0, owner.trackInfoScrollY);
	}
}
