/*
 * Shows dialog 2 for an item without metadata. It removes dialog 3, takes title and description
 * from the item, and blanks artist, album, year and shoutcast. Then it sets showingTrackInfo.
 */
package com.CyleRia.AghaniWarda;

final class PlayerTrackRunnableOne implements Runnable {
	final Audio145695 player;
	final AudioItem item;
	
	PlayerTrackRunnableOne(Audio145695 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		
		this.player.trackInfoTitle = this.item.getTitle();
		this.player.trackInfoArtist = "";
		this.player.trackInfoAlbum = "";
		this.player.trackInfoYear = "";
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.getDescription();
		
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
