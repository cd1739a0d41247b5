/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with x held at 0; the offset is
 * read when run, not when created.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {

    final Audio145685 owner;
    final ScrollView view;

    ScrollToPosition(Audio145685 activity, ScrollView shortFormItem) {
        owner = activity;
        view = shortFormItem;
    }

    @Override
    public final void run() {
        view.scrollTo(0, owner.trackInfoScrollY);
    }
}
