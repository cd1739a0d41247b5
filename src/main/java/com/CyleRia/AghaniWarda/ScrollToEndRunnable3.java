/*
 * Scrolls the stored ScrollView to x 0 and y audio.scrollY, using the value the field holds at run
 * time.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToEndRunnable3 implements Runnable {
	ScrollToEndRunnable3(Audio145698 audio, ScrollView scrollView) {
		super();
		this.audio = audio;
		this.scrollView = scrollView;
	}

	public void run() {
		scrollView.scrollTo(0, audio.scrollY);
	}

	private final Audio145698 audio;
	private final ScrollView scrollView;
}
