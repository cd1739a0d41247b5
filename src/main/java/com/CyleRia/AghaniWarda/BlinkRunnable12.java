/*
 * Each run flips timeCurrentView between visible and invisible and inverts blinkVisible, so
 * repeated runs make the view blink; with no view, nothing changes.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

    final class BlinkRunnable12 implements Runnable {

        final Audio145706 player;

        BlinkRunnable12(Audio145706 player) {
            this.player = player;
        }

        @Override
        public void run() {
            if (player.timeCurrentView != null) {
                player.timeCurrentView.setVisibility(player.blinkVisible ? View.VISIBLE : View.INVISIBLE);
                player.blinkVisible = !player.blinkVisible;
            }
        }
    }
