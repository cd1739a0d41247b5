/*
 * Receives load results for one item on behalf of the Audio145692 activity. Success hands the item
 * and its metadata to showTrackInfo, and an error only records html for some codes.
 */
package com.CyleRia.AghaniWarda;

final class TrackCallbackListener implements LoadListener {
    final Audio145692 activity;
    final AudioItem item;
    
    TrackCallbackListener(Audio145692 audio, AudioItem item) {
    	this.activity = audio;
    	this.item = item;
    }
    
    @Override
    public final void onLoaded(TrackMetadata result) {
		// The item captured at construction travels with the result, so the track info shown
		// belongs to the item the load was made for.
		activity.showTrackInfo(this.item, result);
	}
    
    @Override
    public final void onError(String html, int errorCode) {
    	String logString = new StringBuilder("onError: ").append(errorCode).append(" for: ").append(html).toString();
        // Only codes -3 and -1 store the html in lastBad7Html; any other code leaves it unchanged.
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBad7Html = html;
                break;
        }
    }
}
