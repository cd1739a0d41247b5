package com.CyleRia.AghaniWarda;

/**
 * Removes dialog 3, fills the dialog from item and result, and shows dialog 2. The item id is
 * handed on last, after the dialog is already showing.
 */
final class TrackReadyRunnableAlt implements Runnable {
	final Audio145714 audio;
	final AudioItem item;
	final StreamMetadata result;
	TrackReadyRunnableAlt( Audio145714 audio, AudioItem item, StreamMetadata result ) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}
	public final void run() {
		audio.removeDialog( 3 );
		Audio145714.access$3200( audio, item, result );
		Audio145714.access$4600( audio );
		audio.infoDialogVisible = true;
		audio.showDialog( 2 );
		Audio145714.access$4100( audio, item.getId() );
	}
}
