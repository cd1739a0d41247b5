/*
 * Scrolls the given ScrollView vertically to the owner's scrollY, x fixed at 0; scrollY is read
 * when run executes.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToEndRunnable implements Runnable {
        final Audio145784 owner;
        final ScrollView scrollView;

        ScrollToEndRunnable(final Audio145784 owner, final ScrollView scrollView) {
            this.owner = owner;
            this.scrollView = scrollView;
        }

        @Override
        public final void run() { scrollView.scrollTo(0, owner.scrollY); }
    }
