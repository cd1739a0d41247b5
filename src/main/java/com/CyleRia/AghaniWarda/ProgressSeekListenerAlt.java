/*
 * Reacts only to user drags while a service is bound: it seeks the service when the activity's
 * playlist is the one playing.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
	final Audio145784 audio;
	ProgressSeekListenerAlt( Audio145784 audio ) {
		this.audio = audio;
	}
	public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
		if ( fromUser && audio.audioService != null ) {
			if ( audio.isPlayingPlaylist() ) {
				audio.audioService.seekTo( progress );
			}
			// The time label follows the drag even when no seek was sent.
			audio.setCurrentTimeText( TimeFormatter.format( progress ) );
		}
	}
	public final void onStartTrackingTouch( SeekBar seekBar ) {
	}
	public final void onStopTrackingTouch( SeekBar seekBar ) {
	}
}
