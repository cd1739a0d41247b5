/*
 * Copies the audio service's playback position into the seek bar and the current time text. It
 * then posts progressUpdater again one second later, but only while the service is playing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressPoller implements Runnable {

	final Audio145704 activity;
	
	ProgressPoller(Audio145704 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int pos = activity.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the text shows 0:00.
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(
							TimeFormatter.format(pos));
				} else {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText("0:00");
				}
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
		}
	}
}
