package com.CyleRia.AghaniWarda;

// Handle track info result and show the track info dialog
final class PlaybackLoadCallback implements InfoCallback2 {
    final Audio145700 owner;
    final AudioItem item;

    PlaybackLoadCallback(Audio145700 activity, AudioItem listItem) {
    	owner = activity;
    	item = listItem;
    }

	@Override
	public final void onTrackInfo(TrackInfo result) {

    	// Dialog 3 is removed and the fetch task cleared before the info fields are filled.
    	owner.removeDialog(3);
    	owner.fetchTask = null;
    	owner.trackInfoTitle = item.getTitle();

    	// Set dynamic view strings
    	if (result != null) {
    		owner.trackInfoArtist = result.getArtist();
    		owner.trackInfoAlbum = result.getAlbum();
    		owner.trackInfoYear = result.getYear();

    	} else {
    		// A null result still shows the title and description, with empty artist, album and year.
    		owner.trackInfoArtist = "";
    		owner.trackInfoAlbum = "";
    		owner.trackInfoYear = "";
    	}

    	// Initialize shoutcast and description strings
    	owner.trackInfoShoutcast = "";
    	owner.trackInfoDescription = item.getDescription();

    	// Refresh the UI
    	owner.trackInfoScrollY = 0;
    	// Set before showDialog(2); DialogCancelListener4 and DialogClickListener2 set it back to
    	// false.
    	owner.showingTrackInfo = true;

    	owner.pendingItem = null;

    	// Now show the track info dialog
    	owner.showDialog(2);
    }
}
