/*
 * Sets the Audio145779 seek bar and current-time label from the player service's position. While
 * the service reports playing, it posts progressUpdater again after one second.
 */
package com.CyleRia.AghaniWarda;

final class PlaylistProgressRunnable implements Runnable {
    final Audio145779 activity;
    PlaylistProgressRunnable(Audio145779 audioActivity) { activity = audioActivity; }
    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int pos = activity.audioService.getPosition();
                // A position of -1 is shown as 0:00 rather than formatted; any other value goes
                // through TimeFormatter.
                if (pos != -1) {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                } else {
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
                }
            }
        }
    }
}
