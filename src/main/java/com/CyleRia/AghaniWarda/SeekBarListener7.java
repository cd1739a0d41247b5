/*
 * Handles seek-bar drags for Audio145697 screens, with no-op start-tracking and stop-tracking
 * callbacks.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

/**
 * Seeks the service when the user drags the bar; the time label follows the thumb.
 */
final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {
    final Audio145697 owner;
    SeekBarListener7(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act; the service seeks only while it plays this playlist.
        if (fromUser && owner.audioService != null) {
            // When another playlist is playing, a drag moves only the label and never the
            // playback.
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            // progress is in the units the bar was filled with, and it is formatted directly for
            // the label.
            owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
