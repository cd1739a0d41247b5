/*
 * Copies the player position into the seek bar and current-time label. It then reposts
 * owner.progressUpdater after 1000 ms while the player is playing, so updates stop once playback
 * stops.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryProgressUpdater2 implements Runnable {
    final Audio145698 owner;
    SecondaryProgressUpdater2(Audio145698 owner) {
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
                    owner.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    owner.seekBar.setProgress(position);
                    owner.setTimeCurrent("0:00");
                }
                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
                }
            }
        }
    }
}
