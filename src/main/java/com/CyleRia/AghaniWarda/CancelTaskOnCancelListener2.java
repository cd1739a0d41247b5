package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio145692 activity;
	
	CancelTaskOnCancelListener2(Audio145692 audio) {
		this.activity = audio;
	}
    
    @Override
    public final void onCancel(DialogInterface dialog) {
    	// Without a track info task nothing happens, and dialog 3 is not removed either.
    	if (activity.trackInfoTask != null) {
    		activity.trackInfoTask.cancel(true);
    		activity.trackInfoItem = null;
    		activity.trackInfoTask = null;
    		activity.removeDialog(3);
    	}
    }
}
