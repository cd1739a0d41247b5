package com.CyleRia.AghaniWarda;

final class MetadataCallback implements InfoCallback2 {
    final Audio145633 activity;
    final AudioItem item;
    
    MetadataCallback(Audio145633 audio, AudioItem item) {
    	this.activity = audio;
    	this.item = item;
    }
    
    @Override
    public final void onInfoLoaded(TrackInfo info) {
    	activity.removeDialog(3);
    	
        activity.cancelMetaDataTask();
        activity.trackInfoTitle = this.item.getTitle();
        
        // A null info blanks artist, album and year, so no earlier track's values remain.
        if (info != null) {
        	activity.trackInfoArtist = info.getArtist();
        	activity.trackInfoAlbum = info.getAlbum();
        	activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        // Shoutcast text is always cleared; title and details always come from the item.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDetails = this.item.getDetails();
        activity.updateButtons();
        activity.showingTrackInfo = true;
        activity.resetMetaDataState();
        // Every trackInfo field is set before showDialog(2), so code reading them sees this item.
        activity.showDialog(2);
    }
}
