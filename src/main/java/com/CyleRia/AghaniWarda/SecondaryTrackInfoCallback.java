/*
 * Takes looked-up TrackInfo for an item, removes dialog 3, fills the owner's trackInfo fields, and
 * shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryTrackInfoCallback implements InfoCallback2 {
	final AudioItem item;

	SecondaryTrackInfoCallback(Audio145792 owner, AudioItem audioItem) {
		audio = owner;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		audio.removeDialog(3);
		audio.trackInfoTitle = item.getTitle();
		// With null info, artist, album and year are blank; title and description always come from
		// the item.
		if (info != null) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio145792 audio;
}
