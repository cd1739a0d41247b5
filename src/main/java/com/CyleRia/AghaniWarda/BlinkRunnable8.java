package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Toggles the current-time view each run; blinkVisible holds the visibility to apply next.
 */
final class BlinkRunnable8 implements Runnable {

    final Audio145685 owner;

    BlinkRunnable8(Audio145685 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        // Without a time view, the flag is left unchanged.
        if (owner.currentTimeView != null) {
            if (owner.blinkVisible) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
