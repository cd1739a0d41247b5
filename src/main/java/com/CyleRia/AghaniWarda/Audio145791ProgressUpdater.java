package com.CyleRia.AghaniWarda;

final class ProgressUpdater2 implements Runnable
{
    final Audio145627 activity;

    ProgressUpdater2(Audio145627 activity)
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
                // A position of -1 still reaches the seek bar, but the label reads "0:00" instead
                // of a formatted time.
                int position = activity.audioService.getPosition();

                if(position != -1)
                {
                    activity.seekBar.setProgress(position);
                    activity.setTimeCurrent(Audio145627.formatTime(position));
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
            else
                Audio145627.updatePlaybackState();
        }
    }
}
