/*
 * Turns user drags on Audio145794's seek bar into player seeks. Progress set by code is ignored,
 * and the touch start and stop callbacks do nothing.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarChangeListener
    implements SeekBar.OnSeekBarChangeListener {
    final Audio145794 audioActivity;

    SeekBarChangeListener(Audio145794 activity)
    {
        audioActivity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if(fromUser && audioActivity.audioService != null)
        {
            // Only a playlist that is currently playing is seeked, yet the time label follows the
            // drag in every case.
            if(audioActivity.isPlayingCurrentPlaylist())
                audioActivity.audioService.seekTo(progress);
            audioActivity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
