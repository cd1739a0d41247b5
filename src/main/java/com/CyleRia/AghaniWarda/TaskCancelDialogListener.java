/*
 * When the dialog is cancelled, cancels Audio145629's trackInfoTask with interruption allowed and
 * removes dialog 3. With no task, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class TaskCancelDialogListener implements DialogInterface.OnCancelListener {
	final Audio145629 audio;

	TaskCancelDialogListener(final Audio145629 m) { audio = m; }

	@Override
	public final void onCancel(final DialogInterface di) {
		if (audio.trackInfoTask != null) {
			audio.trackInfoTask.cancel(true);
			audio.removeDialog(3);
		}
	}
}
