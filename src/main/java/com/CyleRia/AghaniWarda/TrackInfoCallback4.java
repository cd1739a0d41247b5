/*
 * Removes dialog 3, fills Audio145629's track-info fields and opens dialog 2 with showingTrackInfo
 * set. Title and description always come from the item. Artist, album and year come from info, or
 * are empty strings when info is null. The Shoutcast field is always cleared.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoCallback4 implements InfoCallback2 {
	final Audio145629 audio;
	final AudioItem item;

	TrackInfoCallback4(final Audio145629 m, final AudioItem i) { audio = m; item = i; }

	@Override
	public final void onTrackInfo(final TrackInfo info) {
		audio.removeDialog(3);
		audio.trackInfoTitle = item.getTitle();

		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		}
		else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}

		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
