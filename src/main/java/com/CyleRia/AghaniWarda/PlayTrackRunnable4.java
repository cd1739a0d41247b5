package com.CyleRia.AghaniWarda;

final class PlayTrackRunnable4 implements Runnable {
	
	private final Audio145688 audio;
	private final AudioItem item;
	private final TrackMetadata result;

	PlayTrackRunnable4(Audio145688 audio, AudioItem item, TrackMetadata result) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run() {
		// Order: close dialog 3, fill the fields, reset the scroll offset, then show dialog 2.
		audio.removeDialog(3);
		audio.applyTrackInfo(item, result);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
