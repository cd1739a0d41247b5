package com.CyleRia.AghaniWarda;

/**
 * Opens the info dialog without tags: only title and description are filled.
 */
final class TrackInfoRunnable implements Runnable {
	final Audio145629 audio;
	final AudioItem item;

	TrackInfoRunnable(final Audio145629 m, final AudioItem i) { audio = m; item = i; }

	@Override
	public final void run() {
		audio.removeDialog(3);
		// Every other field is blanked so values from an earlier track cannot show.
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
