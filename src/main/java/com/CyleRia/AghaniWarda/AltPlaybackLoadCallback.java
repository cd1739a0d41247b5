package com.CyleRia.AghaniWarda;

// Handle track info result and show the track info dialog
final class AltPlaybackLoadCallback implements InfoCallback2 {
    final Audio145701 owner;
    final AudioItem item;

    AltPlaybackLoadCallback(Audio145701 activity, AudioItem listItem) {
    	owner = activity;
    	item = listItem;
    }

	@Override
	public final void onResult(TrackInfo result) {

    	// Dialog 3 is removed and the pending load cleared before the info fields are filled.
    	owner.removeDialog(3);
    	owner.clearPendingLoad();
    	owner.trackInfoTitle = item.getTitle();

    	// Set dynamic view strings
    	if (result != null) {
    		owner.trackInfoArtist = result.getArtist();
    		owner.trackInfoAlbum = result.getAlbum();
    		owner.trackInfoYear = result.getYear();

    	} else {
    		// A null result still shows the title and link, with empty artist, album and year.
    		owner.trackInfoArtist = "";
    		owner.trackInfoAlbum = "";
    		owner.trackInfoYear = "";
    	}

    	// Initialize shoutcast and link strings
    	owner.trackInfoShoutcast = "";
    	owner.trackInfoLink = item.getLink();

    	// Refresh the UI
    	owner.refreshTrackInfoUi();
    	// Set before showDialog(2); AltDialogCancelListener and AltDialogClickListener set it back
    	// to false.
    	owner.showingTrackInfo = true;

    	owner.resetTrackInfo();

    	// Now show the track info dialog
    	owner.showDialog(2);
    }
}
