/*
 * When a dialog that uses this listener is cancelled, it clears the activity's showingTrackInfo
 * flag and does nothing else.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogCancelListener6 implements DialogInterface.OnCancelListener {
    final Audio145778 activity;

    DialogCancelListener6(Audio145778 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
