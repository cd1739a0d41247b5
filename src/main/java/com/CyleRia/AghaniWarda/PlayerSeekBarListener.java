/*
 * Seeks the player when the user drags the seek bar; programmatic setProgress calls arrive with
 * fromUser false and are ignored. The service seeks only while it plays this screen's playlist,
 * but the time label follows the drag either way.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio145789 audio;

    PlayerSeekBarListener(Audio145789 audio) {
        this.audio = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingCurrentPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
