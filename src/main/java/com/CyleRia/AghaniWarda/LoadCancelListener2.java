/*
 * When the loading dialog is cancelled, cancels the running track info task with interruption,
 * clears the task field and removes dialog 3. If no task is stored, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Cancel listener for track info loading dialog.
 */
final class LoadCancelListener2 implements DialogInterface.OnCancelListener {
	
	final Audio145703 activity;
	
	LoadCancelListener2(Audio145703 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.removeDialog(3);
		}
	}
}
