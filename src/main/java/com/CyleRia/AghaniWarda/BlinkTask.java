package com.CyleRia.AghaniWarda;

import android.view.View;

  final class BlinkTask implements Runnable {
    final Audio145777 owner;

    BlinkTask(Audio145777 o) {
      owner = o;
    }

    /**
     * Each run toggles the time view's visibility, using blinkVisible as the phase. A null
     * view skips the toggle.
     */
    public final void run() {
      if (null != owner.timeCurrentView) {
        if (owner.blinkVisible) {
          owner.timeCurrentView.setVisibility(View.VISIBLE);
        } else {
          owner.timeCurrentView.setVisibility(View.INVISIBLE);
        }
        owner.blinkVisible = !owner.blinkVisible;
      }
    }
  }
