/*
 * Puts fetched track info into Audio145688's fields and opens dialog 2, after closing dialog 3 and
 * dropping the fetch task.
 */
package com.CyleRia.AghaniWarda;

final class TrackInfoCallback5 implements InfoCallback2 {
	
	private final Audio145688 audio;
	private final AudioItem item;

	TrackInfoCallback5(Audio145688 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		audio.removeDialog(3);
		audio.fetchTask = null;
	
		audio.trackInfoTitle = item.getTitle();
	
		// With a null trackInfo, artist, album and year become empty strings. Title and
		// description always come from the item, and shoutcast is always blank.
		if (trackInfo != null) {
			audio.trackInfoArtist = trackInfo.getArtist();
			audio.trackInfoAlbum = trackInfo.getAlbum();
			audio.trackInfoYear = trackInfo.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		audio.trackInfoShoutcast = "";
	    audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		// The pending track is cleared before dialog 2 is shown.
		audio.pendingTrack = null;
		audio.showDialog(2);		
	}

}
