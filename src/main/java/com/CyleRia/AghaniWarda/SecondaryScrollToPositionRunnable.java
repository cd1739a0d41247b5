/*
 * Scrolls the given ScrollView to x 0 and the Audio145706 player's trackInfoScrollY, using the
 * value current when run, not when built.
 */
package com.CyleRia.AghaniWarda;

import android.widget.ScrollView;

final class SecondaryScrollToPositionRunnable implements Runnable {

    final Audio145706 player;

    final ScrollView view;

    SecondaryScrollToPositionRunnable(Audio145706 player, ScrollView view) {
        this.player = player;
        this.view = view;
    }

    @Override
    public void run() {
        view.scrollTo(0, player.trackInfoScrollY);
    }
}
