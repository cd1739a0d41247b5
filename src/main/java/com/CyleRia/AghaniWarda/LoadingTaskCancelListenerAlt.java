/*
 * Cancelling the dialog interrupts metadataTask with cancel(true) and removes dialog 3; when no
 * task is set, the cancel changes nothing.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingTaskCancelListenerAlt implements DialogInterface.OnCancelListener {
	final Audio145712 audio;
	LoadingTaskCancelListenerAlt( Audio145712 audio ) {
		this.audio = audio;
	}
	public final void onCancel( DialogInterface dialog ) {
		if ( audio.metadataTask != null ) {
			audio.metadataTask.cancel( true );
			audio.removeDialog( 3 );
		}
	}
}
