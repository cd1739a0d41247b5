/*
 * Clicking the dialog's button clears showingTrackInfo, as DialogCancelListener3 does when the
 * dialog is cancelled.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio145616 activity;

    DialogOkListener(Audio145616 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
