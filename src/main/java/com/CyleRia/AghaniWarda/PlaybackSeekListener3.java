/*
 * Acts only on seek-bar moves made by the user while a player is bound. The player seeks only when
 * it is playing this playlist. In every such case, the dragged position is shown as the current
 * time.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

/** Handles progress bar seek changes during playback. */
final class PlaybackSeekListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio145702 owner;

    PlaybackSeekListener3(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && owner.audioService != null) {
            if (owner.isPlayingPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            // The time label follows the thumb even when no seek is made, for example while
            // another playlist is playing.
            owner.setCurrentTimeText(Audio145702.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        // Nothing to do when touch starts
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
