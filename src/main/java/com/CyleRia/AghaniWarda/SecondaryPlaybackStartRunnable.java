/*
 * Holds an item and its fetched TrackMetadata for the owner, so setTrackInfo and the dialog swap
 * run wherever this runnable is posted.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryPlaybackStartRunnable implements Runnable {
	final TrackMetadata result;
	final AudioItem item;

	SecondaryPlaybackStartRunnable(Audio145793 owner, AudioItem audioItem, TrackMetadata metadata) {
		audio = owner;
		item = audioItem;
		result = metadata;
	}

	@Override
	public final void run() {
		// Dialog 3 closes before the result is applied and dialog 2 shows.
		audio.removeDialog(3);
		audio.setTrackInfo(item, result);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}

	final Audio145793 audio;
}
