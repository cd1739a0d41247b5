/*
 * Clears showingTrackInfo when its dialog is cancelled, so the activity no longer treats track
 * info as shown.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {

    final Audio145685 owner;

    ResetLoadingOnCancel(Audio145685 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
