/*
 * Closes dialog 3 and stores the item and loaded metadata through setTrackInfo. It sets
 * showingTrackInfo before calling showDialog(2), so the flag is already true when dialog 2 is
 * shown.
 */
package com.CyleRia.AghaniWarda;

final class PlayerStartRunnable implements Runnable {
	final Audio145619 player;
	final AudioItem item;
	final TrackMetadata result;
	
	PlayerStartRunnable(Audio145619 player, AudioItem item, TrackMetadata result) {
		this.player = player;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		this.player.setTrackInfo(this.item, this.result);
		
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
