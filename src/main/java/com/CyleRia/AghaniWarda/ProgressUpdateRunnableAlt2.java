package com.CyleRia.AghaniWarda;

final class ProgressUpdateRunnableAlt2 implements Runnable {
	final Audio145776 owner;

	ProgressUpdateRunnableAlt2 (Audio145776 owner) {
		this.owner = owner;
	}

	@Override
	public final void run () {
		if (owner.audioService != null) {
			// Without a seek bar, it does nothing and does not reschedule.
			if (owner.seekBar != null) {
				final int secMsec = owner.audioService.getPosition();

				// A value of -1 shows 0:00 instead of a formatted time.
				if (secMsec != -1) {
					owner.seekBar.setProgress (secMsec);
					owner.setCurrentTimeText (TimeFormatter.format (secMsec));
				} else {
					owner.seekBar.setProgress (secMsec);
					owner.setCurrentTimeText ("0:00");
				}

				// Reposts every 1000 ms only while isPlaying() is true; once it is false, the loop
				// stays stopped until posted again.
				if (owner.audioService.isPlaying())
					owner.seekBar.postDelayed (owner.positionRunnable, 1000);
			}
		}
	}
}
