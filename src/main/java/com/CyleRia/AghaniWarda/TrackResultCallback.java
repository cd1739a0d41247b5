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
	public final void onResult(TrackMetadata result) {
		activity.handleTrackInfoResult(item, result);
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
