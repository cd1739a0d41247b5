/*
 * Turns user drags on the seek bar into playback seeks and current-time label updates; progress
 * changes made by code are ignored.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class AudioSeekListener
implements SeekBar.OnSeekBarChangeListener
{
	AudioSeekListener(Audio145707 a)
	{
		audio = a;
	}
	
	
	//ignore when used
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }
	
	
	//not interested in this event either
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
	
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser == true && audio.audioService != null)
		{
			if (audio.isPlayingPlaylist() == true)
				audio.audioService.seekTo(progress);

			// The label follows the drag even when no playlist is playing and no seek is sent.
			audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}
	final Audio145707 audio;
}
