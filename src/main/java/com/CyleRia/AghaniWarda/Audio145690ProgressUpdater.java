/*
 * Copies the playback position to the owner's seek bar and time label, then posts the owner's
 * progressRunnable again one second later while playback continues.
 */
package com.CyleRia.AghaniWarda;

final class Audio145690ProgressUpdater implements Runnable {
  final Audio145690 audio;

  Audio145690ProgressUpdater(Audio145690 owner) {
    audio = owner;
  }

  @Override
  public final void run() {
    // With no service or no seek bar nothing is posted again, so the once-a-second chain stops
    // here.
    if (audio.audioService != null) {
      if (audio.seekBar != null) {
        int i = audio.audioService.getPosition();
        // A position of -1 is passed to the seek bar as is, but the label shows 0:00 instead of a
        // formatted time.
        if (i != -1) {
          audio.seekBar.setProgress(i);
          audio.setTimeCurrent(TimeFormatter.format(i));
        } else {
          audio.seekBar.setProgress(i);
          audio.setTimeCurrent("0:00");
        }
        // Keep refreshing once a second while playback runs.
        if (audio.audioService.isPlaying()) {
          audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
        }
      }
    }
  }
}
