package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

// Dialog dismissal listener to flag the track info dialog as closed
final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio145700 owner;

    DialogClickListener2(Audio145700 activity) {
        owner = activity;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button, whatever its which value, marks the track info dialog closed.
		owner.showingTrackInfo = false;
	}
}
