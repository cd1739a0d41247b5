/*
 * Holds an item and its loaded metadata until run. Then applyTrackMetadata fills the activity's
 * fields, and dialog 2 opens with showingTrackInfo set.
 */
package com.CyleRia.AghaniWarda;

final class Audio145791TrackInfoReadyRunnable implements Runnable {
	final TrackMetadata result;
	final AudioItem item;

	Audio145791TrackInfoReadyRunnable(Audio145791 owner, AudioItem audioItem, TrackMetadata metadata) {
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

	final Audio145791 audio;
}
