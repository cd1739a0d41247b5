package com.CyleRia.AghaniWarda;

/**
 * Applies loaded metadata and shows track info, then fetches more by id.
 */
final class PlaylistTrackPrepareRunnable implements Runnable {
	PlaylistTrackPrepareRunnable(Audio145700 audio, AudioItem item, TrackMetadata result) {
		super();
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	public void run() {
		// Dialog 3 is removed before dialog 2 is shown.
		audio.removeDialog(3);
		Audio145700.applyTrackMetadata(audio, item, result);
		Audio145700.updateTrackDisplay(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		// This runs after the dialog is shown, with the metadata already in place.
		Audio145700.loadTrackInfo(audio, item.getId());
	}

	private final Audio145700 audio;
	private final AudioItem item;
	private final TrackMetadata result;
}
