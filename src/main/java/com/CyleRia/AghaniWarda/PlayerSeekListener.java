/*
 * Acts only on user drags; setProgress calls from the progress runnable arrive with fromUser false
 * and never seek.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio145616 activity;

    PlayerSeekListener(Audio145616 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The time label follows the thumb on every drag, but the service seeks only while
            // isPlaylistPlaying returns true.
            if (activity.isPlaylistPlaying()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {}

    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
