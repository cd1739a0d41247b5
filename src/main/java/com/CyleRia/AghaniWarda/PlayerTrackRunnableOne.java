package com.CyleRia.AghaniWarda;

final class PlayerTrackRunnableOne implements Runnable {
	final Audio145618 player;
	final AudioItem item;
	
	PlayerTrackRunnableOne(Audio145618 player, AudioItem item) {
		this.player = player;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Audio145618.access$5000(this.player);
		Audio145618.access$5300(this.player);
		
		this.player.infoTitle = this.item.getTitle();
		this.player.infoArtist = "";
		this.player.infoAlbum = "";
		this.player.infoYear = "";
		this.player.infoComment = "";
		this.player.infoDescription = this.item.getDescription();
		Audio145618.access$4600(this.player);
		
		this.player.infoDialogShown = true;
		this.player.showDialog(2);
	}
}
