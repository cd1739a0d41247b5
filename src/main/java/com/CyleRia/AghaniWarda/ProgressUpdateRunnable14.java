/*
 * Progress tick that copies the service position into the seek bar and time label, then reposts
 * itself after 1000 ms while the service plays, so pausing or stopping ends the loop.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable14 implements Runnable {
	final Audio145712 audio;
	ProgressUpdateRunnable14( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void run() {
		if ( audio.audioService != null ) {
			if ( audio.seekBar != null ) {
				int position = audio.audioService.getPosition();
				// A position of -1 is still set on the bar, but the label shows 0:00 instead of a
				// formatted -1.
				if ( position != -1 ) {
					audio.seekBar.setProgress( position );
					audio.setCurrentTime( TimeFormatter.format( position ) );
				} else {
					audio.seekBar.setProgress( position );
					audio.setCurrentTime( "0:00" );
				}
				if ( audio.audioService.isPlaying() ) {
					audio.seekBar.postDelayed( audio.progressRunnable, 1000L );
				}
			}
		}
	}
}
