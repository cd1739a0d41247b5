/*
 * Turns user drags of the Audio145692 seek bar into seeks. Programmatic changes, or any change
 * while audioService is null, do nothing. A user change updates the time text every time but seeks
 * only while this playlist is the one playing.
 */
package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio145692 activity;
    
    SeekBarListener3(Audio145692 audio) {
    	this.activity = audio;
    }
    
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}
    
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    	// ignore
	}
    
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    	// ignore
	}
}
