package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

/**
 * Scrolls to trackInfoScrollY; the horizontal offset is always reset to 0.
 */
final class Audio145786ScrollToPosition implements Runnable {
  final Audio145786 audio;
  final ScrollView scrollView;

  Audio145786ScrollToPosition(Audio145786 paramAudio145786, ScrollView paramScrollView) {
    audio = paramAudio145786;
    scrollView = paramScrollView;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
