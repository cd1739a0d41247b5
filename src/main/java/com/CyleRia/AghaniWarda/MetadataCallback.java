/*
 * Receives track info for one item and shows it in dialog 2 of the Audio145692 activity in place
 * of dialog 3. It clears trackInfoTask and trackInfoItem, fills artist, album and year from the
 * info, and resets the scroll position to the top.
 */
package com.CyleRia.AghaniWarda;

final class MetadataCallback implements InfoCallback2 {
    final Audio145692 activity;
    final AudioItem item;
    
    MetadataCallback(Audio145692 audio, AudioItem item) {
    	this.activity = audio;
    	this.item = item;
    }
    
    @Override
    public final void onTrackInfo(TrackInfo info) {
    	activity.removeDialog(3);
    	
        activity.trackInfoTask = null;
        activity.trackInfoTitle = this.item.getTitle();
        
        // A null info blanks artist, album and year, so the dialog still opens with the item's own
        // title and description.
        if (info != null) {
        	activity.trackInfoArtist = info.getArtist();
        	activity.trackInfoAlbum = info.getAlbum();
        	activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        
        // Shoutcast text is always cleared; title and description always come from the item.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(2);
    }
}
