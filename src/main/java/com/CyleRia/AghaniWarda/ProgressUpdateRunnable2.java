/*
 * Copies the service's playback position into the seek bar and the time label. While the service
 * is playing, it reposts the screen's progressUpdater after 1000 ms, so the loop ends once
 * playback stops.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio145789 audio;

    ProgressUpdateRunnable2(Audio145789 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (this.audio.audioService != null) {
            int position;
            if (this.audio.seekBar != null) {
                position = this.audio.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // instead of a formatted -1.
                if (position != -1) {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    this.audio.seekBar.setProgress(position);
                    this.audio.setTimeCurrent("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
                }
            }
        }
    }
}
