/*
 * Turns user drags of the progress bar into seeks, and updates the shown time; changes made by
 * code are ignored.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener
{
	final Audio145693 activity;

	ProgressSeekListener4(Audio145693 activity) { this.activity = activity; }

	public void onStartTrackingTouch(SeekBar seekBar) { }
	public void onStopTrackingTouch(SeekBar seekBar) { }

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && this.activity.audioService != null)
		{
			// The time label still updates when the seek is skipped because a different playlist
			// is playing.
			if (this.activity.isPlayingPlaylist()) this.activity.audioService.seekTo(progress);
			this.activity.setTimeCurrent(TimeFormatter.format(progress));
		}
	}
}
