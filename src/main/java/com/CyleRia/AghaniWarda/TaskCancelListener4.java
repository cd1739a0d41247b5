package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class TaskCancelListener4
	implements android.content.DialogInterface.OnCancelListener {
	TaskCancelListener4(Audio145698 audio) {
		super();
		this.audio = audio;
	}
	
	/**
	 * Nothing happens when no track-info task exists, so dialog 3 stays up.
	 */
	public void onCancel(DialogInterface dialog) {
		if (audio.trackInfoTask != null) {
			// cancel(true) may interrupt the running task; the task and the pending item are then dropped.
			audio.trackInfoTask.cancel(true);
			audio.trackInfoTask = null;
			audio.pendingTrackItem = null;
			audio.removeDialog(3);
		}
	}

	private final Audio145698 audio;
}
