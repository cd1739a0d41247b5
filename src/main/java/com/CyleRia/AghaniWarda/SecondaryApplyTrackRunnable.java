package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and source; artist, album, year and shoutcast are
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
		Audio145792.access$5000(audio);
		Audio145792.access$5300(audio);
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackSource = item.getSource();
		Audio145792.access$4600(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio145792 audio;
}
