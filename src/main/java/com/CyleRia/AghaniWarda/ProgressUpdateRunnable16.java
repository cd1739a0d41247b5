/*
 * Updates the seek bar and time label from the service's position and reposts itself every second
 * while playing. Without a seek bar it refreshes track state instead.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable16 implements Runnable
{
	final Audio145781 activity;

	ProgressUpdateRunnable16(Audio145781 activity) { this.activity = activity; }

	public void run()
	{
		if (this.activity.audioService == null) return;
		if (this.activity.seekBar != null)
		{
			int position = this.activity.audioService.getPosition();
			// A position of -1 still goes to setProgress, but the label reads 0:00.
			if (position != -1) { this.activity.seekBar.setProgress(position); this.activity.setCurrentTime(Audio145781.formatTime(position)); }
			else { this.activity.seekBar.setProgress(position); this.activity.setCurrentTime("0:00"); }
			if (this.activity.audioService.isPlaying()) this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
		}
		else Audio145781.refreshTrackState();
	}
}
