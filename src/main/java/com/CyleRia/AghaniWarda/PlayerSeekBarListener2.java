package com.CyleRia.AghaniWarda;

import android.widget.SeekBar;

final class PlayerSeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio145619 player;

	   PlayerSeekBarListener2(Audio145619 audio145619) {
	      this.player = audio145619;
	   }

	   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	      // Only user drags act. The position text follows the thumb even when the playlist is not the one playing
	      // and no seek is sent.
	      if(fromUser && this.player.audioService != null) {
	         if(this.player.isCurrentPlaylistPlaying()) {
	            this.player.audioService.seekTo(progress);
	         }

	         this.player.setCurrentTime(TimeFormatter.format(progress));
	      }

	   }

	   public final void onStartTrackingTouch(SeekBar seekBar) {
	   }

	   public final void onStopTrackingTouch(SeekBar seekBar) {
	   }
}
