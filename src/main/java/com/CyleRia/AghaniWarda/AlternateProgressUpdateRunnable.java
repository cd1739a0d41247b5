/*
 * Brings Audio145794's seek bar and current-time label up to the player position. While playback
 * continues, it posts the next update through the seek bar a second later.
 */
package com.CyleRia.AghaniWarda;

final class AlternateProgressUpdateRunnable
    implements Runnable {
    final Audio145794 audioActivity;

    AlternateProgressUpdateRunnable(Audio145794 activity)
    {
        audioActivity = activity;
    }

    /**
     * Reads the player position once. It reposts progressUpdater every 1000 ms only while
     * playing, so the loop ends on pause or stop.
     */
    @Override
    public final void run()
    {
        // With no service or no seek bar, nothing is updated and nothing is posted, so the update
        // loop stops there.
        if(audioActivity.audioService != null)
        {
            if(audioActivity.seekBar != null)
            {
                int position = audioActivity.audioService.getPosition();
                // -1 means there is no position. The label reads 0:00, and the bar gets -1, which
                // ProgressBar clamps to its minimum.
                if(position != -1)
                {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime(TimeFormatter.format(position));
                } else
                {
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTime("0:00");
                }
                if(audioActivity.audioService.isPlaying())
                    audioActivity.seekBar.postDelayed(audioActivity.progressUpdater, 1000L);
            }
        }
    }
}
