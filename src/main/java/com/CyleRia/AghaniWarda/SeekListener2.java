/*
 * The seek is issued only for user drags.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

/**
 * Seeks the playing track when the user drags the seek bar.
 */
final class SeekListener2 implements SeekBar.OnSeekBarChangeListener
{
    final Audio145628 activity;

    SeekListener2(Audio145628 activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set in code, as SecondaryProgressUpdater does, arrives with fromUser false, so
        // it never triggers a seek back into the service.
        if(fromUser && activity.audioService != null)
        {
            // Without a playing playlist only the label moves; the service position is left alone.
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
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
