package com.CyleRia.AghaniWarda;

import android.view.View;

final class VisibilityToggleRunnable implements Runnable {
    final Audio145616 activity;

    VisibilityToggleRunnable(Audio145616 activity) {
        this.activity = activity;
    }

    /**
     * Each call alternates visibility: a true blinkVisible shows the view, then the flag is
     * inverted for the next call.
     */
    public final void run() {
        if (activity.currentTimeView != null) {
            if (activity.blinkVisible) {
                activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
