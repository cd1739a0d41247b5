/*
 * Clears the Audio145692 showingTrackInfo flag when its dialog is cancelled, so the activity no
 * longer treats track info as shown.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio145692 activity;
    
    ResetFlagOnCancelListener(Audio145692 audio) {
    	this.activity = audio;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
    	activity.showingTrackInfo = false;
    }
}
