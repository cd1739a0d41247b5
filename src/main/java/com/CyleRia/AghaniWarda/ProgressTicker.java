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
				int pos = activity.audioService.A();
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					activity.setCurrentTimeText(Audio145703.formatTime(pos));
				} else {
					activity.seekBar.setProgress(pos);
					// A result of -1 shows 0:00 instead of being passed to formatTime.
					activity.setCurrentTimeText("0:00");
				}
				if (activity.audioService.B()) {
					// The next update is scheduled one second later, and only while B() holds.
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			} else {
				// With no seek bar the ticker is cleared instead of being rescheduled.
				Audio145703.clearProgressTicker();
			}
		}
	}
}
