/*
 * Turns user drags on the seek bar into seeks. A change counts only when touch is true and the
 * audio service is bound. seekTo is called only if isServicePlayingPlaylist, while the
 * current-time text is updated in both cases. Start and stop tracking are no-ops.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        final Audio145785 owner;

        SeekBarListener(final Audio145785 owner) { this.owner = owner; }

        @Override
        public final void onProgressChanged(final SeekBar seekBar, final int progress,
                                            final boolean touch) {
            if (touch && owner.audioService != null) {
                if (owner.isServicePlayingPlaylist()) { owner.audioService.seekTo(progress);
                }
                owner.setCurrentTimeText(TimeFormatter.format(progress));
            }
        }

        @Override
        public final void onStartTrackingTouch(final SeekBar seekBar) { }

        @Override
        public final void onStopTrackingTouch(final SeekBar seekBar) { }
    }
