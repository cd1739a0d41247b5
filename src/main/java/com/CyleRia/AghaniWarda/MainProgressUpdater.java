/*
 * Copies the player position into the seek bar and current-time label. It then reposts
 * owner.progressRunnable after 1000 ms while the player is playing, so updates stop once playback
 * stops.
 */
package com.CyleRia.AghaniWarda;

final class MainProgressUpdater implements Runnable {
    final Audio145697 owner;
    MainProgressUpdater(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                int position = owner.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime(TimeFormatter.format(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setCurrentTime("0:00");
                }
                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.progressRunnable, 1000L);
                }
            }
        }
    }
}
