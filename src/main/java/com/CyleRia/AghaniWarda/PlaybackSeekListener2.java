/*
 * Acts only on seek bar changes made by the user, and only while audio has a player service;
 * progress set by code is ignored.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlaybackSeekListener2 implements android.widget.SeekBar.OnSeekBarChangeListener {
	PlaybackSeekListener2(Audio145700 audio) {
		super();
		this.audio = audio;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && audio.audioService != null) {
			if (audio.isPlayingThisPlaylist())
				audio.audioService.seekTo(progress);
			// The time label follows the thumb even while another playlist is playing, in which
			// case no seek is sent to the service.
			String timeText = TimeFormatter.format(progress);
			audio.setCurrentTimeText(timeText);
		}
	}

	public void onStartTrackingTouch(SeekBar seekbar) {}

	public void onStopTrackingTouch(SeekBar seekbar) {}

	private final Audio145700 audio;
}
