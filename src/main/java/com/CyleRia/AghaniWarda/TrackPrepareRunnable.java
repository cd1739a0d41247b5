/*
 * Closes dialog 3, fills the info fields from item and result through setTrackInfo, and zeroes
 * trackInfoScrollY so ScrollToBottomRunnable2 scrolls to the top. It then marks the info as shown
 * and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

/**
 * Shows track info from loaded metadata.
 */
final class TrackPrepareRunnable implements Runnable {
	TrackPrepareRunnable(Audio145699 audio, AudioItem item, TrackMetadata result) {
		super();
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	public void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, result);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	private final Audio145699 audio;
	private final AudioItem item;
	private final TrackMetadata result;
}
