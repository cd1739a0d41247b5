package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and source; artist, album, year and shoutcast are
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
		Audio145791.access$5000(audio);
		Audio145791.access$5300(audio);
		audio.trackTitle = item.getTitle();
		audio.trackArtist = "";
		audio.trackAlbum = "";
		audio.trackYear = "";
		audio.trackShoutcast = "";
		audio.trackSource = item.getSource();
		Audio145791.access$4600(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio145791 audio;
}
