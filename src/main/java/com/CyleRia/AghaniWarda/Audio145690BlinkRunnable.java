/*
 * Flips the owner's current-time view between shown and hidden, one step per run, so posting it
 * repeatedly makes the view blink.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class Audio145690BlinkRunnable implements Runnable {
  final Audio145690 audio;

  Audio145690BlinkRunnable(Audio145690 owner) {
    audio = owner;
  }

  // Switches the current-time view between visible and invisible on each run.
  @Override
  public final void run() {
    if (audio.timeCurrentView != null) {
      if (audio.blinkVisible) {
        audio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // blinkVisible holds the state the next run will apply, not the one now shown. A null view
      // leaves the flag unchanged.
      audio.blinkVisible = !audio.blinkVisible;
    }
  }
}
