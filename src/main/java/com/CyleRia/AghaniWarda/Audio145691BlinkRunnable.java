/*
 * Does the same blink as Audio145690BlinkRunnable, but keeps the visibility state in the owner's
 * pendingRestart field.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class Audio145691BlinkRunnable implements Runnable {
  final Audio145691 audio;

  Audio145691BlinkRunnable(Audio145691 owner) {
    audio = owner;
  }

  // Switches the current-time view between visible and invisible on each run.
  @Override
  public final void run() {
    if (audio.timeCurrentView != null) {
      if (audio.pendingRestart) {
        audio.timeCurrentView.setVisibility(View.VISIBLE);
      } else {
        audio.timeCurrentView.setVisibility(View.INVISIBLE);
      }
      // pendingRestart flips on every run, so any other code reading it sees it change with each
      // blink. A null view leaves it unchanged.
      audio.pendingRestart = !audio.pendingRestart;
    }
  }
}
