/*
 * Clears Audio145793's showingTrackInfo flag on a dialog button click. The which argument is
 * ignored, so every button has the same effect.
 */
package com.CyleRia.AghaniWarda;

import android.content.DialogInterface;

final class DismissFlagClickListener
    implements DialogInterface.OnClickListener {
    final Audio145793 audioActivity;

    DismissFlagClickListener(Audio145793 activity)
    {
        audioActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        audioActivity.showingTrackInfo = false;
    }
}
