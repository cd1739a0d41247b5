/*
 * When run, scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, which is read
 * at run time rather than when the runnable is built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    final Audio145778 activity;
    final ScrollView scrollView;

    ScrollToRunnable(Audio145778 audioActivity, ScrollView view) {
        activity = audioActivity;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
