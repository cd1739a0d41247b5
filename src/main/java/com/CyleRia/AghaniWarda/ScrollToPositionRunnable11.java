package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

/**
 * Restores the vertical scroll to trackInfoScrollY; the horizontal offset is always reset to 0.
 */
final class ScrollToPositionRunnable11 implements Runnable {
	final Audio145783 audio;
	final ScrollView view;
	ScrollToPositionRunnable11( Audio145783 audio, ScrollView view ) {
		this.audio = audio;
		this.view = view;
	}
	public final void run() {
		view.scrollTo( 0, audio.trackInfoScrollY );
	}
}
