/*
 * Scrolls the given scroll view to the activity's saved vertical offset trackInfoScrollY, with the
 * horizontal offset fixed at 0.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5 implements Runnable {
    final Audio145616 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable5(Audio145616 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
