package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

// Dialog dismissal listener to flag the track info dialog as closed
final class AltDialogClickListener implements DialogInterface.OnClickListener {
    final Audio145621 owner;

    AltDialogClickListener(Audio145621 activity) {
        owner = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button, whatever its which value, marks the track info dialog closed.
		owner.showingTrackInfo = false;
	}
}
