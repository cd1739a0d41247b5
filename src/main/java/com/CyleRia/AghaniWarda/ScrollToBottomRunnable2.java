/*
 * Scrolls the stored ScrollView to x 0 and y audio.trackInfoScrollY, reading the offset when it
 * runs, not when it is built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToBottomRunnable2 implements Runnable {
	ScrollToBottomRunnable2(Audio145699 audio, ScrollView scrollView) {
		super();
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}

	private final Audio145699 audio;
	private final ScrollView scrollView;
}
