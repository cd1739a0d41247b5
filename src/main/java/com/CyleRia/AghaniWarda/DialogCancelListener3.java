/*
 * Cancelling the dialog clears showingTrackInfo, as DialogOkListener does when its button is
 * clicked.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio145616 activity;

    DialogCancelListener3(Audio145616 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
