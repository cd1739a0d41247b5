package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class TaskCancelDialogListener2 implements DialogInterface.OnCancelListener {

	private final Audio145688 audio;

	TaskCancelDialogListener2(Audio145688 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Does nothing without a fetch task; otherwise stops it, drops it and the pending track,
		// then closes dialog 3.
		if (audio.fetchTask != null) {
			audio.fetchTask.cancel(true);
			audio.fetchTask = null;
			audio.pendingTrack = null;
			audio.removeDialog(3);
		}
	}
}
