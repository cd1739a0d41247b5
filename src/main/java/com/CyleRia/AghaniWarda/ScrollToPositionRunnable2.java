/*
 * Scrolls the given ScrollView to the vertical offset in Audio145793's trackInfoScrollY, with
 * horizontal offset 0. The field is read when the runnable runs, not when it is built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2
    implements Runnable {
    final Audio145793 audioActivity;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Audio145793 activity, ScrollView view)
    {
        audioActivity = activity;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audioActivity.trackInfoScrollY);
    }
}
