package com.CyleRia.AghaniWarda;

/**
 * Runnable that shows the track info dialog for a fetched result.
 */
final class PlayTrackRunnable6 implements Runnable {

	final Audio145704 activity;
	final AudioItem item;
	final TrackMetadata result;
	
	PlayTrackRunnable6(Audio145704 listActivity,
			AudioItem itm, TrackMetadata res) {
		
		activity = listActivity;
		item = itm;
		result = res;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown.
		activity.removeDialog(3);
		Audio145704.applyTrackMetadata(activity, item, result);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
