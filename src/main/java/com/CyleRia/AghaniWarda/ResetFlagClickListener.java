/*
 * Clears the owner's showingTrackInfo flag on any dialog button click; the value of which is
 * ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/** Handles close button on the track info dialog. */
final class ResetFlagClickListener implements DialogInterface.OnClickListener {

    final Audio145702 owner;

    ResetFlagClickListener(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
