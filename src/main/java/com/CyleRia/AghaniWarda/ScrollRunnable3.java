package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

// Scroll the track info view to the last known position
final class ScrollRunnable3 implements Runnable {
    final Audio145700 owner;
    final ScrollView view;

    ScrollRunnable3(Audio145700 activity, ScrollView scrollView) {
        owner = activity;
        view = scrollView;
    }

    @Override
    public final void run() {
        // Only the vertical offset is restored; horizontal scroll is always set to 0.
        view.scrollTo(0, owner.trackInfoScrollY);
    }
}
