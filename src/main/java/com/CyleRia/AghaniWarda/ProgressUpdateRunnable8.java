/*
 * Copies the service position to the Audio145692 seek bar and time text. It reposts seekBarUpdater
 * after one second only while playing, so the update loop ends by itself.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable8 implements Runnable {
    final Audio145692 activity;
    
    ProgressUpdateRunnable8(Audio145692 audio) {
    	this.activity = audio;
    }
    
	@Override
	public final void run() {
    	if (activity.audioService != null) {
    		if (activity.seekBar != null) {
    			int currentPosition = activity.audioService.getPosition();
    			// When the position is -1 the seek bar still receives -1, while the text shows
    			// 0:00.
    			if (currentPosition != -1) {
    				activity.seekBar.setProgress(currentPosition);
    				activity.setCurrentTimeText(TimeFormatter.format(currentPosition));
    			} else {
    				activity.seekBar.setProgress(currentPosition);
    				activity.setCurrentTimeText("0:00");
    			}
    			if (activity.audioService.isPlaying()) {
    				activity.seekBar.postDelayed(activity.seekBarUpdater, 1000);
    			}
    		}
        }
	}
}
