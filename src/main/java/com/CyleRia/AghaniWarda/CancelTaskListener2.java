/*
 * Cancelling the dialog calls cancel(true) on the activity's infoLoader and removes dialog 3; with
 * no infoLoader nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio145616 activity;

    CancelTaskListener2(Audio145616 activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.infoLoader != null) {
            activity.infoLoader.cancel(true);
            activity.removeDialog(3);
        }
    }
}
