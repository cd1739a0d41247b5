package com.CyleRia.AghaniWarda;

/**
 * Result callback for a track metadata request.
 */
final class ItemErrorCallback implements LoadListener {
	
	final Audio145704 activity;
	final AudioItem item;
	
	ItemErrorCallback(Audio145704 listActivity, AudioItem itm) {
		this.activity = listActivity;
		this.item = itm;
	}
	
	@Override
	public final void onLoaded(TrackMetadata res) {
		// A successful result goes straight to showTrackMetadata.
		activity.showTrackMetadata(item, res);
	}
	
	@Override
	public final void onError(String message, int type) {
		String logMessage = "onError: " + type + " for: " + message;
		switch (type)
		{
			case -3:
			case -1:
				// Only error types -3 and -1 record the message in lastErrorPage. Any other type
				// is ignored.
				activity.lastErrorPage = message;
				break;
		}
	}
}
