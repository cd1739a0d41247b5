/*
 * Clears Audio145684.showingTrackInfo when the dialog carrying this listener is cancelled, undoing
 * the true that the runnables set before showDialog(2).
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class FetchLoadingCancelListener implements DialogInterface.OnCancelListener {
    final Audio145684 activity;

    FetchLoadingCancelListener(Audio145684 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
