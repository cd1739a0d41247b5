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
			// cancel(true) may interrupt the task; views and stored info are then reset.
			audio.infoTask.cancel(true);
			Audio145699.resetTrackInfoViews(audio);
			Audio145699.clearTrackInfo(audio);
			audio.removeDialog(3);
		}
	}

	private final Audio145699 audio;
}
