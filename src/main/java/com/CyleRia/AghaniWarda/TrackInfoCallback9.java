/*
 * Takes a fetched TrackInfo and loads the activity's track info fields from it and from the item,
 * then shows dialog 2. It also removes the loading dialog 3 and clears the stored task, so a later
 * cancel of the loading dialog finds no task.
 */
package com.CyleRia.AghaniWarda;

/**
 * Callback that fills the track info dialog once the info has been fetched.
 */
final class TrackInfoCallback9 implements InfoCallback2 {
	
	final Audio145703 activity;
	final AudioItem item;
	
	TrackInfoCallback9(Audio145703 listActivity, AudioItem itm) {
		this.activity = listActivity;
		this.item = itm;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo info) {
		activity.removeDialog(3);
		
		activity.trackInfoTitle = item.getTitle();
		// When info is null, artist, album and year are set empty, and title and description still
		// come from the item.
		if (info != null) {
			activity.trackInfoArtist = info.getArtist();
			activity.trackInfoAlbum = info.getAlbum();
			activity.trackInfoYear = info.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.showingTrackInfo = true;
		activity.trackInfoTask = null;
		activity.showDialog(2);
	}
}
