/*
 * Periodic refresh for Audio145791. It reads the playback position from the bound service, moves
 * the seek bar and the current-time label to it, and reposts the activity's progressUpdater one
 * second later while the service plays. Because the seek bar is set in code, the seek listener
 * sees fromUser as false and does not seek.
 */
package com.CyleRia.AghaniWarda;

final class Audio145791ProgressUpdater implements Runnable
{
    /**
     * Owner whose audioService, seekBar and progressUpdater fields are read on every run.
     */
    final Audio145791 activity;

    Audio145791ProgressUpdater(Audio145791 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        // With no service yet, it returns without reposting, so nothing reschedules until
        // progressUpdater is posted again.
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                // A position of -1 still reaches the seek bar, but the label reads "0:00" instead
                // of a formatted time.
                int position = activity.audioService.getPosition();

                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(TimeFormatter.format(position));
                }
                else
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent("0:00");
                }

                // Reposted every second only while playing; once playback stops, updates cease
                // until posted again.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000 /* 1 second */);
            }
        }
    }
}
