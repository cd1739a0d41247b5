package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and details. Every other trackInfo field is blanked so
 * an earlier track's values never appear.
 */
final class ReloadTrackRunnable implements Runnable {
    final Audio145633 activity;
    final AudioItem item;
    
    ReloadTrackRunnable(Audio145633 audio, AudioItem item) {
    	this.activity = audio;
    	this.item = item;
    }
    
	@Override
	public final void run() {
    	activity.removeDialog(3);
    	activity.cancelMetaDataTask();
    	activity.resetMetaDataState();
    	activity.trackInfoTitle = this.item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = this.item.getDetails();
        activity.updateButtons();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
