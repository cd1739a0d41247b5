package com.CyleRia.AghaniWarda;

import android.view.View;

final class VisibilityToggleRunnableAlt implements Runnable {
    final Audio145695 activity;

    VisibilityToggleRunnableAlt(Audio145695 activity) {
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
