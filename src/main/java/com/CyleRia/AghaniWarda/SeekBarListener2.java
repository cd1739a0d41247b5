/*
 * Handles only seek bar changes made by the user. The service seeks only when it is playing this
 * activity's playlist, but the time label always follows the thumb.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio145629 audio;

	SeekBarListener2(final Audio145629 m) { audio = m; }

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// setProgress calls from the progress updater arrive with fromUser false, so they never
		// trigger a seek back into the service.
		if (fromUser && audio.audioService != null) {
			if (audio.isServicePlayingPlaylist()) {
				audio.audioService.seekTo(progress);
			}
			audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) { /* Do nothing */ }
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) { /* Do nothing */ }
}
