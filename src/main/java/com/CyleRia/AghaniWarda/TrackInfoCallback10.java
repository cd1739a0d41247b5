package com.CyleRia.AghaniWarda;

final class TrackInfoCallback10 implements InfoListener {
	final Audio145712 audio;
	final AudioItem item;
	TrackInfoCallback10( Audio145712 audio, AudioItem item ) {
		this.audio = audio;
		this.item = item;
	}
	/**
	 * A null info leaves artist, album and genre blank. Title and location always come from item,
	 * and the comment is always blank.
	 */
	public final void onInfo( TrackInfo info ) {
		audio.removeDialog( 3 );
		Audio145712.access$5000( audio );
		audio.infoTitle = item.getTitle();
		if ( info != null ) {
			audio.infoArtist = info.getArtist();
			audio.infoAlbum = info.getAlbum();
			audio.infoGenre = info.getGenre();
		} else {
			audio.infoArtist = "";
			audio.infoAlbum = "";
			audio.infoGenre = "";
		}
		audio.infoComment = "";
		audio.infoLocation = item.getLocation();
		Audio145712.access$4600( audio );
		audio.infoDialogVisible = true;
		Audio145712.access$5300( audio );
		audio.showDialog( 2 );
	}
}
