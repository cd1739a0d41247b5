package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

// Dialog dismissal listener to flag the track info dialog as closed
final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
    final Audio145700 owner;

    DialogCancelListener4(Audio145700 activity) {
        owner = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Back or outside-touch cancels without any button click, so the flag is reset here as
		// well.
		owner.showingTrackInfo = false;
	}
}
