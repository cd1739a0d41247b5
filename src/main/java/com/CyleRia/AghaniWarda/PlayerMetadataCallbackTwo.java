/*
 * On track info for the item, removes dialog 3 and stores the title, description, artist, album
 * and year in the player's track fields. It then shows dialog 2 with showingTrackInfo set.
 */
package com.CyleRia.AghaniWarda;

final class PlayerMetadataCallbackTwo implements InfoCallback2 {
	final Audio145619 player;
	final AudioItem item;
	
	PlayerMetadataCallbackTwo(Audio145619 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo metadata) {
		this.player.removeDialog(3);
		this.player.trackTitle = this.item.getTitle();
		// With null metadata the dialog still opens, with artist, album and year blank.
		if (metadata != null) {
			this.player.trackArtist = metadata.getArtist();
			this.player.trackAlbum = metadata.getAlbum();
			this.player.trackYear = metadata.getYear();
		} else {
			this.player.trackArtist = "";
			this.player.trackAlbum = "";
			this.player.trackYear = "";
		}
		
		this.player.trackShoutcast = "";
		this.player.trackDescription = this.item.getDescription();
		
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
