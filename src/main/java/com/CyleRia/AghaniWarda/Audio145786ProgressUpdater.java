package com.CyleRia.AghaniWarda;

final class Audio145691ProgressUpdater implements Runnable {
  final Audio145691 audio;

  Audio145691ProgressUpdater(Audio145691 paramAudio145691) {
    audio = paramAudio145691;
  }

  @Override
  public final void run() {
    // Does nothing until the playback service is bound.
    if (audio.audioService != null) {
      if (audio.seekBar == null) {
        Audio145691.access$4000();
      } else {
        int i = audio.audioService.getPosition();
        // -1 still reaches the seek bar, but the label shows "0:00" rather than a formatted -1.
        if (i != -1) {
          audio.seekBar.setProgress(i);
          audio.setTimeCurrent(Audio145691.access$3000(i));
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
