package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Cancels pendingTask and resets the info state. Does nothing when no task is pending.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio145697 owner;
    CancelLoadListener(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.pendingTask != null) {
            owner.pendingTask.cancel(true);
            Audio145697.prepareTrackInfo(owner);
            Audio145697.resetTrackInfo(owner);
            owner.removeDialog(3);
        }
    }
}
