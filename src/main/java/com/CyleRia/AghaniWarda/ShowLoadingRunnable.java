/*
 * Carries an item and its loaded metadata to Audio145787 and opens the track-info dialog when run.
 */
package com.CyleRia.AghaniWarda;

final class ShowLoadingRunnable
implements Runnable
{
	final Audio145787 activity;
	final TrackMetadata callback;
	final AudioItem item;

	ShowLoadingRunnable(Audio145787 audio145797, AudioItem audioitem, TrackMetadata trackmetadata)
	{
		activity = audio145797;
		item = audioitem;
		callback = trackmetadata;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is replaced by dialog 2 after the metadata is applied.
		activity.removeDialog(3);
		activity.setTrackInfo(item, callback);
		// The flag is set before showDialog so dismiss listeners have a state to clear.
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
