/*
 * Copies the service's playback position into the seek bar and time text, then reposts the owner's
 * progressUpdater.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryProgressUpdateRunnable implements Runnable {
	SecondaryProgressUpdateRunnable(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void run() {
		if (null != audio.audioService) {
			if (null != audio.seekBar) {
				int progress = audio.audioService.getPosition();
				// A position of -1 is still written to the bar, but the text shows 0:00 instead of
				// a formatted time.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTimeText(TimeFormatter.format(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTimeText("0:00");
				}
				// Keep updating once a second while playing
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			} else {
			}
		}
	}

	final Audio145792 audio;
}
