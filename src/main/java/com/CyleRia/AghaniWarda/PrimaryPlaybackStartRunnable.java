/*
 * Carries fetched TrackMetadata and its item to the owner as a Runnable, so applyTrackMetadata and
 * the dialog swap run wherever the runnable is posted.
 */
package com.CyleRia.AghaniWarda;

final class PrimaryPlaybackStartRunnable implements Runnable {
	final TrackMetadata result;
	final AudioItem item;

	PrimaryPlaybackStartRunnable(Audio145792 owner, AudioItem audioItem, TrackMetadata metadata) {
		audio = owner;
		item = audioItem;
		result = metadata;
	}

	@Override
	public final void run() {
		// Dialog 3 closes before the result is applied, then dialog 2 shows.
		audio.removeDialog(3);
		audio.applyTrackMetadata(item, result);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio145792 audio;
}
