/*
 * Receives load results for one item on behalf of the Audio145635 activity. Success passes the
 * item and its metadata to postTrackInfo. On error, codes -3 and -1 keep the html in lastBadHtml,
 * and any other code changes nothing.
 */
package com.CyleRia.AghaniWarda;

final class TrackCallbackAltListener implements LoadListener {
    final Audio145635 activity;
    final AudioItem item;
    
    TrackCallbackAltListener(Audio145635 audio, AudioItem item) {
    	this.activity = audio;
    	this.item = item;
    }
    
    @Override
    public final void onLoaded(TrackMetadata result) {
		activity.postTrackInfo(this.item, result);
	}
    
    @Override
    public final void onError(String html, int errorCode) {
    	String logString = new StringBuilder("onError: ").append(errorCode).append(" for: ").append(html).toString();
        switch (errorCode) {
            case -3:
            case -1:
                activity.lastBadHtml = html;
                break;
        }
    }
}
