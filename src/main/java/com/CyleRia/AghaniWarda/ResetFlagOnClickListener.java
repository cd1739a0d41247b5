/*
 * Clears showingTrackInfo on any button click of its dialog, whatever which is, just as the cancel
 * listener does.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio145692 activity;
    
    ResetFlagOnClickListener(Audio145692 audio) {
    	this.activity = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    	activity.showingTrackInfo = false;
	}
}
