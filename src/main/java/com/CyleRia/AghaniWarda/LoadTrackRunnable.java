package com.CyleRia.AghaniWarda;

/**
 * Applies loaded metadata for one item, then swaps dialog 3 for dialog 2 and shows the item's URL
 * as status.
 */
final class LoadTrackRunnable implements Runnable {
    final Audio145633 activity;
    final AudioItem item;
    final TrackMetadata result;
    
    LoadTrackRunnable(Audio145633 audio, AudioItem item, TrackMetadata result) {
    	this.activity = audio;
    	this.item = item;
    	this.result = result;
    }
    
	@Override
	public final void run() {
    	activity.removeDialog(3);
    	activity.onTrackInfoLoaded(item, result);
        activity.updateButtons();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.setTextStatus(item.getUrl());
    }
}
