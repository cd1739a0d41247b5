/*
 * Copies the service's position into the seek bar and time label, then posts
 * activity.positionUpdater one second later while the service is playing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnableAlt implements Runnable {
    final Audio145695 activity;

    ProgressUpdateRunnableAlt(Audio145695 activity) {
        this.activity = activity;
    }

    public final void run() {
        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar != null) {
            int pos = activity.audioService.getPosition();
            if (pos != -1) {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTimeText(TimeFormatter.format(pos));
            } else {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTimeText("0:00");
            }
            if (activity.audioService.isPlaying()) {
                // Not playing means no repost, so the updates stop until something posts the
                // runnable again.
                activity.seekBar.postDelayed(activity.positionUpdater, 1000L);
            }
        }
    }
}
