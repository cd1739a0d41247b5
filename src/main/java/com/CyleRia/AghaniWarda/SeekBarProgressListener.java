/*
 * Seek bar listener that acts only on user drags while a service exists. It seeks through
 * a(progress) only when isPlayingCurrentPlaylist is true. It updates the time text on every such
 * drag.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
	final Audio145775 owner;

	SeekBarProgressListener (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && owner.audioService != null) {
			if (owner.isPlayingCurrentPlaylist()) {
				owner.audioService.a (progress);
			}

			// The text updates even when no seek happens. For example, dragging to 65000 shows
			// formatTime(65000) while another playlist plays.
			owner.setCurrentTime (Audio145775.formatTime (progress));
		}
	}

	@Override
	public final void onStartTrackingTouch (SeekBar seekBar) {
		// empty
	}

	@Override
	public final void onStopTrackingTouch (SeekBar seekBar) {
		// empty
	}
}
