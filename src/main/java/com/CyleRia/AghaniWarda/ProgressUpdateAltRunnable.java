/*
 * Copies the service position to the Audio145635 seek bar and time label. It reposts
 * progressUpdater one second later only while the service is playing, so the updates stop on their
 * own.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateAltRunnable implements Runnable {
    final Audio145635 activity;
    
    ProgressUpdateAltRunnable(Audio145635 audio) {
    	this.activity = audio;
    }
    
	@Override
	public final void run() {
    	if (activity.audioService != null) {
    		if (activity.seekBar != null) {
    			int currentPosition = activity.audioService.getPosition();
    			// A position of -1 still goes to the seek bar unchanged, but the label reads 0:00.
    			if (currentPosition != -1) {
    				activity.seekBar.setProgress(currentPosition);
    				activity.setTimeCurrent(TimeFormatter.format(currentPosition));
    			} else {
    				activity.seekBar.setProgress(currentPosition);
    				activity.setTimeCurrent("0:00");
    			}
    			if (activity.audioService.isPlaying()) {
    				activity.seekBar.postDelayed(activity.progressUpdater, 1000);
    			}
			}
        }
	}
}
