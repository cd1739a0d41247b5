/*
 * Runnable that shows dialog 2 with only the item's c() as title and d() as extra, after removing
 * dialog 3.
 */
package com.CyleRia.AghaniWarda;

final class TrackChangeRunnable implements Runnable {
	final AudioItem pendingDisplay;
	final Audio145775 owner;

	TrackChangeRunnable (Audio145775 owner, final AudioItem item) {
		this.owner = owner;
		pendingDisplay = item;
	}

	@Override
	public final void run () {
		owner.removeDialog (3);
		owner.setTrackArtVisibility();
		owner.scrollTrackInfoDialog();
		owner.trackInfoTitle = pendingDisplay.c();
		// The other fields are overwritten with empty strings, so values left from an earlier
		// track are cleared.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoExtra = pendingDisplay.d();
		owner.setTrackInfoTagsVisibility();
		owner.showingTrackInfo = true;
		owner.showDialog (2);
	}
}
