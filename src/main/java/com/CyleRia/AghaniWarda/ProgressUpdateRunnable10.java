/*
 * Copies the service position into the seek bar and time label, then reposts audio.progressUpdater
 * one second later while playing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable10 implements Runnable {
	private final Audio145688 audio;

	ProgressUpdateRunnable10(Audio145688 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int progress = audio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label shows 0:00.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime(TimeFormatter.format(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime("0:00");
				}
				// A paused or stopped service ends the one-second loop.
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			}
		}
	}
}
