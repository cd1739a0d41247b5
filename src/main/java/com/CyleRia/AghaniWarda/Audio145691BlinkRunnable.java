package com.CyleRia.AghaniWarda;

final class Audio145691BlinkRunnable implements Runnable {
  final Audio145691 audio;

  Audio145691BlinkRunnable(Audio145691 paramAudio145691) {
    audio = paramAudio145691;
  }

  // Switches the current-time view between visible and invisible on each run.
  @Override
  public final void run() {
    if (audio.timeCurrentView != null) {
      // pendingRestart holds the blink phase: 0 (View.VISIBLE) and 4 (View.INVISIBLE) alternate;
      // INVISIBLE keeps layout space.
      if (audio.pendingRestart) {
        audio.timeCurrentView.setVisibility(0);
      } else {
        audio.timeCurrentView.setVisibility(4);
      }
      audio.pendingRestart = !audio.pendingRestart;
    }
  }
}
