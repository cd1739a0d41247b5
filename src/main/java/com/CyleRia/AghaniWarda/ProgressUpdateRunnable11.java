/*
 * Copies the player position into the seek bar and the time text, doing nothing until both the
 * player service and seekBar exist.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable11 implements Runnable {
	ProgressUpdateRunnable11(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	public void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int currentPosition = audio.audioService.getPosition();
				// A position of -1 shows the fixed text 0:00 instead of a formatted time.
				if (currentPosition != -1) {
					audio.seekBar.setProgress(currentPosition);
					String timeText = TimeFormatter.format(currentPosition);
					audio.setCurrentTime(timeText);
				} else {
					audio.seekBar.setProgress(currentPosition);
					audio.setCurrentTime("0:00");
				}
				// Another update is posted one second later only while the service is playing, so
				// a paused or stopped player ends the polling from here.
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
			}
		}
	}

	private final Audio145699 audio;
}
