/*
 * Clears showingTrackInfo when any button of the dialog is clicked, which matches what cancelling
 * the dialog does.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class OkClickListener implements
		DialogInterface.OnClickListener {
	final  Audio145693 activity;
	 OkClickListener(Audio145693 activity) {
		this.activity = activity;
		}
		
		public final void onClick(DialogInterface arg0,
				int arg1) {
			activity.showingTrackInfo = false;
		}	
}
