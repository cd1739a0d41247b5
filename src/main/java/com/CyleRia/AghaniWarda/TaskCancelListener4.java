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
			// cancel(true) may interrupt the running task; views and stored info are then reset.
			audio.trackInfoTask.cancel(true);
			Audio145698.resetTrackInfoViews(audio);
			Audio145698.clearTrackInfo(audio);
			audio.removeDialog(3);
		}
	}

	private final Audio145698 audio;
}
