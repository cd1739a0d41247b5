package com.CyleRia.AghaniWarda;

/**
 * Opens the info dialog without tags: only title and URL are filled.
 */
final class TrackInfoRunnable implements Runnable {
	final Audio145629 audio;
	final AudioItem item;

	TrackInfoRunnable(final Audio145629 m, final AudioItem i) { audio = m; item = i; }

	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio145629.access$5000(audio);
		Audio145629.access$5300(audio);
		// Every other field is blanked so values from an earlier track cannot show.
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoUrl = item.getUrl();
		Audio145629.access$4600(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
