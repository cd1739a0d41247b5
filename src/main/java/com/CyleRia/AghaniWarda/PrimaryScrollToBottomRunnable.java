/*
 * Moves the given ScrollView to the owner's stored trackInfoScrollY offset, with the horizontal
 * position kept at 0.
 */
package com.CyleRia.AghaniWarda;

final class PrimaryScrollToBottomRunnable implements Runnable {
	PrimaryScrollToBottomRunnable(Audio145791 owner, android.widget.ScrollView scrollView) {
		audio = owner;
		view = scrollView;
	}

	@Override
	public final void run() {
		view.scrollTo(0, audio.trackInfoScrollY);
	}

	final Audio145791 audio;
	final android.widget.ScrollView view;
}
