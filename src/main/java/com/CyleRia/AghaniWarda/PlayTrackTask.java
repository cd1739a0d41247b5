package com.CyleRia.AghaniWarda;

final class PlayTrackTask implements
		Runnable {
	final AudioActivityB activity;
	final AudioItem item;
	final TrackMetadata result;
	PlayTrackTask(AudioActivityB activity, AudioItem clicked, TrackMetadata result) {
		this.activity = activity;
		this.item = clicked;
		this.result = result;
		}
	/**
	 * Swaps dialog 3 for dialog 2 with showingTrackInfo set. The item key is passed on last.
	 */
	public final void run() {
		activity.removeDialog(3);
		AudioActivityB.access$3200(activity, item, result);
		AudioActivityB.access$4600(activity);

		activity.showingTrackInfo = true;
		activity.showDialog(2);

		AudioActivityB.access$4100(activity, item.getKey());
		}
}
