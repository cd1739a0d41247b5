package com.CyleRia.AghaniWarda;

/**
 * Shows track info from loaded metadata, then fetches more by id.
 */
final class TrackPrepareRunnable implements Runnable {
	TrackPrepareRunnable(Audio145699 audio, AudioItem item, TrackMetadata result) {
		super();
		this.audio = audio;
		this.item = item;
		this.result = result;
	}

	public void run() {
		// Dialog 3 is removed before dialog 2 is shown, so both are never up at once.
		audio.removeDialog(3);
		Audio145699.applyTrackMetadata(audio, item, result);
		Audio145699.updateTrackDisplay(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		// This runs after the dialog is shown, so the dialog opens with the metadata already
		// applied.
		Audio145699.loadTrackInfo(audio, item.getId());
	}

	private final Audio145699 audio;
	private final AudioItem item;
	private final TrackMetadata result;
}
