package com.CyleRia.AghaniWarda;

final class Audio145715ProgressUpdater
	implements Runnable
{
	Audio145715ProgressUpdater(Audio145715 audio)
	{
		activity = audio;
	}

	@Override
	public final void run()
	{
		if(activity.audioService != null)
			if(activity.seekBar != null)
			{
				int i = activity.audioService.getPosition();
				// A position of -1 means there is none, so the text shows 0:00.
				if(i != -1)
				{
					activity.seekBar.setProgress(i);
					activity.setPositionText(Audio145715.access$3000(i));
				} else
				{
					activity.seekBar.setProgress(i);
					activity.setPositionText("0:00");
				}
				// Reposts itself every 1000 ms only while playing; once playback stops, the loop
				// ends.
				if(activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
			} else
			{
				Audio145715.access$4000();
			}
	}

	final Audio145715 activity;
}
