/*
 * Lets the user scrub playback in Audio145795: the service seeks only if isPlayingFromPlaylist is
 * true, yet the label always shows the dragged position through formatTime.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlaybackSeekListener
  implements SeekBar.OnSeekBarChangeListener
{
  final Audio145795 activity;

  PlaybackSeekListener(Audio145795 activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if ((!fromUser) || (this.activity.audioService == null))
      return;
    // Otherwise only the label moves, so the drag previews a time without changing playback.
    if (this.activity.isPlayingFromPlaylist())
      this.activity.audioService.seekTo(progress);
    this.activity.setCurrentTime(Audio145795.formatTime(progress));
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
