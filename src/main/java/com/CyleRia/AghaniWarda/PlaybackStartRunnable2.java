package com.CyleRia.AghaniWarda;

// Show the track info dialog without loaded track info
final class PlaybackStartRunnable2 implements Runnable {
    final Audio145700 owner;
    final AudioItem item;

	PlaybackStartRunnable2(Audio145700 activity, AudioItem listItem) {
		owner = activity;
		item = listItem;
	}

    @Override
    public final void run() {

    	// Same flow as PlaybackLoadCallback without a result: the fetch and the pending item are
    	// cleared first, then only title and description are filled.
    	owner.removeDialog(3);
    	owner.fetchTask = null;

    	owner.pendingItem = null;

    	// Set current track info values
    	owner.trackInfoTitle = item.getTitle();
    	owner.trackInfoArtist = "";
    	owner.trackInfoAlbum = "";
    	owner.trackInfoYear = "";
    	owner.trackInfoShoutcast = "";
    	owner.trackInfoDescription = item.getDescription();

    	// Refresh the UI
    	owner.trackInfoScrollY = 0;
    	// DialogCancelListener4 and DialogClickListener2 set this back to false.
    	owner.showingTrackInfo = true;

    	// Show track info dialog
    	owner.showDialog(2);
    }
}
