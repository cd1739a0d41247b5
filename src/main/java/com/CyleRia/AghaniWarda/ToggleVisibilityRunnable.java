package com.CyleRia.AghaniWarda;

final class ToggleVisibilityRunnable implements Runnable {
	ToggleVisibilityRunnable(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	/**
	 * Each run flips visibility. 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout
	 * space. If currentTimeView is null, the flag is not flipped.
	 */
	public void run() {
		if (audio.currentTimeView != null) {
			if (audio.loadPending)
				audio.currentTimeView.setVisibility(0);
			else
				audio.currentTimeView.setVisibility(4);
			audio.loadPending = !audio.loadPending;
		}
	}

	private final Audio145699 audio;
}
