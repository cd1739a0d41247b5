/*
 * Clears Audio145684.showingTrackInfo when a button of its dialog is clicked. The which argument
 * is ignored, so every button behaves the same.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class FetchLoadingDismissListener implements DialogInterface.OnClickListener {
    final Audio145684 activity;

    FetchLoadingDismissListener(Audio145684 activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogInterface, int which) {
        this.activity.showingTrackInfo = false;
    }
}
