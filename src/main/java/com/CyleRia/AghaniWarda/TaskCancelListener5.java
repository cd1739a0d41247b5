package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

// Cancel the fetch task when its dialog is cancelled
final class TaskCancelListener5 implements DialogInterface.OnCancelListener {
    final Audio145700 owner;

    TaskCancelListener5(Audio145700 activity) {
        owner = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {

		// Without a fetch task nothing is reset. cancel(true) may interrupt the running background
		// thread.
		if (owner.fetchTask != null) {
			owner.fetchTask.cancel(true);

			// Drop the pending item and the task
			owner.pendingItem = null;
			owner.fetchTask = null;
			owner.removeDialog(3);
		}
	}
}
