package com.CyleRia.AghaniWarda;

final class TrackStartRunnable2 implements Runnable {
	TrackStartRunnable2(Audio145699 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows the dialog with the title and detail only. Other fields are emptied so no stale values
	 * remain.
	 */
	public void run() {
		audio.removeDialog(3);
		Audio145699.clearTrackInfo(audio);
		// Views are reset before the new fields are filled and displayed.
		Audio145699.resetTrackInfoViews(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDetail = item.getDetail();
		Audio145699.updateTrackDisplay(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	private final Audio145699 audio;
	private final AudioItem item;
}
