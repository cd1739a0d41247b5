/*
 * Opens dialog 2 for an item without fetched metadata. It closes dialog 3, drops the fetch task
 * and pending track, takes the title and description from the item and blanks the other fields.
 */
package com.CyleRia.AghaniWarda;

final class ShowTrackInfoRunnable2 implements Runnable {
	
	private final Audio145688 audio;
	private final AudioItem item;

	ShowTrackInfoRunnable2(Audio145688 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}

	@Override
	public final void run() {
		audio.removeDialog(3);		
		audio.fetchTask = null;
		audio.pendingTrack = null;
		audio.trackInfoTitle = item.getTitle();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;			
		audio.showDialog(2);
	}
}
