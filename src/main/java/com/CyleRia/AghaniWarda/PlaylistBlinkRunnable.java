package com.CyleRia.AghaniWarda;

import android.view.View;

/**
 * Each run flips the current-time label between VISIBLE (0) and INVISIBLE (4), so repeated runs
 * make it blink. blinkVisible holds the next phase.
 */
final class PlaylistBlinkRunnable implements Runnable {
    final Audio145779 activity;
    PlaylistBlinkRunnable(Audio145779 audioActivity) { activity = audioActivity; }
    @Override
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            boolean flag = activity.blinkVisible ? false : true;
            activity.blinkVisible = flag;
        }
    }
}
