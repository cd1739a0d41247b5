package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

// Dialog dismissal listener to flag the track info dialog as closed
final class AltDialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio145621 owner;

    AltDialogCancelListener(Audio145621 activity) {
        owner = activity;
    }

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Back or outside-touch cancels without any button click, so the flag is reset here as
		// well.
		owner.showingTrackInfo = false;
	}
}
