package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Blinks the current-time view. It shows the view while blinkVisible (the blink phase) was true, hides it otherwise,
 * then flips the flag.
 */
final class SecondaryVisibilityBlinker implements Runnable {
    final Audio145698 owner;
    SecondaryVisibilityBlinker(Audio145698 owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        if (owner.timeCurrent != null) {
            if (owner.blinkVisible) {
                owner.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                owner.timeCurrent.setVisibility(View.INVISIBLE);
            }
            owner.blinkVisible = owner.blinkVisible ? false : true;
        }
    }
}
