/*
 * Converts user drags on the seek bar into service seeks and current time updates for the owner.
 */
package com.CyleRia.AghaniWarda;

final class SecondarySeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {
	SecondarySeekBarListener(Audio145793 owner) {
		audio = owner;
	}

	@Override
	public final void onProgressChanged(android.widget.SeekBar bar, int progress, boolean fromUser) {
		// Changes made by code are ignored. If the owner isn't playing its playlist, only the time
		// text follows the drag.
		if (fromUser && null != audio.audioService) {
			if (audio.isPlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(android.widget.SeekBar bar) {
	}

	@Override
	public final void onStopTrackingTouch(android.widget.SeekBar bar) {
	}

	final Audio145793 audio;
}
