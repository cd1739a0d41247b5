/*
 * Clears owner.showingTrackInfo whenever the dialog this listener is attached to is cancelled.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnCancelListener {
    final Audio145697 owner;
    CancelDialogListener(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
