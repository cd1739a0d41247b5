/*
 * Scrolls the given ScrollView to the owner's saved trackInfoScrollY and keeps the horizontal
 * offset at 0.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToTaskCopy implements Runnable {
    final Audio145777 owner;

    final ScrollView scrollView;

    ScrollToTaskCopy(Audio145777 o, ScrollView t) {
      owner = o;
      scrollView = t;
    }

    public final void run() {
      scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
  }
