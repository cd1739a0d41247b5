/*
 * Reacts only to user drags while a service is bound: it seeks the service when the activity shows
 * the service's playlist.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio145712 audio;
	ProgressSeekListener3( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
		if ( fromUser && audio.audioService != null ) {
			if ( audio.isCurrentPlaylist() ) {
				audio.audioService.seekTo( progress );
			}
			// The time label follows the drag even when no seek was sent.
			audio.setCurrentTime( TimeFormatter.format( progress ) );
		}
	}
	public final void onStartTrackingTouch( SeekBar seekBar ) {
	}
	public final void onStopTrackingTouch( SeekBar seekBar ) {
	}
}
