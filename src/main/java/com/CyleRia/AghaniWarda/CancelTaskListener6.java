/*
 * On dialog cancel with a trackInfoTask present, it cancels the task with true and resets track
 * info scroll and art. It then removes dialog 3. With no task, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskListener6 implements DialogInterface.OnCancelListener {
	final Audio145775 owner;

	CancelTaskListener6 (Audio145775 owner) {
		this.owner = owner;
	}

	@Override
	public final void onCancel (DialogInterface dialog) {
		if (owner.trackInfoTask != null) {
			owner.trackInfoTask.cancel (true);
			owner.scrollTrackInfoDialog();
			owner.setTrackArtVisibility();
			owner.removeDialog (3);
		}
	}
}
