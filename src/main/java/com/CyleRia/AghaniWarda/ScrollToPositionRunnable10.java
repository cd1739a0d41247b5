/*
 * Scrolls the given ScrollView to x 0 and to player.trackInfoScrollY, reading that value when run,
 * not when constructed.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class ScrollToPositionRunnable10 implements Runnable {

    final Audio145704 player;

    final ScrollView view;

    ScrollToPositionRunnable10(Audio145704 player, ScrollView view) {
        this.player = player;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, player.trackInfoScrollY);
    }
}
