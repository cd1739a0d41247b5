package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable22
implements Runnable
{
	final Audio145797 owner;

	ProgressUpdateRunnable22(Audio145797 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void run()
	{
		if(owner.audioService == null)
			return;
		if(owner.seekBar == null)
		{
			Audio145797.access$4000();
			return;
		}
		// A position of -1 shows "0:00" instead of a formatted time, but -1 is still passed to the
		// bar.
		int i = owner.audioService.getCurrentPosition();
		if(i != -1)
		{
			owner.seekBar.setProgress(i);
			owner.setCurrentTimeText(Audio145797.access$3000(i));
		} else
		{
			owner.seekBar.setProgress(i);
			owner.setCurrentTimeText("0:00");
		}
		// It reposts itself every second only while playing, so updates stop on pause until
		// something posts it again.
		if(owner.audioService.isPlaying())
			owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
	}
}
