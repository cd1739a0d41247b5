/*
 * Clears the owner's showingTrackInfo flag when the dialog is cancelled, undoing the true set just
 * before showDialog(2).
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ClearFlagCancelListener implements DialogInterface.OnCancelListener {
        final Audio145785 owner;

        ClearFlagCancelListener(final Audio145785 owner) { this.owner = owner; }

        @Override
        public final void onCancel(final DialogInterface d) { owner.showingTrackInfo = false; }
    }
