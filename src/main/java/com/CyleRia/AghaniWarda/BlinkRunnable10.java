/*
 * Flips the current-time view between visible and invisible on each run, using the owner's
 * blinkVisible flag as the shared state, so successive runs alternate.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

/** Toggles the visibility of the current-time view. */
final class BlinkRunnable10 implements Runnable {
    final Audio145702 owner;

    BlinkRunnable10(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        // With no time view, nothing happens and blinkVisible keeps its value.
        if (owner.currentTimeView == null) return;
        if (owner.blinkVisible) {
            owner.currentTimeView.setVisibility(View.VISIBLE);
        } else {
            owner.currentTimeView.setVisibility(View.INVISIBLE);
        }
        owner.blinkVisible = !owner.blinkVisible;
    }
}
