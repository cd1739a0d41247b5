/*
 * Handles the user dragging the seek bar, while touch start and touch stop do nothing.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener5 implements
		SeekBar.OnSeekBarChangeListener {
	final Audio145622 activity;
	SeekBarListener5(Audio145622 activity) {
		this.activity = activity;
		}

		public final void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress changes made by code are ignored. During a drag, the time text follows the
			// bar even when no seek is sent, but only if a service is bound.
			if (fromUser && activity.audioService != null) {
				if (activity.isPlayingFromPlaylist()) {
					activity.audioService.seekTo(progress);
					}

				activity.setCurrentTime(TimeFormatter.format(progress));
				}
			}

		public final void onStartTrackingTouch(SeekBar arg0) {

			}

		public final void onStopTrackingTouch(SeekBar arg0) {
			}
	}
