package com.CyleRia.AghaniWarda;

final class TrackInfoCallback10 implements InfoCallback2 {
	final Audio145712 audio;
	final AudioItem item;
	TrackInfoCallback10( Audio145712 audio, AudioItem item ) {
		this.audio = audio;
		this.item = item;
	}
	/**
	 * A null info leaves artist, album and year blank. Title and description always come from item,
	 * and the shoutcast text is always blank.
	 */
	public final void onTrackInfo( TrackInfo info ) {
		audio.removeDialog( 3 );
		audio.trackInfoTitle = item.getTitle();
		if ( info != null ) {
			audio.trackInfoArtist = info.getArtist();
			audio.trackInfoAlbum = info.getAlbum();
			audio.trackInfoYear = info.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.showingTrackInfo = true;
		audio.showDialog( 2 );
	}
}
