package com.CyleRia.AghaniWarda;

final class PlayQueuedTrackRunnable implements Runnable {

	private final Audio145690 audio;
	private final AudioItem item;
	private final TrackMetadata result;

	PlayQueuedTrackRunnable(Audio145690 audio, AudioItem item, TrackMetadata result) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		// Order: close dialog 3, fill the fields, reset the scroll offset, then show dialog 2.
		audio.removeDialog(3);		
		audio.showTrackInfo(this.item, this.result);
		
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		
		audio.showDialog(2);
	}
}
