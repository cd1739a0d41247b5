package com.CyleRia.AghaniWarda;

final class PlayItemRunnable3 implements Runnable
{
	final Audio145781 activity;
	final AudioItem item;
	final TrackMetadata callback;
	PlayItemRunnable3(Audio145781 audio145781, AudioItem item, TrackMetadata callback)
	{
		this.activity = audio145781;
		this.item = item;
		this.callback = callback;
	}
	/**
	 * Dialog 3 is removed and showingTrackInfo is set before dialog 2 is shown with this item's
	 * details and title.
	 */
	public final void run()
	{
		this.activity.removeDialog(3);
		this.activity.showTrackDetails(this.item, this.callback);
		this.activity.resetPendingState();
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
		this.activity.setTrackTitle(this.item.getKey());
	}
}
