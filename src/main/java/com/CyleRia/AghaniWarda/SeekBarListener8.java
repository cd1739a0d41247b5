/*
 * Handles seek-bar changes for Audio145698; only onProgressChanged does any work.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
    final Audio145698 owner;
    SeekBarListener8(Audio145698 owner) {
        this.owner = owner;
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes not made by the user, such as setProgress from the progress updater, are
        // ignored. When isPlayingPlaylist() is false, the label still updates but the player is
        // not seeked.
        if (fromUser && owner.audioService != null) {
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            owner.setTimeCurrent(TimeFormatter.format(progress));
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
}
