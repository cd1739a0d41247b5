/*
 * Maps user drags of the Audio145684 seek bar to playback. With a bound service, it seeks only if
 * isPlayingPlaylist is true, yet it always updates the current-time text.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio145684 activity;

    ProgressSeekListener(Audio145684 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made by code, such as the periodic setProgress, carry fromUser false and are
        // skipped here.
        if (fromUser) {
            AudioService currentService = this.activity.audioService;
            if (currentService != null) {
                boolean playingThis = this.activity.isPlayingPlaylist();
                if (playingThis) {
                    AudioService audioService = this.activity.audioService;
                    audioService.seekTo(progress);
                }
                String time = TimeFormatter.format(progress);
                this.activity.setCurrentTime(time);
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
