/*
 * When the dialog is cancelled, cancels the owner's running trackInfoTask, allowing interruption,
 * and removes dialog 3; with no task, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskDialogListener implements DialogInterface.OnCancelListener {
        final Audio145785 owner;

        CancelTaskDialogListener(final Audio145785 owner) { this.owner = owner; }

        @Override
        public final void onCancel(final DialogInterface d) {
            if (owner.trackInfoTask != null) {
                owner.trackInfoTask.cancel(true);
                owner.removeDialog(3);
            }
        }
    }
