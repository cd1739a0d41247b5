package com.CyleRia.AghaniWarda;

// Handle metadata resolve completion in 'info' context
final class PlayTrackRunnable5 implements Runnable {
    final Audio145701 owner;
    final AudioItem item;
    final TrackMetadata track;

    PlayTrackRunnable5(Audio145701 activity, AudioItem listItem, TrackMetadata trackData) {
    	owner = activity;
    	item = listItem;
    	track = trackData;
    }

    @Override
    public final void run() {
    	owner.removeDialog(3);
    	// Metadata is applied before refreshTrackInfoUi so the dialog shows it; loadTrackInfo runs
    	// only after the dialog is shown.
    	owner.applyTrackMetadata(item, track);

    	// Refresh UI and show dialog
    	owner.refreshTrackInfoUi();
    	owner.showingTrackInfo = true;
    	owner.showDialog(2);

    	// Load track data
    	owner.loadTrackInfo(item.getKey());
    }
}
