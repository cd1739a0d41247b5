/*
 * Flips the current-time view between visible and invisible on each run, using the owner's
 * blinkVisible flag as the shared state, so successive runs alternate.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

/** Blinks the current time display on and off. */
final class BlinkRunnableAlt2 implements Runnable {
    final Audio145703 owner;

    BlinkRunnableAlt2(Audio145703 audio) {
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
