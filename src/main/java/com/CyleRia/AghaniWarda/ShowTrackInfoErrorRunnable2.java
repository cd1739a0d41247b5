/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a toast on the Audio145692
 * activity.
 */
package com.CyleRia.AghaniWarda;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable2 implements Runnable {
    final Audio145692 activity;
    
    ShowTrackInfoErrorRunnable2(Audio145692 audio) {
    	this.activity = audio;
    }
    
	@Override
	public final void run() {
    	activity.removeDialog(3);
    	Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
