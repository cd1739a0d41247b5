package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Each run flips the time label's visibility; blinkVisible holds the phase for the next run.
 */
final class BlinkRunnable6 implements Runnable {
	final Audio145629 audio;

	BlinkRunnable6(final Audio145629 m) { audio = m; }

	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			if (audio.blinkVisible) audio.timeCurrentView.setVisibility(View.VISIBLE);
			else audio.timeCurrentView.setVisibility(View.INVISIBLE);

			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
