/*
 * Runnable that replaces dialog 3 with dialog 2. It removes 3, fills the track info from item and
 * result and sets showingTrackInfo. Then it shows 2 and calls scrollTrackInfoDialog with item.b().
 */
package com.CyleRia.AghaniWarda;

final class ShowTrackRunnable2 implements Runnable {
	final TrackMetadata	result;
	final AudioItem		item;
	final Audio145775 owner;

	ShowTrackRunnable2 (Audio145775 owner, final AudioItem item, final TrackMetadata result) {
		this.owner = owner;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run () {
		owner.removeDialog (3);
		owner.prepareTrackInfoDisplay (item, result);
		owner.setTrackInfoTagsVisibility();
		owner.showingTrackInfo = true;
		owner.showDialog (2);
		owner.scrollTrackInfoDialog (item.b());
	}
}
