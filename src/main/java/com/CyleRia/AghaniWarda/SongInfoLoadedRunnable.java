package com.CyleRia.AghaniWarda;

/**
 * Fills the info fields from the item alone and shows dialog 2; artist, album, genre and comment
 * are always blank here.
 */
final class SongInfoLoadedRunnable implements Runnable {
	final Audio145708 audio;
	final AudioItem item;
	SongInfoLoadedRunnable( Audio145708 audio, AudioItem item ) {
		this.audio = audio;
		this.item = item;
	}
	public final void run() {
		audio.removeDialog( 3 );
		Audio145708.access$5000( audio );
		Audio145708.access$5300( audio );
		audio.infoTitle = item.getTitle();
		audio.infoArtist = "";
		audio.infoAlbum = "";
		audio.infoGenre = "";
		audio.infoComment = "";
		audio.infoLocation = item.getLocation();
		Audio145708.access$4600( audio );
		audio.infoDialogVisible = true;
		audio.showDialog( 2 );
	}
}
