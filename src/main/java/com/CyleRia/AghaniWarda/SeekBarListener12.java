/*
 * Only changes made by the user take effect. The time text always follows the thumb, but the
 * service seeks only when isPlayingPlaylist returns true.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener12 implements SeekBar.OnSeekBarChangeListener {
    final Audio145777 owner;

    SeekBarListener12(Audio145777 o) {
      owner = o;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser && null != owner.audioService) {
        if (owner.isPlayingPlaylist()) {
          owner.audioService.seekTo(progress);
        }
        owner.setTimeCurrent(TimeFormatter.format(progress));
      }
    }

    /**
     * Touch start and stop need no handling because seeking happens on each progress change.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
  }
