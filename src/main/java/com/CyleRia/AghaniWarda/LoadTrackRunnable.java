/*
 * Keeps one item and its loaded TrackMetadata together, so the Audio145692 activity receives both
 * at once when this runs.
 */
package com.CyleRia.AghaniWarda;

/**
 * Applies loaded metadata for one item, then swaps dialog 3 for dialog 2.
 */
final class LoadTrackRunnable implements Runnable {
    final Audio145692 activity;
    final AudioItem item;
    final TrackMetadata result;
    
    LoadTrackRunnable(Audio145692 audio, AudioItem item, TrackMetadata result) {
    	this.activity = audio;
    	this.item = item;
    	this.result = result;
    }
    
	@Override
	public final void run() {
    	activity.removeDialog(3);
    	activity.setTrackInfo(item, result);
        // The scroll offset goes back to 0, since ScrollRunnable2 scrolls the dialog to
        // trackInfoScrollY and a new track should open at the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
