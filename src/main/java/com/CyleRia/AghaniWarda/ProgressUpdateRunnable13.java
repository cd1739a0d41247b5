/*
 * Copies the audio service's position into the seek bar and current-time label and, while playing,
 * posts seekUpdateRunnable again after 1000 ms; with no service or no seek bar it returns without
 * reposting.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable13 implements Runnable {

    final Audio145706 player;

    ProgressUpdateRunnable13(Audio145706 player) {
        this.player = player;
    }

    @Override
    public void run() {
        int position;
        if (player.audioService == null) {
            return;
        }

        if (player.seekBar == null) {
            return;
        }
        position = player.audioService.getPosition();
        // A position of -1 still sets the progress to -1, but the label shows "0:00" instead of a
        // formatted time.
        if(position != -1)
        {
            player.seekBar.setProgress(position);
            player.setCurrentTime(TimeFormatter.format(position));
        }
        else
        {
            player.seekBar.setProgress(position);
            player.setCurrentTime("0:00");
        }

        if (player.audioService.isPlaying())
            player.seekBar.postDelayed(player.seekUpdateRunnable, 1000L);
    }
}
