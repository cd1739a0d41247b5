/*
 * Fills the player's track fields from the item alone, with title and description set and the
 * other fields empty. It removes dialog 3, then sets showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PlayerTrackRunnableTwo implements Runnable {
	final Audio145619 player;
	final AudioItem item;
	
	PlayerTrackRunnableTwo(Audio145619 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		
		this.player.trackTitle = this.item.getTitle();
		this.player.trackArtist = "";
		this.player.trackAlbum = "";
		this.player.trackYear = "";
		this.player.trackShoutcast = "";
		this.player.trackDescription = this.item.getDescription();
		
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
