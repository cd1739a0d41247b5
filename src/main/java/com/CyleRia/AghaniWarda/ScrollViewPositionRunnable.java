/*
 * Restores the saved vertical offset, audio.trackInfoScrollY, on the given ScrollView with x at 0.
 * The offset is read at run time.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollViewPositionRunnable implements Runnable {
	
	private final Audio145688 audio;
	private final ScrollView scrollView;

	ScrollViewPositionRunnable(Audio145688 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);		
	}
}
