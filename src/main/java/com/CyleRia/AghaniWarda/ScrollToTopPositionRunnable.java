package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

/**  Restores the saved scroll position of the track info view. */
final class ScrollToTopPositionRunnable implements Runnable {
    final Audio145702 owner;
    final ScrollView view;

    ScrollToTopPositionRunnable(Audio145702 audio, ScrollView view) {
        this.owner = audio;
        this.view = view;
    }

    @Override
    public final void run() {
        // Scrolls to the saved trackInfoScrollY as read at run time, which need not be 0.
        view.scrollTo(0, owner.trackInfoScrollY);
    }
}
