/*
 * Scrolls the given ScrollView to Audio145628.trackInfoScrollY, reading the field at run time, not
 * at construction.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {
	final Audio145628 audio;
	final ScrollView scrollView;

	ScrollToPositionRunnable6(final Audio145628 m, final ScrollView sv) { audio = m; scrollView = sv; }

	@Override
	public final void run() { scrollView.scrollTo(0, audio.trackInfoScrollY); }
}
