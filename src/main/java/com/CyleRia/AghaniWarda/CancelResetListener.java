/*
 * When the user cancels the track-info dialog, showingTrackInfo is cleared so the activity stops
 * treating that dialog as shown.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelResetListener implements
		DialogInterface.OnCancelListener {
	final Audio145693 activity;
	CancelResetListener(Audio145693 activity) {
		this.activity = activity;
		}
		
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
		}
	}
