package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

/**
 * Cancels trackInfoTask and removes dialog 3. Does nothing when no task is pending.
 */
final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio145697 owner;
    CancelLoadListener(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        if (owner.trackInfoTask != null) {
            owner.trackInfoTask.cancel(true);
            owner.removeDialog(3);
        }
    }
}
