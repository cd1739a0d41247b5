/*
 * When the dialog is cancelled, calls cancel(true) on the owner's infoTask and removes dialog 3;
 * if infoTask is null, nothing happens.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
        final Audio145784 owner;

        CancelTaskOnCancelListener(final Audio145784 owner) { this.owner = owner; }

        @Override
        public final void onCancel(final DialogInterface d) {
            if (owner.infoTask != null) {
                owner.infoTask.cancel(true);
                owner.removeDialog(3);
            }
        }
    }
