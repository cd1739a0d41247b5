/*
 * Turns user drags on the seek bar into seeks on Audio145690's playback service.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlayerSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

	private final Audio145690 audio;

	PlayerSeekBarChangeListener(Audio145690 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Calls to setProgress from code arrive with fromUser false and are skipped. Without a
		// service, nothing happens.
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingThisPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			// The label follows the thumb even when no seek is made.
			audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// NOP
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// NOP
		
	}
}
