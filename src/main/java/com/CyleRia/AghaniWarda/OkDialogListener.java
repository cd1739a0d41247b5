/*
 * Clears owner.showingTrackInfo when the attached dialog's button is clicked; the button index is
 * ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class OkDialogListener implements DialogInterface.OnClickListener {
    final Audio145697 owner;
    OkDialogListener(Audio145697 owner) {
        this.owner = owner;
    }
    @Override
    public final void onClick(DialogInterface dialog, int position) {
        owner.showingTrackInfo = false;
    }
}
