/*
 * Moves the seek bar and current-time label to the audio service's position. It reposts
 * activity.progressUpdater every second for as long as the service reports playing.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryProgressUpdater implements Runnable
{
    final Audio145628 activity;

    SecondaryProgressUpdater(Audio145628 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if(activity.audioService != null)
        {
            if(activity.seekBar != null)
            {
                int position = activity.audioService.getPosition();

                // A position of -1 is passed to the bar unchanged, while the label is fixed to
                // "0:00" instead of being formatted.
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

                // Reposted only while playing, so once playback pauses or stops the updates end
                // until something posts the runnable again.
                if(activity.audioService.isPlaying())
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000 /* 1 second */);
            }
        }
    }
}
