/*
 * Updates the seek bar and current-time text from the audio service's position. While the service
 * is playing, it posts owner.seekBarRunnable again after 1000 ms; once playback stops, no further
 * post is made.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable implements Runnable {
        final Audio145785 owner;

        ProgressUpdateRunnable(final Audio145785 owner) {
            this.owner = owner;
        }

        @Override
        public final void run() {
            if (owner.audioService == null) { return; }

            if (owner.seekBar != null) {
                final int pos = owner.audioService.getPosition();
                // A position of -1 still sets progress to -1, but the label shows "0:00" instead
                // of formatting it.
                if (pos != -1) {
                    owner.seekBar.setProgress(pos);
                    owner.setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    owner.seekBar.setProgress(pos);
                    owner.setCurrentTimeText("0:00");
                }

                if (owner.audioService.isPlaying()) {
                    owner.seekBar.postDelayed(owner.seekBarRunnable, 1000L);
                }
            }
        }
    }
