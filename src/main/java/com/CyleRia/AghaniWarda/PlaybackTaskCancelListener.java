package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class PlaybackTaskCancelListener
	implements android.content.DialogInterface.OnCancelListener {
	PlaybackTaskCancelListener(Audio145699 audio) {
		super();
		this.audio = audio;
	}
	
	/**
	 * Nothing happens when no info task exists, so dialog 3 stays up.
	 */
	public void onCancel(DialogInterface dialog) {
		if (audio.infoTask != null) {
			// cancel(true) may interrupt the task; the task and the pending item are then dropped.
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			audio.pendingItem = null;
			audio.removeDialog(3);
		}
	}

	private final Audio145699 audio;
}
