/*
 * Sends the user's seek bar drags to the player, moving playback only when the activity allows
 * seeking.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class Audio145715SeekBarListener
	implements android.widget.SeekBar.OnSeekBarChangeListener
{
	Audio145715SeekBarListener(Audio145715 audio)
	{
		activity = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekbar, int i, boolean fromUser)
	{
		// Changes made by code are ignored, as are drags while no player is bound.
		if(fromUser && activity.audioService != null)
		{
			if(activity.canSeek())
				activity.audioService.seekTo(i);
			// The position text follows the drag even when seeking is not allowed.
			activity.setPositionText(Audio145715.access$3000(i));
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

	final Audio145715 activity;
}
