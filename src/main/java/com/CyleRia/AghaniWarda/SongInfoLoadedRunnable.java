package com.CyleRia.AghaniWarda;

/**
 * Fills the info fields from the item alone and shows dialog 2; artist, album, year and shoutcast
 * are always blank here.
 */
final class SongInfoLoadedRunnable implements Runnable {
	final Audio145783 audio;
	final AudioItem item;
	SongInfoLoadedRunnable( Audio145783 audio, AudioItem item ) {
		this.audio = audio;
		this.item = item;
	}
	public final void run() {
		audio.removeDialog( 3 );
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.showingTrackInfo = true;
		audio.showDialog( 2 );
	}
}
