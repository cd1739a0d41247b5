/*
 * Seek bar listener for Audio145796: a user drag seeks the playback service only while
 * isPlayingPlaylist holds, and the time label follows every user drag.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlaybackProgressListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio145796 activity;

  PlaybackProgressListener(Audio145796 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // Changes made from code, or any change while no service is bound, are ignored.
    if ((!fromUser) || (this.activity.audioService == null))
      return;
    if (this.activity.isPlayingPlaylist())
      this.activity.audioService.seekTo(progress);
    this.activity.setCurrentTime(TimeFormatter.format(progress));
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
