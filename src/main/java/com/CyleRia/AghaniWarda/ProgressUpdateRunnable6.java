/*
 * Copies the service's position into the seek bar and time label, then posts
 * activity.progressRunnable one second later while the service is playing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable6 implements Runnable {
    final Audio145616 activity;

    ProgressUpdateRunnable6(Audio145616 activity) {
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
                activity.setCurrentTime(TimeFormatter.format(pos));
            } else {
                activity.seekBar.setProgress(pos);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                // Not playing means no repost, so the updates stop until something posts the
                // runnable again.
                activity.seekBar.postDelayed(activity.progressRunnable, 1000L);
            }
        }
    }
}
