/*
 * Runs once track metadata is ready: it removes dialog 3, passes the item and metadata to the
 * activity, marks the info dialog as shown before opening dialog 2, then passes on the item's key.
 */
package com.CyleRia.AghaniWarda;

final class Audio145715PlaybackStartRunnable
	implements Runnable
{
	Audio145715PlaybackStartRunnable(Audio145715 audio, AudioItem audioItem, TrackMetadata metadata)
	{
		activity = audio;
		item = audioItem;
		result = metadata;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audio145715.access$3200(activity, item, result);
		Audio145715.access$4600(activity);
		activity.infoDialogShown = true;
		activity.showDialog(2);
		Audio145715.access$4100(activity, item.getKey());
	}

	final Audio145715 activity;
	final AudioItem item;
	final TrackMetadata result;
}
