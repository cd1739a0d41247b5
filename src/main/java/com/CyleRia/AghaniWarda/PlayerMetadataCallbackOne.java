/*
 * When track info arrives, removes dialog 3 and copies the item's title and description, plus
 * artist, album and year from the metadata, into the player's trackInfo fields. It then sets
 * showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PlayerMetadataCallbackOne implements InfoCallback2 {
	final Audio145695 player;
	final AudioItem item;
	
	PlayerMetadataCallbackOne(Audio145695 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(final TrackInfo metadata) {
		this.player.removeDialog(3);
		this.player.trackInfoTitle = this.item.getTitle();
		// A null result still shows the dialog, with empty artist, album and year.
		if (metadata != null) {
			this.player.trackInfoArtist = metadata.getArtist();
			this.player.trackInfoAlbum = metadata.getAlbum();
			this.player.trackInfoYear = metadata.getYear();
		} else {
			this.player.trackInfoArtist = "";
			this.player.trackInfoAlbum = "";
			this.player.trackInfoYear = "";
		}
		
		this.player.trackInfoShoutcast = "";
		this.player.trackInfoDescription = this.item.getDescription();
		
		this.player.showingTrackInfo = true;
		this.player.showDialog(2);
	}
}
