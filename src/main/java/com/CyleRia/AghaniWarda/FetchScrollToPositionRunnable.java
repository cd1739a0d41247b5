/*
 * Scrolls the captured ScrollView to Audio145684.trackInfoScrollY with x at 0. The offset is read
 * when run executes, not when the object is constructed.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class FetchScrollToPositionRunnable implements Runnable {
    final Audio145684 activity;
    final ScrollView view;

    FetchScrollToPositionRunnable(Audio145684 activity, ScrollView scrollView) {
        this.activity = activity;
        this.view = scrollView;
    }

    public final void run() {
        this.view.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
