/*
 * Holds one item with its loaded TrackMetadata, so both reach the Audio145635 activity together
 * when the runnable is run.
 */
package com.CyleRia.AghaniWarda;

/**
 * Applies loaded metadata for one item, then swaps dialog 3 for dialog 2.
 */
final class LoadTrackAltRunnable implements Runnable {
    final Audio145635 activity;
    final AudioItem item;
    final TrackMetadata result;
    
    LoadTrackAltRunnable(Audio145635 audio, AudioItem item, TrackMetadata result) {
    	this.activity = audio;
    	this.item = item;
    	this.result = result;
    }
    
	@Override
	public final void run() {
    	activity.removeDialog(3);
    	activity.setTrackInfo(item, result);
        // The flag is set before showDialog(2), so it is already true from the moment the dialog
        // is requested.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
