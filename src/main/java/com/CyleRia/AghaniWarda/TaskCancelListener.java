/*
 * On cancel, stops Audio145628's trackInfoLoader, allowing the worker thread to be interrupted,
 * and removes dialog 3. Nothing happens when no loader exists.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio145628 audio;

	TaskCancelListener(final Audio145628 m) { audio = m; }

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (audio.trackInfoLoader != null) {
			audio.trackInfoLoader.cancel(true);
			audio.removeDialog(3);
		}
	}
}
