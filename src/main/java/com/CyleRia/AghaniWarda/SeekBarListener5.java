package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener5 implements
		SeekBar.OnSeekBarChangeListener {
	final AudioActivityB activity;
	SeekBarListener5(AudioActivityB activity) {
		this.activity = activity;
		}

		public final void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags act here. A seek happens only while this playlist is playing, but
			// the time label updates either way.
			if (fromUser && activity.audioService != null) {
				if (activity.isPlayingThisPlaylist()) {
					activity.audioService.seekTo(progress);
					}

				activity.setCurrentTime(AudioActivityB.access$3000(progress));
				}
			}

		public final void onStartTrackingTouch(SeekBar arg0) {

			}

		public final void onStopTrackingTouch(SeekBar arg0) {
			}
	}
