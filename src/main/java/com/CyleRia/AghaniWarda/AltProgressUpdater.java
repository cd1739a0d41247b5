package com.CyleRia.AghaniWarda;

// Per-second progress update approach -- used when seekBar is available
final class AltProgressUpdater implements Runnable {
    final Audio145621 owner;

    AltProgressUpdater(Audio145621 context) {
        owner = context;
    }

    @Override
    public final void run() {
    	// Make sure audio service is initialized
    	if (owner.audioService != null) {

    		if (owner.seekBar != null) {

    			// A position of -1 makes the label show 0:00 instead of a formatted time.
    			int position = owner.audioService.getPosition();
    			// Update seek bar and elapsed time
    			if (position != -1) {
    				owner.seekBar.setProgress(position);
    				owner.setTimeCurrent(TimeFormatter.format(position));
    			} else {
    				owner.seekBar.setProgress(position);
    				owner.setTimeCurrent("0:00");
    			}

    			// Repost if audio service is playing
    			if (owner.audioService.isPlaying()) {
    				// Reschedules itself only while playing, so updates stop once playback pauses
    				// or ends until seekUpdateRunnable is posted again.
    				owner.seekBar.postDelayed(owner.seekUpdateRunnable, 1000);
    			}

    		}
    	}
    }
}
