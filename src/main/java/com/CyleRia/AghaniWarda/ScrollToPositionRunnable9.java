/*
 * Scrolls the given ScrollView to owner.infoScrollY, reading that field when run rather than when
 * constructed.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionRunnable9 implements Runnable {
    final Audio145697 owner;
    final ScrollView scrollView;
    ScrollToPositionRunnable9(Audio145697 owner, ScrollView scrollView) {
        this.owner = owner;
        this.scrollView = scrollView;
    }
    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.infoScrollY);
    }
}
