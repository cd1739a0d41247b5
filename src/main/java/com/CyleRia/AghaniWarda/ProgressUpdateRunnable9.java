/*
 * Copies the audio service position onto the seek bar and current-time label of Audio145684,
 * re-posting progressRunnable every 1000 ms while playing. Once playback stops, no new post is
 * made.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable9 implements Runnable {
    final Audio145684 activity;

    ProgressUpdateRunnable9(Audio145684 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 shows the label as 0:00 instead of formatting it.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000L);
                }
            }
        }
    }
}
