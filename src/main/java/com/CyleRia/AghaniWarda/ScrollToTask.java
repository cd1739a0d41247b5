/*
 * Scrolls the given ScrollView to the owner's saved trackInfoScrollY and keeps the horizontal
 * offset at 0.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToTask implements Runnable {
    final Audio145776 owner;

    final ScrollView scrollView;

    ScrollToTask(Audio145776 o, ScrollView t) {
      owner = o;
      scrollView = t;
    }

    public final void run() {
      scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
  }
