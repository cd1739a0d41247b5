package com.CyleRia.AghaniWarda;

final class ShowLoadingRunnable
implements Runnable
{
	final Audio145797 activity;
	/**
	 * The field named callback holds the TrackMetadata passed in.
	 */
	final TrackMetadata callback;
	final AudioItem item;

	ShowLoadingRunnable(Audio145797 audio145797, AudioItem audioitem, TrackMetadata trackmetadata)
	{
		activity = audio145797;
		item = audioitem;
		callback = trackmetadata;
	}

	@Override
	public final void run()
	{
		// Dialog 3 is replaced by dialog 2 after the metadata is applied; the item URL is handed
		// on last.
		activity.removeDialog(3);
		Audio145797.access$3200(activity, item, callback);
		Audio145797.access$4600(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio145797.access$4100(activity, item.getUrl());
	}
}
