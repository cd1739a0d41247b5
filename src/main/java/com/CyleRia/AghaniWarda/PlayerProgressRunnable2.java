/*
 * Sets the Audio145778 seek bar and current-time label from the player service's position. It
 * posts positionUpdater again one second later, but only while the service reports playing.
 */
package com.CyleRia.AghaniWarda;

final class PlayerProgressRunnable2 implements Runnable {
    final Audio145778 activity;

    PlayerProgressRunnable2(Audio145778 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than being formatted. Any other value
                // goes through TimeFormatter.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setTimeCurrent("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
                }
            }
        }
    }
}
