package com.CyleRia.AghaniWarda;

final class BlinkVisibilityRunnable implements Runnable {
    final Audio145684 activity;

    BlinkVisibilityRunnable(Audio145684 activity) {
        this.activity = activity;
    }

    /**
     * Each run does one toggle and does not repost itself. VISIBLE (0) alternates with INVISIBLE
     * (4), which keeps the view's layout space.
     */
    public final void run() {
        // Without a view the flag is not flipped either.
        if (this.activity.currentTimeView != null) {
            if (this.activity.finished) {
                this.activity.currentTimeView.setVisibility(0);
            } else {
                this.activity.currentTimeView.setVisibility(4);
            }
            this.activity.finished = !this.activity.finished;
        }
    }
}
