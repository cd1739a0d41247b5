package com.CyleRia.AghaniWarda;

import android.view.View;

final class SecondaryBlinkRunnable implements Runnable {
	SecondaryBlinkRunnable(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void run() {
		if (null != audio.currentTimeView) {
			// blinkVisible acts as the blink phase: each run flips it, alternating visible and
			// invisible. No-op without a view.
			if (audio.blinkVisible) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
	final Audio145792 audio;
}
