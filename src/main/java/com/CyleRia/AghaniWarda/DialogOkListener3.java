/*
 * A click on any button of the dialog that uses this listener clears showingTrackInfo; the which
 * argument is ignored.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DialogOkListener3 implements DialogInterface.OnClickListener {
    final Audio145778 activity;

    DialogOkListener3(Audio145778 audioActivity) {
        activity = audioActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
