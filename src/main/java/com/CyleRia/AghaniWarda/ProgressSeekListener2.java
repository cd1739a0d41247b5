/*
 * Seeks the player and updates the time text only for seek bar changes made by the user while
 * audio has a player service. The seek is skipped when another playlist is playing, but the text
 * still follows the thumb.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {
	ProgressSeekListener2(Audio145699 audio) {
		super();
		this.audio = audio;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (audio.audioService != null) {
				if (audio.isPlayingThisPlaylist())
					audio.audioService.seekTo(progress);
				String timeText = TimeFormatter.format(progress);
				audio.setCurrentTime(timeText);
			}
		}
	}

	public void onStartTrackingTouch(SeekBar seekbar) {}

	public void onStopTrackingTouch(SeekBar seekbar) {}

	private final Audio145699 audio;
}
