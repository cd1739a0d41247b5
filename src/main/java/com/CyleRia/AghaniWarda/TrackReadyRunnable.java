package com.CyleRia.AghaniWarda;

/**
 * Removes dialog 3, fills the dialog from item and result, and shows dialog 2; the item id is
 * handed on only after the dialog is shown.
 */
final class TrackReadyRunnable implements Runnable {
	final Audio145712 audio;
	final AudioItem item;
	final StreamMetadata result;
	TrackReadyRunnable( Audio145712 audio, AudioItem item, StreamMetadata result ) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}
	public final void run() {
		audio.removeDialog( 3 );
		Audio145712.access$3200( audio, item, result );
		Audio145712.access$4600( audio );
		audio.infoDialogVisible = true;
		audio.showDialog( 2 );
		Audio145712.access$4100( audio, item.getId() );
	}
}
