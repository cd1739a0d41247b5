/*
 * Clears showingTrackInfo when any button of its dialog is clicked; which button it was is not
 * checked.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class ResetLoadingOnClick implements DialogInterface.OnClickListener {

    final Audio145685 owner;

    ResetLoadingOnClick(Audio145685 activity) {
        owner = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
