package com.CyleRia.AghaniWarda;

// Listener to get track information from site
final class TrackLoadListener4 implements LoadListener {
    final Audio145700 owner;
    final AudioItem item;

	TrackLoadListener4(Audio145700 context, AudioItem audioItem) {
		owner = context;
		item = audioItem;
	}

    @Override
    public final void onLoaded(TrackMetadata metadata) {
    	owner.applyTrackInfo(item, metadata);
    }

    @Override
    public final void onError(String url, int errorCode) {
    	String message = "onError: "+ errorCode +" for: "+ url;

    	// Only error codes -3 and -1 record the url in lastBadHtml; every other code is ignored.
    	switch (errorCode) {
    		case -3:
    		case -1:
    			owner.lastBadHtml = url;
    			break;
		    default:
			    break;
    	}
    }
}
