/*
 * Updates Audio145787's seek bar and time label from the player position, then re-posts itself
 * every second while playback runs.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable22
implements Runnable
{
	final Audio145787 owner;

	ProgressUpdateRunnable22(Audio145787 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void run()
	{
		// A missing service or seek bar returns without re-posting, which ends the update chain.
		if(owner.audioService == null)
			return;
		if(owner.seekBar == null)
		{
			return;
		}
		int i = owner.audioService.getPosition();
		// A position of -1 sets progress to -1 and the label to 0:00.
		if(i != -1)
		{
			owner.seekBar.setProgress(i);
			owner.setCurrentTime(TimeFormatter.format(i));
		} else
		{
			owner.seekBar.setProgress(i);
			owner.setCurrentTime("0:00");
		}
		// Pausing or stopping ends the loop, so it must be posted again on resume.
		if(owner.audioService.isPlaying())
			owner.seekBar.postDelayed(owner.positionUpdater, 1000L);
	}
}
