package com.CyleRia.AghaniWarda;

final class PlayItemRunnable3 implements Runnable
{
	final Audio145693 activity;
	final AudioItem item;
	final TrackMetadata callback;
	PlayItemRunnable3(Audio145693 audio145693, AudioItem item, TrackMetadata callback)
	{
		this.activity = audio145693;
		this.item = item;
		this.callback = callback;
	}
	/**
	 * Dialog 3 is removed and showingTrackInfo is set before dialog 2 is shown with this item's
	 * details.
	 */
	public final void run()
	{
		this.activity.removeDialog(3);
		this.activity.showTrackMetadata(this.item, this.callback);
		this.activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		this.activity.showDialog(2);
	}
}
