/*
 * Repeats a given step every 500 ms on a main-looper Handler until stopped. start schedules tick
 * one interval ahead, and tick runs the step and then reposts itself. Removing callbacks first
 * keeps exactly one chain pending.
 */
package com.CyleRia.AghaniWarda;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's blink step every half second on the main thread while started, so the
 * current time blinks while playback is paused. The step touches views, hence the main thread.
 */
class ProgressTimer {
    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blinkStep;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            blinkStep.run();
            // Reposting after the step makes each period 500 ms plus the time the step takes.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    ProgressTimer(Runnable blinkStep) {
        this.blinkStep = blinkStep;
    }

    /** Starts blinking; a second start restarts it rather than adding another run. */
    void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
    }

    /** Stops blinking; the caller shows the time again. */
    void stop() {
        handler.removeCallbacks(tick);
    }
}
