/*
 * When the dialog is cancelled and an info task exists, the task is cancelled with interruption
 * allowed, the owner's pending-info and task references are cleared, and dialog 3 is removed. If
 * no task exists, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/** Handles cancel event on the loading dialog. */
final class CancelTaskListener5 implements DialogInterface.OnCancelListener {

    final Audio145621 owner;

    CancelTaskListener5(Audio145621 audio) {
        this.owner = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.infoTask != null) {
            owner.infoTask.cancel(true);
            Audio145621.clearGettingTrackInfo(owner);
            Audio145621.clearInfoTask(owner);
            owner.removeDialog(3);
        }
    }
}
