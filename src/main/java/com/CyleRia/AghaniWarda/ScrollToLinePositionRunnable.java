package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

/**
 * Scroll helper for the track info ScrollView.
 * Scrolls to an absolute scroll position (0, trackInfoScrollY).
 */
final class ScrollToLinePositionRunnable implements Runnable {
    final Audio145621 owner;
    final ScrollView view;

    ScrollToLinePositionRunnable(Audio145621 audio, ScrollView view) {
        this.owner = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // trackInfoScrollY is read when this runs, not when it is built, so the latest saved
        // offset is used.
        view.scrollTo(0, owner.trackInfoScrollY);
    }
}
