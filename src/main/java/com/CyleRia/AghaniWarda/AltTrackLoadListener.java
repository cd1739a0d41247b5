package com.CyleRia.AghaniWarda;

// Listener to get track information from site
final class AltTrackLoadListener implements LoadListener {
    final Audio145621 owner;
    final AudioItem item;

	AltTrackLoadListener(Audio145621 context, AudioItem audioItem) {
		owner = context;
		item = audioItem;
	}

    @Override
    public final void onLoaded(TrackMetadata metadata) {
    	Audio145621.postTrackInfo(owner, item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
    	String message = "onError: "+ errorCode +" for: "+ url;

    	// Only error codes -3 and -1 record the url in lastBad7Html; every other code is ignored.
    	switch (errorCode) {
    		case -3:
    		case -1:
    			owner.lastBad7Html = url;
    			break;
		    default:
			    break;
    	}
    }
}
