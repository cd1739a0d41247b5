package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio145789 audio;

    BlinkRunnable2(Audio145789 audio) {
        this.audio = audio;
    }

    // Toggles the current time's visibility so that it blinks
    public final void run() {
        boolean next = false;
        // blinkVisible holds the blink phase: true shows the time, and false hides it with
        // INVISIBLE so the layout keeps its space. The phase then flips.
        if (this.audio.timeCurrent != null) {
            if (this.audio.blinkVisible) {
                this.audio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
                this.audio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            if (!this.audio.blinkVisible) {
                next = true;
            }
            this.audio.blinkVisible = next;
        }
    }
}
