/*
 * Resets Audio145635.showingTrackInfo to false when its dialog is cancelled, matching how
 * LoadingDismissListener handles a button click.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class LoadingCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio145635 activity;

    LoadingCancelListener2(Audio145635 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
