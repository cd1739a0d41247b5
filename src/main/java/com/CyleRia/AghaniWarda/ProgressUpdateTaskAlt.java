/*
 * Copies the service's position into the seek bar and label through setCurrentTime, reposting
 * seekUpdater after 1000 ms only while playing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateTaskAlt
implements Runnable
{
	ProgressUpdateTaskAlt(Audio145783 a)
	{
		audio = a;
	}
	
	
	@Override
	public final void run()
	{
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				int position = audio.audioService.getPosition();

				// For -1 the seek bar still receives -1, while the label reads 0:00.
				if (position != -1)
				{
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				}
				else
				{
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}

				if (audio.audioService.isPlaying() == true)
					audio.seekBar.postDelayed(audio.seekUpdater, 1000);
			}
		}
	}
	final Audio145783 audio;
}
