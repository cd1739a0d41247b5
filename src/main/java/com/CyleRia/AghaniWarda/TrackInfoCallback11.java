/*
 * Receives a TrackInfo result for the stored item and fills the owner's track info fields, then
 * shows dialog 2 after removing dialog 3.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoCallback11 implements InfoCallback2 {
	final Audio145775 owner;
	final AudioItem pendingDisplay;

	TrackInfoCallback11 (Audio145775 owner, final AudioItem item) {
		this.owner = owner;
		pendingDisplay = item;
	}

	@Override
	public final void onTrackInfo (TrackInfo media) {
		owner.removeDialog (3);
		owner.setTrackArtVisibility();
		owner.trackInfoTitle = pendingDisplay.c();

		// A null media sets artist, album and year to empty strings. Title and extra always come
		// from the item.
		if (media != null) {
			owner.trackInfoArtist = media.c();
			owner.trackInfoAlbum = media.d();
			owner.trackInfoYear = media.e();
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}

		owner.trackInfoShoutcast = "";
		owner.trackInfoExtra = pendingDisplay.d();
		owner.setTrackInfoTagsVisibility();
		owner.showingTrackInfo = true;
		// Here scrollTrackInfoDialog takes no argument and runs before showDialog.
		owner.scrollTrackInfoDialog();
		owner.showDialog (2);
	}
}
