package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Cancelling interrupts infoTask and removes dialog 3; with no task running, nothing happens.
 */
final class LoadingTaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio145708 audio;
	LoadingTaskCancelListener( Audio145708 audio ) {
		this.audio = audio;
	}
	public final void onCancel( DialogInterface dialog ) {
		if ( audio.infoTask != null ) {
			audio.infoTask.cancel( true );
			Audio145708.access$5300( audio );
			Audio145708.access$5000( audio );
			audio.removeDialog( 3 );
		}
	}
}
