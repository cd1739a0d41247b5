/*
 * Toggles the activity's current-time label on each run: it applies blinkVisible and then flips
 * it, so repeated runs alternate between visible and invisible. A null currentTimeView leaves the
 * flag unchanged.
 */
package com.CyleRia.AghaniWarda;

import android.view.View;

final class BlinkVisibilityRunnable implements Runnable {
    final Audio145684 activity;

    BlinkVisibilityRunnable(Audio145684 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
