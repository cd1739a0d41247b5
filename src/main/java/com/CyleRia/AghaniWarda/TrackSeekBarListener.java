/*
 * Seeks when the user drags the seek bar; changes made in code are ignored. The service seeks only
 * while isPlayingPlaylist holds, but the current-time text follows the drag either way.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class TrackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio145790 audio;

    TrackSeekBarListener(Audio145790 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
