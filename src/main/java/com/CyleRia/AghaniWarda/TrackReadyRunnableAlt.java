package com.CyleRia.AghaniWarda;

/**
 * Removes dialog 3, fills the dialog from item and result, and shows dialog 2.
 */
final class TrackReadyRunnableAlt implements Runnable {
	final Audio145784 audio;
	final AudioItem item;
	final TrackMetadata result;
	TrackReadyRunnableAlt( Audio145784 audio, AudioItem item, TrackMetadata result ) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}
	public final void run() {
		audio.removeDialog( 3 );
		audio.setTrackInfo(item, result );
		audio.showingTrackInfo = true;
		audio.showDialog( 2 );
	}
}
