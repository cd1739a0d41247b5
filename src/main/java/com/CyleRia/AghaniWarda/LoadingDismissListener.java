/*
 * Resets Audio145635.showingTrackInfo to false on a click of any dialog button, since the which
 * argument is never read.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingDismissListener implements DialogInterface.OnClickListener {
    final Audio145635 activity;

    LoadingDismissListener(Audio145635 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
