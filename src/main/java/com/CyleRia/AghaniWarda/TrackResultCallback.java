package com.CyleRia.AghaniWarda;

/**
 * Result callback for a track metadata request.
 */
final class TrackResultCallback implements LoadListener {
	
	final Audio145703 activity;
	final AudioItem item;
	
	TrackResultCallback(Audio145703 listActivity, AudioItem itm) {
		this.activity = listActivity;
		this.item = itm;
	}
	
	@Override
	public final void onLoaded(TrackMetadata result) {
		activity.postTrackInfo(item, result);
	}
	
	@Override
	public final void onError(String message, int type) {
		String logMessage = "onError: " + type + " for: " + message;
		switch (type)
		{
			case -3:
			case -1:
				// Only error types -3 and -1 record the message in lastBadHtml. Any other type
				// is ignored.
				activity.lastBadHtml = message;
				break;
		}
	}
}
