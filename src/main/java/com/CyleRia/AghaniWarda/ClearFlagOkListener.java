/*
 * Resets showingTrackInfo on Audio145784 to false for any button press on the dialog, whichever
 * button was pressed.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ClearFlagOkListener implements DialogInterface.OnClickListener {
        final Audio145784 owner;

        ClearFlagOkListener(final Audio145784 owner) { this.owner = owner; }

        @Override
        public final void onClick(final DialogInterface d, final int which) {
            owner.showingTrackInfo = false;
        }
    }
