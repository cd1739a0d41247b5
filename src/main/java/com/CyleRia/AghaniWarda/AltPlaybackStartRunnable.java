package com.CyleRia.AghaniWarda;

// Show the track info dialog without loaded track info
final class AltPlaybackStartRunnable implements Runnable {
    final Audio145701 owner;
    final AudioItem item;

    AltPlaybackStartRunnable(Audio145701 activity, AudioItem listItem) {
		owner = activity;
		item = listItem;
	}

    @Override
    public final void run() {

    	// Same flow as AltPlaybackLoadCallback without a result: fields are reset first, then only
    	// title and link are filled.
    	owner.removeDialog(3);
    	owner.clearPendingLoad();

    	// Reset previous track information
    	owner.resetTrackInfo();

    	// Set current track info values
    	owner.trackInfoTitle = item.getTitle();
    	owner.trackInfoArtist = "";
    	owner.trackInfoAlbum = "";
    	owner.trackInfoYear = "";
    	owner.trackInfoShoutcast = "";
    	owner.trackInfoLink = item.getLink();

    	// Refresh the UI
    	owner.refreshTrackInfoUi();
    	// AltDialogCancelListener and AltDialogClickListener set this back to false.
    	owner.showingTrackInfo = true;

    	// Show track info dialog
    	owner.showDialog(2);
    }
}
