/*
 * Scrolls the given ScrollView to Audio145629.trackInfoScrollY, reading the field when the
 * runnable runs rather than when it is built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollPositionRunnable implements Runnable {
	final Audio145629 audio;
	final ScrollView scrollView;

	ScrollPositionRunnable(final Audio145629 m, final ScrollView sv) { audio = m; scrollView = sv; }

	@Override
	public final void run() { scrollView.scrollTo(0, audio.trackInfoScrollY); }
}
