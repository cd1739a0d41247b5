/*
 * Turns user drags on the seek bar into seeks and time-text updates, and ignores progress changes
 * made by code.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {

    final Audio145686 owner;

    SeekBarListener4(Audio145686 activity) {
        owner = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by code through setProgress arrives with fromUser false, so updates from
        // the progress updater never feed back into seekTo.
        if (!fromUser) {
            return;
        }
        if (owner.audioService != null) {
            // The seek reaches the service only when it plays this activity's playlist, while the
            // time text follows the thumb either way.
            if (owner.isPlayingThisPlaylist()) {
                owner.audioService.seekTo(progress);
            }
            owner.setCurrentTime(Audio145686.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
