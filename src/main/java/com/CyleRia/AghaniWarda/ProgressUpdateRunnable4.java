/*
 * Copies the service's position into the seek bar and time label, then reposts the activity's
 * positionUpdater 1000 ms later while the service plays. With no service or no seek bar it does
 * nothing and posts nothing.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable4
  implements Runnable
{
  final Audio145795 activity;

  ProgressUpdateRunnable4(Audio145795 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (this.activity.audioService != null)
    {
      if (this.activity.seekBar != null)
      {
        int position = this.activity.audioService.getPosition();
        // A -1 position shows "0:00".
        if (position != -1)
        {
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime(Audio145795.formatTime(position));
        }
        else
        {
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime("0:00");
        }
        if (this.activity.audioService.isPlaying())
          this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
      }
    }
  }
}
