package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

// Click listener that clears the track info flag
final class DismissClickListener3 implements DialogInterface.OnClickListener {
	
	final Audio145703 activity;
	
	DismissClickListener3(Audio145703 listActivity) {
		this.activity = listActivity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The flag is cleared whichever button was clicked; which is ignored.
		activity.showingTrackInfo = false;
	}
}
