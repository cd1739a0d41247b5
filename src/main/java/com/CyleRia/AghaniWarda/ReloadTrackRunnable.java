package com.CyleRia.AghaniWarda;

/**
 * Shows dialog 2 with only the item's title and description. Every other trackInfo field is blanked so
 * an earlier track's values never appear.
 */
final class ReloadTrackRunnable implements Runnable {
    final Audio145692 activity;
    final AudioItem item;
    
    ReloadTrackRunnable(Audio145692 audio, AudioItem item) {
    	this.activity = audio;
    	this.item = item;
    }
    
	@Override
	public final void run() {
    	activity.removeDialog(3);
    	activity.trackInfoTask = null;
    	activity.trackInfoItem = null;
    	activity.trackInfoTitle = this.item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
