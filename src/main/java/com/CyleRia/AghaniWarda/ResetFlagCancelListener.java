/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, so the info dialog is no
 * longer counted as open.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/** Handles cancellation of the track info dialog. */
final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {

    final Audio145702 owner;

    ResetFlagCancelListener(Audio145702 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
