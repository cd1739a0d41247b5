/*
 * Handles the result of a track info request for item: closes dialog 3, clears infoTask and
 * pendingItem, fills the trackInfo fields, and opens dialog 2 with the scroll offset at zero.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoCallback7 implements InfoCallback2 {

	public void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.infoTask = null;
		audio.trackInfoTitle = item.getTitle();
		// A null trackInfo still opens the dialog, with artist, album and year left empty; title
		// and description always come from item.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.pendingItem = null;
		audio.showDialog(2);
	}

	TrackInfoCallback7(Audio145699 audio, AudioItem item) {
		super();
		this.audio = audio;
		this.item = item;
	}

	private final Audio145699 audio;
	private final AudioItem item;
}
