package com.CyleRia.AghaniWarda;

// Handle track info result and show the track info dialog
final class AltPlaybackLoadCallback implements InfoCallback2 {
    final Audio145621 owner;
    final AudioItem item;

    AltPlaybackLoadCallback(Audio145621 activity, AudioItem listItem) {
    	owner = activity;
    	item = listItem;
    }

	@Override
	public final void onTrackInfo(TrackInfo result) {

    	// Dialog 3 is removed and the pending load cleared before the info fields are filled.
    	owner.removeDialog(3);
    	Audio145621.clearInfoTask(owner);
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
    	Audio145621.resetTrackInfoScroll(owner);
    	// Set before showDialog(2); AltDialogCancelListener and AltDialogClickListener set it back
    	// to false.
    	owner.showingTrackInfo = true;

    	Audio145621.clearGettingTrackInfo(owner);

    	// Now show the track info dialog
    	owner.showDialog(2);
    }
}
