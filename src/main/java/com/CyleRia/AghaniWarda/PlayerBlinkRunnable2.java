package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Each run flips the current-time label between VISIBLE (0) and INVISIBLE (4), so repeated runs
 * make it blink. blinkVisible holds the next phase.
 */
final class PlayerBlinkRunnable2 implements Runnable {
    final Audio145778 activity;

    PlayerBlinkRunnable2(Audio145778 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void run() {
        if (activity.timeCurrentView != null) {
            if (activity.blinkVisible) {
                activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            boolean flag = false;
            if (!activity.blinkVisible) {
                flag = true;
            }
            activity.blinkVisible = flag;
        }
    }
}
