/*
 * Runnable that scrolls the given ScrollView to x 0 and the owner's trackInfoScrollY, which is
 * read when the runnable runs.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionAction implements Runnable {
	final ScrollView scrollView;
	final Audio145775 owner;

	ScrollToPositionAction (Audio145775 owner, final ScrollView scrollView) {
		this.owner = owner;
		this.scrollView = scrollView;
	}

	@Override
	public final void run () {
		scrollView.scrollTo (0, owner.trackInfoScrollY);
	}
}
