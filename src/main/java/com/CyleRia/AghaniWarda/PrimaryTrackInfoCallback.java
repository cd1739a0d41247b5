/*
 * Takes looked-up TrackInfo for an item, closes dialog 3, fills the owner's track fields and opens
 * dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PrimaryTrackInfoCallback implements InfoCallback2 {
	final AudioItem item;

	PrimaryTrackInfoCallback(Audio145791 owner, AudioItem audioItem) {
		audio = owner;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		audio.trackTitle = item.getTitle();
		// A null info blanks artist, album and year; title and description still come from the
		// item.
		if (info != null) {
			audio.trackArtist = info.getArtist();
			audio.trackAlbum = info.getAlbum();
			audio.trackYear = info.getYear();
		} else {
			audio.trackArtist = "";
			audio.trackAlbum = "";
			audio.trackYear = "";
		}
		audio.trackShoutcast = "";
		audio.trackDescription = item.getDescription();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio145791 audio;
}
