/*
 * Scrolls the given ScrollView to the vertical offset saved in the screen's scrollY, with x at 0;
 * the offset is read when run executes.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollRestoreRunnable implements Runnable {
    final Audio145789 audio;
    final ScrollView scrollView;

    ScrollRestoreRunnable(Audio145789 audio, ScrollView scrollView) {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.audio.scrollY);
    }
}
