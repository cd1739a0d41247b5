/*
 * Turns seek bar drags into seeks on the playback service and keeps the time label in step with
 * the drag.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class Audio145691SeekChangeListener implements android.widget.SeekBar.OnSeekBarChangeListener {
  final Audio145691 audio;

  Audio145691SeekChangeListener(Audio145691 owner) {
    audio = owner;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // setProgress calls made in code arrive with fromUser false and are ignored, so they never
    // seek.
    if (fromUser && audio.audioService != null) {
      // The label follows the drag even when the owner is not playing its playlist; only the seek
      // is skipped.
      if (audio.isPlayingPlaylist()) {
        audio.audioService.seekTo(progress);
      }
      audio.setTimeCurrent(Audio145691.access$3000(progress));
    }
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar) {
  }
}
