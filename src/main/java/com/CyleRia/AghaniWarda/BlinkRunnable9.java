package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable9 implements Runnable {
	private final Audio145688 audio;
    
    BlinkRunnable9(Audio145688 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.timeCurrentView != null) {
			// Each run flips visibility, so repeated runs blink the time view; blinkVisible
			// holds the blink phase.
			int visibility = audio.blinkVisible == true ? View.VISIBLE
					: View.INVISIBLE;
			audio.timeCurrentView.setVisibility(visibility);
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
	
}
