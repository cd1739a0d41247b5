/*
 * Removes dialog 3 and stores the item and its metadata through setTrackInfo. It then sets
 * showingTrackInfo and shows dialog 2.
 */
package com.CyleRia.AghaniWarda;

final class PreparePlaybackRunnable implements Runnable {
	final Audio145629 audio;
	final AudioItem item;
	final TrackMetadata info;

	PreparePlaybackRunnable(final Audio145629 m, final AudioItem i, final TrackMetadata t) { audio = m; item = i; info = t; }

	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.setTrackInfo(item, info);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
