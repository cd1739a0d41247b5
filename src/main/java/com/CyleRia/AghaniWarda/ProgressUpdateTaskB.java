/*
 * Moves the seek bar and the time text to the service's position. While the service plays, it
 * posts progressUpdater again after 1000 ms.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateTaskB implements
		Runnable {
	final Audio145622 activity;
	ProgressUpdateTaskB(Audio145622 activity) {
		this.activity = activity;
		}

		public final void run() {
			if (activity.audioService != null) {
				if (activity.seekBar != null) {
					int progress = activity.audioService.getPosition();
					// A position of -1 still goes to the seek bar unchanged, but the time text
					// shows 0:00.
					if (progress != -1) {
						activity.seekBar.setProgress(progress);
						activity.setCurrentTime(TimeFormatter.format(progress));
						} else {
						activity.seekBar.setProgress(progress);
						activity.setCurrentTime("0:00");
						}

					// Once playback stops, nothing more is posted and the updates end.
					if (activity.audioService.isPlaying()) {
						activity.seekBar.postDelayed(activity.progressUpdater,
								1000L);
						}
					}
				}
			}
	}
