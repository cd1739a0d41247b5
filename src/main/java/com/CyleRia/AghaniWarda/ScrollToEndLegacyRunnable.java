/*
 * Scrolls the given ScrollView to the owner's trackInfoScrollY with x at 0; the value is read when
 * run executes, not at construction.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToEndLegacyRunnable implements Runnable {
        final Audio145785 owner;
        final ScrollView scrollView;

        ScrollToEndLegacyRunnable(final Audio145785 owner, final ScrollView scrollView) {
            this.owner = owner;
            this.scrollView = scrollView;
        }

        @Override
        public final void run() { scrollView.scrollTo(0, owner.trackInfoScrollY); }
    }
