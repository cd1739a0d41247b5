/*
 * Turns user drags on the seek bar into seeks on Audio145688's playback service and keeps its time
 * label in step.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlayerSeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
	
	private final Audio145688 audio;

	PlayerSeekBarListener3(Audio145688 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by code, or a missing service, is ignored.
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			// The label updates even when another playlist plays and no seek is sent.
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
