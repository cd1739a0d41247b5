/*
 * Refreshes the seek bar and the current-time label from the bound audio service. While playback
 * continues, it schedules the next run on the seek bar's message queue.
 */
package com.CyleRia.AghaniWarda;

final class Audio145784ProgressUpdater
	implements Runnable
{

	Audio145784ProgressUpdater(Audio145784 audio)
	{
		activity = audio;
	}

	@Override
	public final void run()
	{
		// Before the service is bound or the seek bar exists, it returns without reposting. The
		// loop then stays stopped until progressUpdater is posted again from outside.
		if(activity.audioService != null)
			if(activity.seekBar != null)
			{
				int i = activity.audioService.getPosition();
				// A position of -1 means there is none, so the text shows 0:00.
				if(i != -1)
				{
					activity.seekBar.setProgress(i);
					activity.setCurrentTimeText(TimeFormatter.format(i));
				} else
				{
					activity.seekBar.setProgress(i);
					activity.setCurrentTimeText("0:00");
				}
				// Reposts itself every 1000 ms only while playing; once playback stops, the loop
				// ends.
				if(activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			}
	}

	final Audio145784 activity;
}
