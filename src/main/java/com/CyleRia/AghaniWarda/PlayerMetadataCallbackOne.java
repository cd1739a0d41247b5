package com.CyleRia.AghaniWarda;

final class PlayerMetadataCallbackOne implements InfoListener {
	final Audio145618 player;
	final AudioItem item;
	
	PlayerMetadataCallbackOne(Audio145618 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void onMetadata(final TrackInfo metadata) {
		this.player.removeDialog(3);
		Audio145618.access$5000(this.player);
		this.player.infoTitle = this.item.getTitle();
		if (metadata != null) {
			this.player.infoArtist = metadata.getArtist();
			this.player.infoAlbum = metadata.getAlbum();
			this.player.infoYear = metadata.getYear();
		} else {
			this.player.infoArtist = "";
			this.player.infoAlbum = "";
			this.player.infoYear = "";
		}
		
		this.player.infoComment = "";
		this.player.infoDescription = this.item.getDescription();
		Audio145618.access$4600(this.player);
		
		this.player.infoDialogShown = true;
		Audio145618.access$5300(this.player);
		this.player.showDialog(2);
	}
}
