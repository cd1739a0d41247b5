package com.CyleRia.AghaniWarda;

/**
 * Runnable that polls current playback position from the service
 * and updates the seek bar.
 */
final class ProgressTicker implements Runnable {
	
	final Audio145703 activity;
	
	ProgressTicker(Audio145703 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void run() {
		// Nothing happens until the audio service is bound; the ticker is then neither updated nor
		// rescheduled.
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				int pos = activity.audioService.getPosition();
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				} else {
					activity.seekBar.setProgress(pos);
					// A result of -1 shows 0:00 instead of being formatted.
					activity.setCurrentTime("0:00");
				}
				if (activity.audioService.isPlaying()) {
					// The next update is scheduled one second later, and only while isPlaying() holds.
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
		}
	}
}
