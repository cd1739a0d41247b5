package com.CyleRia.AghaniWarda;

import android.widget.Toast;

/**
 * Runnable that shows the "unable to get track info" toast after dismissing the loading dialog.
 */
final class UnableToGetInfoRunnable implements Runnable {
	
	final Audio145703 activity;
	
	UnableToGetInfoRunnable(Audio145703 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before the toast, so the two never show together.
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
