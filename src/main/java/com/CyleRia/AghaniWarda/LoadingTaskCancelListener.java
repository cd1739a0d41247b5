package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Cancelling interrupts trackInfoTask and removes dialog 3; with no task running, nothing happens.
 */
final class LoadingTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio145783 audio;
	LoadingTaskCancelListener( Audio145783 audio ) {
		this.audio = audio;
	}
	public final void onCancel( DialogInterface dialog ) {
		if ( audio.trackInfoTask != null ) {
			audio.trackInfoTask.cancel( true );
			audio.removeDialog( 3 );
		}
	}
}
