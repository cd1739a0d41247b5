/*
 * Cancelling the loading dialog cancels the owner's pending trackInfoTask and removes dialog 3;
 * with no task, nothing happens.
 */
package com.CyleRia.AghaniWarda;

final class PrimaryLoadCancelListener implements android.content.DialogInterface.OnCancelListener {
	PrimaryLoadCancelListener(Audio145791 owner) {
		audio = owner;
	}

	@Override
	public final void onCancel(android.content.DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.removeDialog(3);
		}
	}

	final Audio145791 audio;
}
