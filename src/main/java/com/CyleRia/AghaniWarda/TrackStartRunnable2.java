package com.CyleRia.AghaniWarda;

final class TrackStartRunnable2 implements Runnable {
	TrackStartRunnable2(Audio145699 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	/**
	 * Shows the dialog with the title and description only. Other fields are emptied so no stale values
	 * remain.
	 */
	public void run() {
		audio.removeDialog(3);
		audio.infoTask = null;
		// The pending item is dropped before the new fields are filled and displayed.
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	private final Audio145699 audio;
	private final AudioItem item;
}
