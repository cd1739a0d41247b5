/*
 * Restores the track info ScrollView to the trackInfoScrollY saved on Audio145712, always with a
 * horizontal offset of 0.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionRunnableAlt implements Runnable {
	final Audio145712 audio;
	final ScrollView view;
	ScrollToPositionRunnableAlt( Audio145712 audio, ScrollView view ) {
		this.audio = audio;
		this.view = view;
	}
	public final void run() {
		view.scrollTo( 0, audio.trackInfoScrollY );
	}
}
