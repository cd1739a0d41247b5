/*
 * Closes dialog 3, copies item and result into audio through the static setTrackInfo, zeroes
 * trackInfoScrollY and sets showingTrackInfo. It then opens dialog 2, so the flag is already set
 * before the dialog is requested.
 */
package com.CyleRia.AghaniWarda;

/**
 * Applies loaded metadata and shows track info.
 */
final class PlaylistTrackPrepareRunnable implements Runnable {
	PlaylistTrackPrepareRunnable(Audio145700 audio, AudioItem item, TrackMetadata result) {
		super();
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	public void run() {
		audio.removeDialog(3);
		Audio145700.setTrackInfo(audio, item, result);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	private final Audio145700 audio;
	private final AudioItem item;
	private final TrackMetadata result;
}
