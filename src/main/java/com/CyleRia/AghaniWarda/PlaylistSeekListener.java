/*
 * Turns user drags on the Audio145779 seek bar into seeks on the player service and keeps the
 * current-time label matching the drag.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlaylistSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio145779 activity;

    PlaylistSeekListener(Audio145779 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && activity.audioService != null) {
            // The service seeks only when it plays this screen's playlist; the label is updated
            // either way. Changes made by code (fromUser false) are ignored.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
