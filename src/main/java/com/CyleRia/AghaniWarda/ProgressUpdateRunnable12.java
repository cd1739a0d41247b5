package com.CyleRia.AghaniWarda;

/**
 * Updates the seek bar progress and current time display during playback.
 * Re-posts itself at 1-second intervals while audio is playing.
 */
final class ProgressUpdateRunnable12 implements Runnable {
    final Audio145702 owner;

    ProgressUpdateRunnable12(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void run() {
        if (owner.audioService == null) {
            return;
        }

        if (owner.seekBar != null) {
            int position = owner.audioService.getPosition();
            // -1 counts as no position. The bar is still set to it, and the text falls back to
            // 0:00.
            if (position != -1) {
                owner.seekBar.setProgress(position);
                owner.setCurrentTimeText(Audio145702.formatTime(position));
            } else {
                owner.seekBar.setProgress(position);
                owner.setCurrentTimeText("0:00");
            }

            // Re-posts only while playing, so the loop stops by itself on pause or stop. A later
            // post is needed to resume it.
            if (owner.audioService.isPlaying()) {
                owner.seekBar.postDelayed(owner.seekUpdater, 1000L);
            }
        }
    }
}
