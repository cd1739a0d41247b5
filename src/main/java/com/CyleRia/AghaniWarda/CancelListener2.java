/*
 * Clears the activity's showingTrackInfo flag when the dialog is cancelled, so the activity no
 * longer counts it as showing.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Cancel listener for the track info dialog.
 */
final class CancelListener2 implements DialogInterface.OnCancelListener {
	
	final Audio145703 activity;
	
	CancelListener2(Audio145703 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
