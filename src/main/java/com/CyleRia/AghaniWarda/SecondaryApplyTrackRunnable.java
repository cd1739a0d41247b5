package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and description; artist, album, year and shoutcast are
 * always blank.
 */
final class SecondaryApplyTrackRunnable implements Runnable {
	final AudioItem item;

	SecondaryApplyTrackRunnable(Audio145792 owner, AudioItem audioItem) {
		audio = owner;
		item = audioItem;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio145792 audio;
}
