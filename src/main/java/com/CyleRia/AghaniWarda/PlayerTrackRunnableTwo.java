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
		Audio145619.access$5000(this.player);
		Audio145619.access$5300(this.player);
		
		this.player.infoTitle = this.item.getTitle();
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoYear = "";
		this.player.infoComment = "";
		this.player.infoDescription = this.item.getDescription();
		Audio145619.access$4600(this.player);
		
		this.player.infoDialogShown = true;
		this.player.showDialog(2);
	}
}
