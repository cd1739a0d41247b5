package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

// Player seek bar drag handler
final class SeekBarListener9 implements android.widget.SeekBar.OnSeekBarChangeListener {
    final Audio145621 owner;

    SeekBarListener9(Audio145621 activity) {
        owner = activity;
    }

    /**
     * Programmatic setProgress calls from the progress updater arrive with fromUser false and are
     * ignored.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// Only handle user (non-program) initiated seeks
    	if (fromUser) {
    		// Make sure audio service is initialized
    		if (owner.audioService != null) {
    			// Seek only if this playlist is the one being played
    			if (owner.isPlayingPlaylist()) {
    				// When another playlist is playing, the drag only updates the time label and
    				// does not seek.
    				owner.audioService.seekTo(progress);
    			}
    			// Draw elapsed time
    			owner.setTimeCurrent(TimeFormatter.format(progress));
    		}
    	}
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    	// No-op
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    	// No-op
    }
}
