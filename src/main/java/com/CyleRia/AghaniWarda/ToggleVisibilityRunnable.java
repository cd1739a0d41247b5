/*
 * Each run shows currentTimeView if blinkVisible is true, otherwise hides it, and then inverts the
 * flag, so repeated runs make the view blink. While the view is null, the flag is left unchanged.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class ToggleVisibilityRunnable implements Runnable {
	ToggleVisibilityRunnable(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	public void run() {
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible)
				audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}

	private final Audio145699 audio;
}
