/*
 * Clears the owner's showingTrackInfo flag on any dialog button click; the which argument, naming
 * the button, is ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
        final Audio145785 owner;

        ClearFlagClickListener(final Audio145785 owner) { this.owner = owner; }

        @Override
        public final void onClick(final DialogInterface d, final int which) {
            owner.showingTrackInfo = false;
        }
    }
