package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast are
 * always blank.
 */
final class PrimaryApplyTrackRunnable implements Runnable {
	final AudioItem item;

	PrimaryApplyTrackRunnable(Audio145791 owner, AudioItem audioItem) {
		audio = owner;
		item = audioItem;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.trackTitle = item.getTitle();
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackYear = "";
		audio.trackShoutcast = "";
		audio.trackDescription = item.getDescription();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio145791 audio;
}
