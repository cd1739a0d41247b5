/*
 * Copies the audio service's position into the seek bar and the current-time text. It reposts
 * itself every 1000 ms while the service is playing and stops rescheduling once it is not.
 */
package com.CyleRia.AghaniWarda;

final class PlayerProgressRunnable implements Runnable {
	final Audio145619 player;
	
	PlayerProgressRunnable(Audio145619 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		if (this.player.audioService != null) {
			if (this.player.seekBar != null) {
				  final int pos = this.player.audioService.getPosition();
				  // A position of -1 is still passed to setProgress, but the time text shows 0:00.
				  if (pos != -1) {
				     this.player.seekBar.setProgress(pos);
				     this.player.setCurrentTime(TimeFormatter.format(pos));
				  } else {
				     this.player.seekBar.setProgress(pos);
				     this.player.setCurrentTime("0:00");
				  }

				  if (this.player.audioService.isPlaying()) {
				     this.player.seekBar.postDelayed(this.player.progressRunnable, 1000L);
				  }
			}
		}
	}
}
