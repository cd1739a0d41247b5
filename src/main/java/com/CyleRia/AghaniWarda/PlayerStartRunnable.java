package com.CyleRia.AghaniWarda;

final class PlayerStartRunnable implements Runnable {
	final Audio145619 player;
	final AudioItem item;
	final StreamMetadata result;
	
	PlayerStartRunnable(Audio145619 player, AudioItem item, StreamMetadata result) {
		this.player = player;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Audio145619.access$3200(this.player, this.item, this.result);
		Audio145619.access$4600(this.player);
		
		this.player.infoDialogShown = true;
		this.player.showDialog(2);
		Audio145619.access$4100(this.player, this.item.getFileName());
	}
}
