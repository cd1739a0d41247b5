/*
 * Turns user drags on the seek bar into seeks on the audio service; changes made by code, where
 * fromUser is false, are ignored, and touch start and stop do nothing.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener11 implements SeekBar.OnSeekBarChangeListener {

    final Audio145706 player;

    SeekBarListener11(Audio145706 player) {
        this.player = player;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player.audioService != null) {
            // Seeks only while isPlaylistPlaying() is true, but the time label follows the drag
            // either way.
            if (player.isPlaylistPlaying()) {
                player.audioService.seekTo(progress);
            }
            player.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
