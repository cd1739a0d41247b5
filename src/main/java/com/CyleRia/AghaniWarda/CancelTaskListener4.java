package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskListener4 implements
		DialogInterface.OnCancelListener {
	final AudioActivity activity;
	 CancelTaskListener4(AudioActivity activity) {
		this.activity = activity;
		}

		/**
		 * Cancels trackInfoTask and removes dialog 3. When no task is set, nothing is done.
		 */
		public final void onCancel(DialogInterface dialog) {
			if (activity.trackInfoTask != null) {
				activity.trackInfoTask.cancel(true);

				AudioActivity.access$5300(activity);
				AudioActivity.access$5000(activity);
				activity.removeDialog(3);
				}
			}
}
