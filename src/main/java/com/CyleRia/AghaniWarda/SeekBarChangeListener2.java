/*
 * Forwards user drags on Audio145787's seek bar to the player and the time label.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarChangeListener2
implements SeekBar.OnSeekBarChangeListener
{
	final Audio145787 owner;

	SeekBarChangeListener2(Audio145787 audio1)
	{
		owner = audio1;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
	{
		// Programmatic progress updates, such as those from the update runnable, arrive with flag
		// false and are ignored here, so they cause no seek.
		if(flag && owner.audioService != null)
		{
			// Only a drag on this screen's own playing list seeks; the label is updated either
			// way.
			if(owner.isPlayingThisPlaylist())
				owner.audioService.seekTo(i);
			owner.setCurrentTime(TimeFormatter.format(i));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
