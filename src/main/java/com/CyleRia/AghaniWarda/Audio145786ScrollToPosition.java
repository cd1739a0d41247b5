/*
 * Reads trackInfoScrollY when it runs, not when it is built, so a value changed between posting
 * and running is the one applied.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

/**
 * Scrolls to trackInfoScrollY; the horizontal offset is always reset to 0.
 */
final class Audio145786ScrollToPosition implements Runnable {
  final Audio145786 audio;
  final ScrollView scrollView;

  Audio145786ScrollToPosition(Audio145786 owner, ScrollView view) {
    audio = owner;
    scrollView = view;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
