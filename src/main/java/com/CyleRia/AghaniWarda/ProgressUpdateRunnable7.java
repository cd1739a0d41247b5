/*
 * Copies the service's playback position to the seek bar and the time label. It posts itself again
 * after 1000 ms while the service is playing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable7 implements Runnable {
	final Audio145629 audio;

	ProgressUpdateRunnable7(final Audio145629 m) { audio = m; }

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				final int time = audio.audioService.getPosition();
				// A position of -1 is still passed to setProgress, but the label shows 0:00
				// instead of a formatted time.
				if (time != -1) {
					audio.seekBar.setProgress(time);
					audio.setTimeCurrent(TimeFormatter.format(time));
				}
				else {
					audio.seekBar.setProgress(time);
					audio.setTimeCurrent("0:00");
				}

				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressRunnable, 1000);
				}
			}
		}
	}
}
