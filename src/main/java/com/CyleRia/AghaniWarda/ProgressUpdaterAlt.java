/*
 * Moves the seek bar and the current-time text to the audio service's position, and keeps itself
 * running once a second for as long as the service is playing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdaterAlt implements Runnable {

    final Audio145686 owner;

    ProgressUpdaterAlt(Audio145686 activity) {
        owner = activity;
    }

    @Override
    public final void run() {
        if (owner.audioService == null) {
            return;
        }
        if (owner.seekBar != null) {
            int position = owner.audioService.getPosition();
            // For -1, the seek bar still gets -1, while the text is fixed at 0:00.
            if (position != -1) {
                owner.seekBar.setProgress(position);
                owner.setCurrentTime(Audio145686.formatTime(position));
            } else {
                owner.seekBar.setProgress(position);
                owner.setCurrentTime("0:00");
            }
            // Once isPlaying turns false the repost chain ends, so something else must post
            // seekUpdateRunnable again to resume updates.
            if (owner.audioService.isPlaying()) {
                owner.seekBar.postDelayed(owner.seekUpdateRunnable, 1000L);
            }
        }
    }
}
