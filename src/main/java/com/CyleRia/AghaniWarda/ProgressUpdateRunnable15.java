/*
 * Runnable that copies the service position A() into the seek bar and current-time text. It
 * reposts itself through owner.seekUpdater every 1000 ms while B() is true.
 */
package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnable15 implements Runnable {
	final Audio145775 owner;

	ProgressUpdateRunnable15 (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void run () {
		if (owner.audioService != null) {
			if (owner.seekBar != null) {
				final int secMsec = owner.audioService.A();

				// Position -1 still sets progress to -1 but shows 0:00 instead of a formatted
				// time.
				if (secMsec != -1) {
					owner.seekBar.setProgress (secMsec);
					owner.setCurrentTime (Audio145775.formatTime (secMsec));
				} else {
					owner.seekBar.setProgress (secMsec);
					owner.setCurrentTime ("0:00");
				}

				if (owner.audioService.B())
					owner.seekBar.postDelayed (owner.seekUpdater, 1000);
			} else
				Audio145775.updateState();
		}
	}
}
