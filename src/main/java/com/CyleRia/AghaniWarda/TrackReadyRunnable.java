package com.CyleRia.AghaniWarda;

/**
 * Removes dialog 3, fills the dialog from item and result, and shows dialog 2.
 */
final class TrackReadyRunnable implements Runnable {
	final Audio145712 audio;
	final AudioItem item;
	final TrackMetadata result;
	TrackReadyRunnable( Audio145712 audio, AudioItem item, TrackMetadata result ) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}
	public final void run() {
		audio.removeDialog( 3 );
		audio.fillTrackInfo( item, result );
		audio.showingTrackInfo = true;
		audio.showDialog( 2 );
	}
}
