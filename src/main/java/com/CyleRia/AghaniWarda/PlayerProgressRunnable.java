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
				  // A position of -1 still reaches the seek bar, but the text shows 0:00.
				  if (pos != -1) {
				     this.player.seekBar.setProgress(pos);
				     this.player.setPositionText(Audio145619.access$3000(pos));
				  } else {
				     this.player.seekBar.setProgress(pos);
				     this.player.setPositionText("0:00");
				  }

				  if (this.player.audioService.isPlaying()) {
				     // Reposts itself each second only while playing. After a pause or stop, the
				     // updates end until posted again.
				     this.player.seekBar.postDelayed(this.player.progressUpdater, 1000L);
				  }
			} else {
				Audio145619.access$4000();
			}
		}
	}
}
