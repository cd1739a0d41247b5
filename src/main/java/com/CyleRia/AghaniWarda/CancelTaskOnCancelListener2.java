package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio145633 activity;
	
	CancelTaskOnCancelListener2(Audio145633 audio) {
		this.activity = audio;
	}
    
    @Override
    public final void onCancel(DialogInterface dialog) {
    	// Without a metadata task nothing happens, and dialog 3 is not removed either.
    	if (activity.metadataTask != null) {
    		activity.metadataTask.cancel(true);
    		activity.resetMetaDataState();
    		activity.cancelMetaDataTask();
    		activity.removeDialog(3);
    	}
    }
}
