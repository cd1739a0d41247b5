package com.CyleRia.AghaniWarda;

// Show the track info dialog without loaded track info
final class AltPlaybackStartRunnable implements Runnable {
    final Audio145621 owner;
    final AudioItem item;

    AltPlaybackStartRunnable(Audio145621 activity, AudioItem listItem) {
		owner = activity;
		item = listItem;
	}

    @Override
    public final void run() {

    	// Same flow as AltPlaybackLoadCallback without a result: the pending load is cleared first,
    	// then only title and description are filled.
    	owner.removeDialog(3);
    	Audio145621.clearInfoTask(owner);

    	// Reset previous track information
    	Audio145621.clearGettingTrackInfo(owner);

    	// Set current track info values
    	owner.trackInfoTitle = item.getTitle();
    	owner.trackInfoArtist = "";
    	owner.trackInfoAlbum = "";
    	owner.trackInfoYear = "";
    	owner.trackInfoShoutcast = "";
    	owner.trackInfoDescription = item.getDescription();

    	// Refresh the UI
    	Audio145621.resetTrackInfoScroll(owner);
    	// AltDialogCancelListener and AltDialogClickListener set this back to false.
    	owner.showingTrackInfo = true;

    	// Show track info dialog
    	owner.showDialog(2);
    }
}
