/*
 * When a dialog is cancelled, this drops any pending track-info lookup along with its item, its
 * task and dialog 3.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskListener4 implements
		DialogInterface.OnCancelListener {
	final Audio145693 activity;
	 CancelTaskListener4(Audio145693 activity) {
		this.activity = activity;
		}

		public final void onCancel(DialogInterface dialog) {
			// If no lookup is pending, nothing is cleared and dialog 3 is left open.
			if (activity.trackInfoTask != null) {
				activity.trackInfoTask.cancel(true);

				activity.pendingTrackItem = null;
				activity.trackInfoTask = null;
				activity.removeDialog(3);
				}
			}
}
