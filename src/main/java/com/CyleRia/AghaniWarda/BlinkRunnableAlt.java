package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Toggles the current-time view each run; blinkVisible holds the visibility to apply next.
 */
final class BlinkRunnableAlt implements Runnable {

    final Audio145686 owner;

    BlinkRunnableAlt(Audio145686 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        // Without a time view, the flag is left unchanged.
        if (owner.timeCurrentView != null) {
            if (owner.blinkVisible) {
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
