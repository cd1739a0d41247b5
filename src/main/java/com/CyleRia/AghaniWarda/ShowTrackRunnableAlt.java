package com.CyleRia.AghaniWarda;

final class ShowTrackRunnableAlt implements Runnable {
	final TrackMetadata	result;
	final AudioItem		item;
	final Audio145776 owner;

	ShowTrackRunnableAlt (Audio145776 owner, final AudioItem item, final TrackMetadata result) {
		this.owner = owner;
		this.item = item;
		this.result = result;
	}

	@Override
	public final void run () {
		// Dialog 3 is removed and the fields are filled before dialog 2 is shown.
		owner.removeDialog (3);
		owner.setTrackInfo (item, result);
		owner.showingTrackInfo = true;
		owner.showDialog (2);
	}
}
