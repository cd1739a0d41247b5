/*
 * Copies the playback position into the seek bar and the current-time text. While playing, it
 * reposts the owner's progressUpdater on the seek bar, so it repeats every second.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateTask3 implements Runnable {
    final Audio145777 owner;

    ProgressUpdateTask3(Audio145777 o) {
      owner = o;
    }

    public final void run() {
      if (null != owner.audioService) {
        if (null != owner.seekBar) {
          int playPosition = owner.audioService.getPosition();
          // A position of -1 is still passed to setProgress, but the time text shows 0:00.
          if (playPosition != -1) {
            owner.seekBar.setProgress(playPosition);
            owner.setTimeCurrent(TimeFormatter.format(playPosition));
          } else {
            owner.seekBar.setProgress(playPosition);
            owner.setTimeCurrent("0:00");
          }

          if (owner.audioService.isPlaying()) {
            owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
          }
        }
      }
    }
  }
