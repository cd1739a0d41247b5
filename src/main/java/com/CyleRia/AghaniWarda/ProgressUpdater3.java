/*
 * Copies the audio service's playback position into the seek bar and the current-time text, then
 * reposts itself every second while playback continues. It does nothing without a service or a
 * seek bar.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdater3 implements Runnable {

    final Audio145685 owner;

    ProgressUpdater3(Audio145685 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        if (owner.audioService == null) {
            return;
        }
        if (owner.seekBar != null) {
            int position = owner.audioService.getPosition();
            // A position of -1 is still passed to setProgress, but the time text shows 0:00
            // instead of a formatted -1.
            if (position != -1) {
                owner.seekBar.setProgress(position);
                owner.setCurrentTime(TimeFormatter.format(position));
            } else {
                owner.seekBar.setProgress(position);
                owner.setCurrentTime("0:00");
            }
            // Reposts progressUpdater one second later only while playing, so updates stop with
            // playback.
            if (owner.audioService.isPlaying()) {
                owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
            }
        }
    }
}
