/*
 * Seeks the audio service and updates the current time text when the user drags the seek bar. The
 * touch start and stop callbacks do nothing.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

/**
 * Seek bar change listener - updates current time as user drags.
 */
final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio145704 activity;
	
	SeekBarListener10(Audio145704 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void onProgressChanged(
			SeekBar seekBar, int progress, boolean fromUser) {
		
		// Progress that code sets with setProgress arrives with fromUser false, so it never causes
		// a seek.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			// The time text follows the drag even when no seek happens because the playlist is not
			// playing.
			activity.setCurrentTimeText(
					TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
