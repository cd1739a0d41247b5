/*
 * Cancelling the loading dialog cancels the owner's infoTask, if any, and removes dialog 3;
 * without a task nothing happens.
 */
package com.CyleRia.AghaniWarda;

final class SecondaryLoadCancelListener implements android.content.DialogInterface.OnCancelListener {
	SecondaryLoadCancelListener(Audio145792 owner) {
		audio = owner;
	}

	@Override
	public final void onCancel(android.content.DialogInterface dialog) {
		if (audio.infoTask != null) {
			audio.infoTask.cancel(true);
			audio.removeDialog(3);
		}
	}

	final Audio145792 audio;
}
