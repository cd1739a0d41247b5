/*
 * Self-rescheduling tick for Audio145786. Each run copies the service's playback position into the
 * seek bar and the current-time label. While playing, it posts the activity's progressUpdater
 * again one second later.
 */
package com.CyleRia.AghaniWarda;

final class Audio145786ProgressUpdater implements Runnable {
  final Audio145786 audio;

  Audio145786ProgressUpdater(Audio145786 owner) {
    audio = owner;
  }

  @Override
  public final void run() {
    // Does nothing until the playback service is bound.
    if (audio.audioService != null) {
      // Without a seek bar, nothing is updated or reposted, so the tick loop ends until it is
      // posted again.
      if (audio.seekBar != null) {
        int i = audio.audioService.getPosition();
        // -1 still reaches the seek bar, but the label shows "0:00" rather than a formatted -1.
        if (i != -1) {
          audio.seekBar.setProgress(i);
          audio.setCurrentTime(TimeFormatter.format(i));
        } else {
          audio.seekBar.setProgress(i);
          audio.setCurrentTime("0:00");
        }
        // Keep refreshing once a second while playback runs.
        if (audio.audioService.isPlaying()) {
          audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        }
      }
    }
  }
}
