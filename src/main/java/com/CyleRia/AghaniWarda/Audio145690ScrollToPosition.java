/*
 * Scrolls the given view to the owner's trackInfoScrollY, which is read when the runnable runs,
 * not when it is constructed.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class Audio145690ScrollToPosition implements Runnable {
  final Audio145690 audio;
  final ScrollView scrollView;

  Audio145690ScrollToPosition(Audio145690 owner, ScrollView view) {
    audio = owner;
    scrollView = view;
  }

  @Override
  public final void run() {
    scrollView.scrollTo(0, audio.trackInfoScrollY);
  }
}
