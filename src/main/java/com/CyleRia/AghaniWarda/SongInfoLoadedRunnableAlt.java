/*
 * Fills the Audio145712 track info fields from the item alone, with artist, album, year and
 * shoutcast left blank, then replaces dialog 3 with dialog 2 and marks the info as showing.
 */
package com.CyleRia.AghaniWarda;

final class SongInfoLoadedRunnableAlt implements Runnable {
	final Audio145712 audio;
	final AudioItem item;
	SongInfoLoadedRunnableAlt( Audio145712 audio, AudioItem item ) {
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
