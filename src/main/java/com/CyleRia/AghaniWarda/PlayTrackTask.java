/*
 * A Runnable that carries a clicked item and the metadata loaded for it. Its run method passes
 * both to applyTrackMetadata while it closes dialog 3 and opens dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PlayTrackTask implements
		Runnable {
	final Audio145622 activity;
	final AudioItem item;
	final TrackMetadata result;
	PlayTrackTask(Audio145622 activity, AudioItem clicked, TrackMetadata result) {
		this.activity = activity;
		this.item = clicked;
		this.result = result;
		}
	/**
	 * Swaps dialog 3 for dialog 2 with showingTrackInfo set.
	 */
	public final void run() {
		activity.removeDialog(3);
		activity.applyTrackMetadata(item, result);

		activity.showingTrackInfo = true;
		activity.showDialog(2);

		}
}
