/*
 * Acts only on seek-bar moves made by the user while a player is bound. The player seeks only when
 * it is playing this playlist. In every such case, the dragged position is shown as the current
 * time.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

/** Handles seek events on the playback progress bar. */
final class PlaybackSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio145703 owner;

    PlaybackSeekListenerAlt(Audio145703 audio) {
        this.owner = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && owner.audioService != null) {
            if (owner.isPlayingThisPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            // The label updates even when no seek happens, so it follows the drag.
            owner.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
