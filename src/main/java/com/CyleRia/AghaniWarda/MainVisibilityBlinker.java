package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Blinks the current-time view. Each run shows it if blinkVisible was true, hides it
 * otherwise, then flips the flag.
 */
final class MainVisibilityBlinker implements Runnable {
    final Audio145697 owner;
    MainVisibilityBlinker(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        if (owner.timeCurrentView != null) {
            if (owner.blinkVisible) {
                owner.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                owner.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            owner.blinkVisible = owner.blinkVisible ? false : true;
        }
    }
}
