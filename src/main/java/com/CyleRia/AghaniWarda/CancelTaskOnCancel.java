/*
 * When the dialog is cancelled, cancels the owner's metadata task with interruption and removes
 * dialog 3; if no task is set, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {

    final Audio145685 owner;

    CancelTaskOnCancel(Audio145685 activity) {
        owner = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.metadataTask != null) {
            owner.metadataTask.cancel(true);
            owner.removeDialog(3);
        }
    }
}
