/*
 * Moves the given ScrollView to the owner's saved trackInfoScrollY offset, with the horizontal
 * position at 0.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryScrollToBottomRunnable implements Runnable {
	SecondaryScrollToBottomRunnable(Audio145792 owner, android.widget.ScrollView scrollView) {
		audio = owner;
		view = scrollView;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}

	final Audio145792 audio;
	final android.widget.ScrollView view;
}
