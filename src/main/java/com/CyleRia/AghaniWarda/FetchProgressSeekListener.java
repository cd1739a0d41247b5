/*
 * Turns seek-bar drags on Audio145685 into seeks. Only user changes act, the service seeks only
 * when isPlayingThisPlaylist holds, and the current-time label follows the thumb either way.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class FetchProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio145685 activity;

    FetchProgressSeekListener(Audio145685 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false and are ignored, so progress
        // updates posted from code never seek.
        if (fromUser) {
            AudioService currentService = this.activity.audioService;
            if (currentService != null) {
                boolean playingThis = this.activity.isPlayingThisPlaylist();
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
