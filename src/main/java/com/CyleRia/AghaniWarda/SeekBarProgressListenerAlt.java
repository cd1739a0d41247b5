/*
 * Seek bar listener that acts only on user drags while a service exists. It calls seekTo only when
 * isPlayingCurrentPlaylist is true. It updates the time text on every such drag.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarProgressListenerAlt implements SeekBar.OnSeekBarChangeListener {
	final Audio145776 owner;

	SeekBarProgressListenerAlt (Audio145776 owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && owner.audioService != null) {
			if (owner.isPlayingCurrentPlaylist()) {
				owner.audioService.seekTo(progress);
			}

			// The text updates even without a seek. For example, dragging to 65000 shows
			// TimeFormatter.format(65000) while another playlist plays.
			owner.setCurrentTimeText (TimeFormatter.format (progress));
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
