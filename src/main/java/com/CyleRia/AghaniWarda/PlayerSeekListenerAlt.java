/*
 * Acts only on user drags; setProgress calls from the position updater arrive with fromUser false
 * and never seek.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlayerSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio145695 activity;

    PlayerSeekListenerAlt(Audio145695 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The time label follows the thumb on every drag, but the service seeks only while
            // isPlayingCurrentPlaylist returns true.
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {}

    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
