package com.CyleRia.AghaniWarda;

// Handle metadata resolve completion in 'info' context
final class PlayTrackRunnable5 implements Runnable {
    final Audio145621 owner;
    final AudioItem item;
    final TrackMetadata track;

    PlayTrackRunnable5(Audio145621 activity, AudioItem listItem, TrackMetadata trackData) {
    	owner = activity;
    	item = listItem;
    	track = trackData;
    }

    @Override
    public final void run() {
    	owner.removeDialog(3);
    	// Metadata is applied and the scroll reset before the dialog is shown.
    	Audio145621.setTrackInfo(owner, item, track);

    	// Refresh UI and show dialog
    	Audio145621.resetTrackInfoScroll(owner);
    	owner.showingTrackInfo = true;
    	owner.showDialog(2);
    }
}
